// Stand-in for the game's ClientGamePacketListener: only the type is used.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {}
