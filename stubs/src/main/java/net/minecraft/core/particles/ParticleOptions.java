// Stand-in for the game's ParticleOptions; the stand-in host drops particles.
package net.minecraft.core.particles;

public interface ParticleOptions {}
