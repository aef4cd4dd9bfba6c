// Stand-in for the game's Packet: only the type is used.
package net.minecraft.network.protocol;

public interface Packet<T> {}
