/*
 * Carries one server answer back to the client as a kind number plus text; Lan uses kind 0 for a
 * machine listing, 1 for the chat log, 2 for a fetched file and 3 for status messages. The codec
 * writes the kind as a varint, then the text as UTF-8.
 */
package net.midemex.computers;

import net.midemex.computers.client.ClientBridge;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** One reply back to the computer that issued a {@link ComputerOp}. */
public record NetReply(int kind, String text) implements CustomPacketPayload {
    public static final Type<NetReply> TYPE = new Type<>(Identifier.fromNamespaceAndPath(Reg.ID, "net_reply"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NetReply> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, NetReply::kind, ByteBufCodecs.STRING_UTF8, NetReply::text, NetReply::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(NetReply m, IPayloadContext ctx) {
        // The handler is queued onto the client main thread instead of running on the network
        // thread.
        ctx.enqueueWork(() -> ClientBridge.onNet(m.kind, m.text));
    }
}
