// Stand-in for the game's ByteBufCodecs: var-ints, UTF-8 strings and maps on the stand-in buffer.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(RegistryFriendlyByteBuf buf) { return buf.readVarInt(); }
        public void encode(RegistryFriendlyByteBuf buf, Integer v) { buf.writeVarInt(v); }
    };

    /**
     * No length limit here; the game's STRING_UTF8 refuses strings longer than 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(RegistryFriendlyByteBuf buf) {
            byte[] b = new byte[buf.readVarInt()];
            for (int i = 0; i < b.length; i++) b[i] = (byte) buf.readByte();
            return new String(b, StandardCharsets.UTF_8);
        }
        public void encode(RegistryFriendlyByteBuf buf, String v) {
            byte[] b = v.getBytes(StandardCharsets.UTF_8);
            buf.writeVarInt(b.length);
            for (byte x : b) buf.writeByte(x);
        }
    };

    public static <B extends RegistryFriendlyByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> factory, StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values) {
        return new StreamCodec<>() {
            public M decode(B buf) {
                int n = buf.readVarInt();
                M m = factory.apply(n);
                for (int i = 0; i < n; i++) m.put(keys.decode(buf), values.decode(buf));
                return m;
            }
            public void encode(B buf, M m) {
                buf.writeVarInt(m.size());
                m.forEach((k, v) -> { keys.encode(buf, k); values.encode(buf, v); });
            }
        };
    }

    private ByteBufCodecs() {}
}
