package net.midemex.computers.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/** Keeps client-only code out of the server-side packet handlers' class loading. */
public final class ClientBridge {
    /**
     * The computer screen that is open, if any; ComputerScreen.removed() clears it.
     */
    static ComputerScreen current;

    public static void open(BlockPos pos) {
        current = new ComputerScreen(pos);
        Minecraft.getInstance().setScreenAndShow(current);
    }

    /** Forwards a network reply to the open computer screen, if any. */
    public static void onNet(int kind, String text) {
        // Replies that arrive while no screen is open are dropped.
        if (current != null) current.netReply(kind, text);
    }

    private ClientBridge() {
    }
}
