// Stand-in for the game's RegistryAccess: the registries a level hands to saving code.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
