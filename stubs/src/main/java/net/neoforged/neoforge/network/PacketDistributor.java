// Stand-in for the loader's PacketDistributor: sends payloads from the server to the client's player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /**
     * The player argument is ignored, and every payload goes to the local client player.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadRegistrar.deliver(false, payload, Minecraft.getInstance().player);
        for (CustomPacketPayload p : more) PayloadRegistrar.deliver(false, p, Minecraft.getInstance().player);
    }

    private PacketDistributor() {}
}
