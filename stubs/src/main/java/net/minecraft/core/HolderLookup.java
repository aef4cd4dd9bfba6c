// Stand-in for the game's HolderLookup: only its Provider type is used.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
