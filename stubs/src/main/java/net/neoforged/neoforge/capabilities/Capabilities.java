// Stand-in for the loader's Capabilities: the energy block capability.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;

public final class Capabilities {
    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK = new BlockCapability<>();

        private Energy() {}
    }

    private Capabilities() {}
}
