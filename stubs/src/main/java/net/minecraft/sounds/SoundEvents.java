// Stand-in for the game's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent LEVER_CLICK = new SoundEvent("block.lever.click");
    public static final SoundEvent WOOL_STEP = new SoundEvent("block.wool.step");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = new SoundEvent("block.amethyst_block.chime");

    private SoundEvents() {}
}
