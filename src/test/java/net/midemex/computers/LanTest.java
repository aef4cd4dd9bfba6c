/*
 * Builds five computers once, then tests DreamNet by driving the Dream OS screen with clicks at
 * fixed coordinates. Screen fields are read by reflection, and ComputerOp packets are sent
 * directly. Setup places a monitor and a keyboard beside each case, gives A and D each a router 5
 * blocks south, and saves two notes on B. Each test starts with open, which moves the player to a
 * case and ticks past the boot screen. Tests share the chat log and B's files, which are created
 * only once.
 */
package net.midemex.computers;

import static net.midemex.computers.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** DreamNet through the Dream OS screen: A and B share router R1, D has its own far router, E has none, F no card. */
class LanTest {
    /**
     * A and B are 10 apart, so they share the router at A.south(5). D has its own router 40 blocks
     * east. E is out of router range. F lacks a network card.
     */
    static final BlockPos A = new BlockPos(0, 64, 0), B = new BlockPos(10, 64, 0), D = new BlockPos(40, 64, 0),
            E = new BlockPos(100, 64, 0), F = new BlockPos(0, 64, -30);

    @BeforeAll
    static void world() throws Exception {
        Host.boot();
        for (BlockPos p : List.of(A, B, D, E, F)) {
            Host.place(Reg.BLOCK_ITEMS.get("computer_case").get(), p);
            for (String id : List.of("motherboard_basic", "cpu_basic", "ram_8gb", "ssd_128gb", "network_card"))
                if (p != F || !id.startsWith("net")) Host.use(Reg.PART_ITEMS.get(id).get(), p);
            Host.use(Reg.OS_INSTALLER.get(), p);
            Host.place(Reg.BLOCK_ITEMS.get("monitor_flat").get(), p.east(1));
            Host.place(Reg.BLOCK_ITEMS.get("keyboard_basic").get(), p.west(1));
        }
        Host.place(Reg.BLOCK_ITEMS.get("router").get(), A.south(5));
        Host.place(Reg.BLOCK_ITEMS.get("router").get(), D.south(5));
        // On B, opens Notes, clears the name field with 8 Backspaces, types the name and body, and
        // saves.
        open(B);
        for (String n : List.of("pub-b.txt", "priv.txt")) {
            app(1); click(346, 45); click(176, 45); type("\b".repeat(8) + n); click(149, 72); type("hi " + n); click(312, 45); click(368, 33);
        }
    }

    /**
     * The 50 ticks run past the boot screen, before which desktop clicks are ignored.
     */
    static void open(BlockPos p) {
        Host.player.position = p;
        Host.use(null, p);
        for (int i = 0; i < 50; i++) screen().tick();
    }

    /**
     * Clicks the URL bar, erases up to 60 characters, types the URL, and presses Enter to load it.
     */
    static void go(String url) { click(164, 45); type("\b".repeat(60) + url + "\n"); }

    /** The toast a reply just showed (null if none came), then one tick. */
    static String toast() throws Exception {
        // A toast counts as new only while toastTicks is exactly 80; one tick follows either way.
        String t = (int) read("toastTicks") == 80 ? (String) read("toast") : null;
        screen().tick();
        return t;
    }

    @SuppressWarnings("unchecked")
    static List<String> chat() throws Exception { return (List<String>) read("chat"); }

    /**
     * Sends op for p with argument a and an empty second argument.
     */
    static void op(BlockPos p, int op, String a) { ClientPacketDistributor.sendToServer(new ComputerOp(p, op, a, "")); }

    @Test
    void netPageListsPcsInReachAndTheirSharedFiles() throws Exception {
        open(A);
        app(2);
        click(150, 93); // the home page's dream://net link
        assertEquals("dream://net", read("url"));
        // One "name|shared files" line per reachable PC. D is missing because it is behind another
        // router, and B lists only pub-b.txt.
        assertEquals("PC-2984 (this PC)|\nPC-2994|pub-b.txt\n", read("machines"));
    }

    @Test
    void clickingASharedFileShowsItsText() throws Exception {
        open(A);
        app(2);
        click(150, 93);
        // After the first click loads the net page, y=93 falls on B's file link.
        click(150, 93); // row 3: B's pub-b.txt link
        assertEquals("dream://net/PC-2994/pub-b.txt", read("url"));
        assertEquals("PC-2994/pub-b.txt", read("netPageTitle"));
        assertEquals("hi pub-b.txt", read("netPage"));
    }

    @Test
    void chatPostReachesTheOtherPcBySyncAndPoll() throws Exception {
        open(A);
        app(4);
        click(159, 159);
        type("hello\n");
        assertEquals("PC-2984: hello", chat().get(chat().size() - 1));
        open(B);
        app(4);
        assertTrue(chat().contains("PC-2984: hello"));
        // The log is blanked from D both times. The first time it is restored by the refresh
        // button, the second time by 40 ticks of polling.
        for (int k = 0; k < 2; k++) {
            Host.player.position = D;
            op(D, ComputerOp.CHAT_LOG, ""); // D's network has no chat: the log shown goes empty
            assertEquals(List.of(), chat());
            Host.player.position = B;
            if (k == 0) click(350, 159);
            else for (int i = 0; i < 40; i++) screen().tick();
            assertTrue(chat().contains("PC-2984: hello"));
        }
    }

    @Test
    void chatPostsAreFlattenedCutAndKeptToThirty() throws Exception {
        open(A);
        // Line breaks become spaces.
        op(A, ComputerOp.CHAT_SEND, "a\nb\rc");
        assertEquals("PC-2984: a b c", chat().get(chat().size() - 1));
        // A 100-character post is cut to 80. A blank post is dropped, so the 80 x's stay last.
        op(A, ComputerOp.CHAT_SEND, "x".repeat(100));
        op(A, ComputerOp.CHAT_SEND, "  \n ");
        op(A, ComputerOp.CHAT_LOG, "");
        assertEquals("PC-2984: " + "x".repeat(80), chat().get(chat().size() - 1));
        // 31 more posts leave the newest 30, so m0 is gone and m1 comes first.
        for (int i = 0; i <= 30; i++) op(A, ComputerOp.CHAT_SEND, "m" + i);
        assertEquals(30, chat().size());
        assertEquals("PC-2984: m1", chat().get(0));
    }

    @Test
    void networkErrorsAnswerWithAMessage() throws Exception {
        open(A);
        app(2);
        go("dream://net/PC-2994/nope.txt");
        // A missing file and an unshared one get the same reply.
        assertEquals("File not found on the network", toast());
        go("dream://net/PC-2994/priv.txt");
        assertEquals("File not found on the network", toast());
        open(F);
        app(2);
        click(150, 93);
        assertEquals("Install a Network Card to use the network", toast());
        open(E);
        app(2);
        click(150, 93);
        assertEquals("No router within 12 blocks", toast());
    }
}
