// Stand-in for the game's CollisionContext: only the type is used.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {}
