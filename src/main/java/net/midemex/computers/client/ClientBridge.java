package net.midemex.computers.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Keeps client-only code out of the server-side packet handlers' class loading. */
public final class ClientBridge {
    /**
     * Holds the last screen opened, and it stays set after that screen closes.
     */
    static ComputerScreen current;

    public static void open(BlockPos pos) {
        current = new ComputerScreen(pos);
        Minecraft.getInstance().setScreenAndShow(current);
    }

    /** Forwards a network reply to the computer screen opened last, if any. */
    public static void onNet(int kind, String text) {
        // Replies that arrive before any screen has been opened are dropped.
        if (current != null) current.netReply(kind, text);
    }

    private ClientBridge() {
    }
}
