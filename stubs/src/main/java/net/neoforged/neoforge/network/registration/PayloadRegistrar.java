// Stand-in for the loader's PayloadRegistrar: keeps each payload type's codec and handler per direction, and delivers payloads through them.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Channel<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private record Context(Player player) implements IPayloadContext {
        /**
         * Runs the task at once on the caller's thread, whereas the loader queues it for the
         * game's main thread and returns a future.
         */
        public void enqueueWork(Runnable task) { task.run(); }
    }

    /**
     * Both maps are static, so every registrar shares them and a later registration of a type
     * replaces the earlier one.
     */
    private static final Map<CustomPacketPayload.Type<?>, Channel<?>> TO_SERVER = new HashMap<>(), TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type, new Channel<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type, new Channel<>(codec, handler));
        return this;
    }

    /** Encodes the payload to bytes, decodes it on the other side and hands it to that side's handler. */
    public static void deliver(boolean toServer, CustomPacketPayload payload, Player receiver) {
        Channel<?> channel = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (channel == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(channel, payload, receiver);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Channel<T> channel, CustomPacketPayload payload, Player receiver) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        channel.codec().encode(out, (T) payload);
        T received = channel.codec().decode(new RegistryFriendlyByteBuf(out.toByteArray()));
        channel.handler().handle(received, new Context(receiver));
    }
}
