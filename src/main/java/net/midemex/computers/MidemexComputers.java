package net.midemex.computers;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Entry point plus the small cross-cutting handlers (smoke stage + caps + networking). */
@Mod("dreamcraftcomputers")
public class MidemexComputers {
    public MidemexComputers(IEventBus bus) {
        // Runs before the register calls so anything it adds to the deferred registers is
        // registered along with the rest.
        Furn.init();
        Reg.BLOCKS.register(bus);
        Reg.ITEMS.register(bus);
        Reg.BE.register(bus);
        Reg.TABS.register(bus);
        Reg.COMPONENTS.register(bus);
        // Smoke run, only when -Ddc.smoke is set.
        if (Boolean.getBoolean("dc.smoke"))
            NeoForge.EVENT_BUS.addListener(ServerStartedEvent.class, Smoke::run);

        // Expose the computer case's and the lamp's power buffers as Forge Energy block capabilities.
        bus.addListener(RegisterCapabilitiesEvent.class, e ->
                e.registerBlockEntity(Capabilities.Energy.BLOCK, Reg.CASE_BE.get(), (be, side) -> be.power));
        // Both energy capabilities ignore the side argument, so every face exposes the same
        // buffer.
        bus.addListener(RegisterCapabilitiesEvent.class, e ->
                e.registerBlockEntity(Capabilities.Energy.BLOCK, Furn.LAMP_BE.get(), (be, side) -> be.buf));

        // Networking: computer ops to the server, replies back to the client.
        bus.addListener(RegisterPayloadHandlersEvent.class, e ->
                e.registrar("1")
                        .playToServer(ComputerOp.TYPE, ComputerOp.CODEC, ComputerOp::handle)
                        .playToClient(NetReply.TYPE, NetReply.CODEC, NetReply::handle));
    }
}
