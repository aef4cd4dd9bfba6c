// Stand-in for the game's SoundEvent; the stand-in host drops sounds.
package net.minecraft.sounds;

public record SoundEvent(String name) {}
