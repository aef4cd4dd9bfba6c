// Stand-in for the game's Minecraft client: its level, player, font and the open screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Level level;
    public Player player;
    public Screen screen;
    public final Font font = new Font();

    public static Minecraft getInstance() { return INSTANCE; }

    /** Closes the open screen, then sizes the new one (427 x 240) and shows it. */
    public void setScreenAndShow(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        // Fixed size here; the game uses the window's size.
        if (next != null) next.init(font, 427, 240);
    }
}
