// Stand-in for the loader's ClientPacketDistributor: sends payloads from the client to the server, as the client's player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    /**
     * Delivered at once on this thread, with the client player as the server's sender.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadRegistrar.deliver(true, payload, Minecraft.getInstance().player);
        for (CustomPacketPayload p : more) PayloadRegistrar.deliver(true, p, Minecraft.getInstance().player);
    }

    private ClientPacketDistributor() {}
}
