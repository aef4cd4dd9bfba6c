// Stand-in for the game's server Main: loads a mod on the stand-in loader, starts the server, and ticks it until stopped.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    private static final List<ResourceKey<?>> REGISTRY_ORDER = List.of(Registries.DATA_COMPONENT_TYPE, Registries.BLOCK,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.CREATIVE_MODE_TAB);

    public static void main(String[] args) throws Exception {
        MinecraftServer server = boot(args[0]);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                // Any line other than stop is read and dropped here, whereas the game's console
                // runs it as a command.
                while ((line = in.readLine()) != null && !line.trim().equals("stop")) {}
            } catch (IOException ignored) {
            }
            server.halt(false);
        });
        console.setDaemon(true);
        console.start();
        while (server.isRunning()) {
            server.tickServer();
            // Sleeps a flat 50 ms after each tick, so slow ticks stretch the period, while the
            // game schedules ticks to keep twenty per second.
            Thread.sleep(50);
        }
        System.out.println("Server stopped");
    }

    /** Constructs the @Mod class on a new mod bus, runs registration, makes the server and client, and posts ServerStartedEvent. */
    public static MinecraftServer boot(String modClass) throws ReflectiveOperationException {
        Class<?> cls = Class.forName(modClass);
        Mod mod = cls.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " has no @Mod annotation");
        IEventBus bus = BusBuilder.builder().build();
        cls.getConstructor(IEventBus.class).newInstance(bus);
        for (ResourceKey<?> key : REGISTRY_ORDER) bus.post(new RegisterEvent(key));
        bus.post(new RegisterCapabilitiesEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        MinecraftServer server = new MinecraftServer();
        Minecraft client = Minecraft.getInstance();
        client.level = server.overworld().mirror;
        client.player = server.player;
        System.out.println("Loaded mod " + mod.value());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    private Main() {}
}
