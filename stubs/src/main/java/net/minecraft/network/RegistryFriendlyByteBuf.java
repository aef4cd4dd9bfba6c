// Stand-in for the game's RegistryFriendlyByteBuf: a growable byte buffer with a read position (no netty).
package net.minecraft.network;

import java.util.Arrays;

/**
 * Holds no registry access, unlike the game's buffer, which wraps a netty buffer with one.
 */
public class RegistryFriendlyByteBuf {
    private byte[] bytes;
    private int writeIndex, readIndex;

    public RegistryFriendlyByteBuf() { bytes = new byte[64]; }

    public RegistryFriendlyByteBuf(byte[] data) { bytes = data.clone(); writeIndex = data.length; }

    public byte[] toByteArray() { return Arrays.copyOf(bytes, writeIndex); }

    public void writeByte(int b) {
        if (writeIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writeIndex++] = (byte) b;
    }

    public int readByte() {
        if (readIndex >= writeIndex) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        return bytes[readIndex++];
    }

    public void writeVarInt(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
        throw new IllegalStateException("VarInt too big");
    }
}
