package net.midemex.computers;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import net.midemex.computers.client.ComputerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Boots the mod in the stand-in host (once per test JVM) and plays as its one player. */
final class Host {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer player;

    static void boot() throws ReflectiveOperationException {
        // Only the first call boots; each test class calls this, so all classes share one world
        // and one player.
        if (server != null) return;
        server = Main.boot(MidemexComputers.class.getName());
        level = server.overworld();
        player = server.player;
    }

    /** Puts a fresh stack in the main hand (null empties it) and right-clicks the top of the block at pos. */
    static String use(ItemLike item, BlockPos pos) { return use(item, pos, Direction.UP); }

    static String use(ItemLike item, BlockPos pos, Direction face) {
        // A null item becomes an empty hand.
        return use(item == null ? ItemStack.EMPTY : new ItemStack(item), pos, face);
    }

    static String use(ItemStack stack, BlockPos pos, Direction face) {
        player.mainHand = stack;
        // The message count is taken before the click. Only a message the click added is returned
        // (the newest, if there are several); otherwise the result is null.
        int before = player.messages.size();
        server.rightClick(pos, face);
        return player.messages.size() > before ? player.messages.get(player.messages.size() - 1) : null;
    }

    /** Places a block from its item on the top face of the block below pos, the way a player does. */
    static void place(ItemLike item, BlockPos pos) { use(item, pos.offset(0, -1, 0)); }

    static void ticks(int n) { for (int i = 0; i < n; i++) server.tickServer(); }

    /** The client's open screen. */
    static Screen screen() { return Minecraft.getInstance().screen; }

    /** Reads a field of the open Dream OS screen. */
    static Object read(String name) throws ReflectiveOperationException {
        Field f = ComputerScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen());
    }

    static BufferedImage draw() {
        // Every frame is 427 × 240; the click coordinates in the tests are in this space.
        BufferedImage img = new BufferedImage(427, 240, BufferedImage.TYPE_INT_ARGB);
        screen().extractRenderState(new GuiGraphicsExtractor(img), 0, 0, 0);
        return img;
    }

    /** Draws a frame, then clicks where it was drawn (button 0 left, 1 right). */
    static void click(int x, int y, int button) { draw(); screen().mouseClicked(new MouseButtonEvent(x, y, button), false); }

    static void click(int x, int y) { click(x, y, 0); }

    /** Clicks the desktop icon of app i: Files, Notes, Browser, Modeler, Chat, Calc, Settings. */
    static void app(int i) { click(61 + i / 4 * 44, 40 + i % 4 * 40); }

    /** Types t on the open screen; '\n' presses Enter and '\b' Backspace. */
    static void type(String t) {
        for (char c : t.toCharArray())
            if (c == '\n' || c == '\b') screen().keyPressed(new KeyEvent(c == '\n' ? 257 : 259));
            else screen().charTyped(new CharacterEvent(c));
    }

    private Host() {}
}
