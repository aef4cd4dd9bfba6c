/*
 * Tests Dream OS as a player meets it. pc builds a computer by right clicks at a fresh spot, with
 * a monitor east and a keyboard west, and opens the screen. Tests then click fixed screen
 * coordinates, press keys, scroll, and read ComputerScreen fields or the server entity. Some tests
 * send ComputerOp codes directly to check server-side limits.
 */
package net.midemex.computers;

import static net.midemex.computers.Host.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.midemex.computers.client.ComputerScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Dream OS as a player uses it: clicks on the case, the screen's input methods, ComputerOp payloads. */
class ScreenTest {
    static int spot;

    @BeforeAll static void boot() throws Exception { Host.boot(); }

    /**
     * Block items are checked first, then part items.
     */
    static ItemLike item(String id) { return Reg.BLOCK_ITEMS.containsKey(id) ? Reg.BLOCK_ITEMS.get(id).get() : Reg.PART_ITEMS.get(id).get(); }

    /** Builds a computer with these parts at a fresh spot by right clicks and opens it; ticks past the boot screen if asked. */
    static BlockPos pc(boolean boot, String... parts) {
        // The spot grows before use, so the first pc goes at x=20.
        BlockPos c = new BlockPos(spot += 20, 64, 0);
        Host.player.position = c;
        Host.place(item("computer_case"), c);
        for (String p : parts) Host.use(item(p), c);
        Host.use(Reg.OS_INSTALLER.get(), c);
        Host.place(item("monitor_flat"), c.east(1));
        Host.place(item("keyboard_basic"), c.west(1));
        // A successful open returns no message.
        assertNull(Host.use(null, c));
        // With boot false, the loop stops at once and leaves the boot screen up.
        for (int i = 0; boot && i < 50; i++) screen().tick();
        return c;
    }

    /**
     * A gaming board with a basic CPU, a 128 GB SSD, and the given RAM.
     */
    static BlockPos pc(String ram) { return pc(true, "motherboard_gaming", "cpu_basic", ram, "ssd_128gb"); }

    static CaseBlockEntity be(BlockPos c) { return (CaseBlockEntity) Host.level.getBlockEntity(c); }

    static void key(int k) { screen().keyPressed(new KeyEvent(k)); }

    /** Clicks a text field, clears it with Backspace and types t. */
    static void field(int x, int y, String t) { click(x, y); for (int i = 0; i < 30; i++) key(259); type(t); }

    static void op(BlockPos c, int op, String a, String b) { ClientPacketDistributor.sendToServer(new ComputerOp(c, op, a, b)); }

    /**
     * The newest message; fails if there is none.
     */
    static String said() { return Host.player.messages.get(Host.player.messages.size() - 1); }

    @Test
    void opensOnlyWithPartsPowerMonitorAndKeyboard() {
        BlockPos c = new BlockPos(-40, 64, 0);
        Host.player.position = c;
        Host.place(item("computer_case"), c);
        // Each missing requirement is refused in turn: motherboard, Dream OS, power, monitor,
        // keyboard.
        assertEquals("Needs a motherboard", Host.use(null, c));
        for (String p : List.of("motherboard_gaming", "cpu_basic", "ram_4gb", "ssd_128gb", "power_supply")) Host.use(item(p), c);
        assertEquals("Needs Dream OS (use a Dream OS Installer on the case)", Host.use(null, c));
        Host.use(Reg.OS_INSTALLER.get(), c);
        assertTrue(Host.use(null, c).startsWith("No power: the Power Supply has 0 FE"));
        // 200 FE in, then one tick, so the power check passes.
        try (var t = Transaction.openRoot()) { Host.level.getCapability(Capabilities.Energy.BLOCK, c, null).insert(200, t); t.commit(); }
        Host.ticks(1);
        Host.place(item("router"), c.offset(0, 0, -1));
        // Clicking the router gives no message.
        assertNull(Host.use(null, c.offset(0, 0, -1)));
        assertEquals("Place a monitor next to the case", Host.use(null, c));
        Host.place(item("monitor_flat"), c.offset(4, 0, 0));
        // A monitor 4 blocks away says it must sit next to the case.
        assertEquals("Place this right next to a Computer Case", Host.use(null, c.offset(4, 0, 0)));
        Host.place(item("monitor_flat"), c.east(1));
        assertEquals("Place a keyboard next to the case", Host.use(null, c.east(1)));
        Host.place(item("keyboard_basic"), c.west(1));
        Minecraft.getInstance().setScreenAndShow(null);
        assertNull(Host.use(null, c.west(1)));
        assertInstanceOf(ComputerScreen.class, screen());
        draw();
    }

    @Test
    void desktopBootsThenOpensAppsWithinRam() throws Exception {
        BlockPos c = pc(false, "motherboard_gaming", "cpu_basic", "ram_4gb", "ssd_128gb");
        app(0);
        // Icon clicks do nothing until the boot screen is past.
        assertNull(read("active"), "icons wait for the boot screen");
        for (int i = 0; i < 50; i++) screen().tick();
        app(3);
        assertEquals("Modeler needs 8 GB RAM", read("toast"));
        app(0);
        app(1);
        // One 4 GB stick allows one open app.
        assertEquals("Out of RAM: close an app (4 GB = 1 apps)", read("toast"));
        // A second 4 GB stick lets Notes open next to Files.
        Host.use(item("ram_4gb"), c);
        app(1);
        assertEquals(List.of("Files", "Notes"), read("open"));
        // Taskbar entries switch the active app.
        click(110, 210);
        assertEquals("Files", read("active"));
        click(368, 32);
        assertEquals("Notes", read("active"));
        app(3);
        click(310, 47);
        // The 16^3 grid needs 16 GB.
        assertEquals("16^3 needs 16 GB RAM", read("toast"));
        click(200, 47);
        // The first Escape clears focus; the second closes the screen.
        key(256);
        assertEquals(0, read("focus"));
        assertNotNull(screen());
        key(256);
        assertNull(screen());
    }

    @Test
    void filesScrollOpenDeleteAndCopyToAndFromTheDrive() throws Exception {
        BlockPos c = pc("ram_8gb");
        // Op code 0 saves seven files, f0 to f6.
        for (int i = 0; i < 7; i++) op(c, 0, "f" + i, "x" + i);
        assertEquals("Flash drive inserted (0 files)", Host.use(Reg.FLASH_DRIVE.get(), c));
        app(0);
        draw();
        assertTrue(screen().mouseScrolled(200, 100, 0, -1));
        screen().mouseScrolled(200, 100, 0, -1);
        // After two wheel steps, the row at y=135 is f6, and clicking there deletes it.
        click(318, 135);
        assertFalse(be(c).files.containsKey("f6"), "the seventh file is reachable by the wheel");
        // Copies f0 to the drive, deletes it from the PC, copies it back from the drive, then
        // deletes it on the drive.
        click(350, 65);
        assertEquals("x0", be(c).drive.get("f0"));
        click(318, 65);
        assertFalse(be(c).files.containsKey("f0"));
        click(312, 161);
        assertEquals("x0", be(c).files.get("f0"));
        click(345, 161);
        assertTrue(be(c).drive.isEmpty());
        // f0 is gone, so the top row opens f1 in Notes.
        click(290, 65);
        assertEquals("Notes", read("active"));
        assertEquals("x1", read("noteText").toString());
        draw();
    }

    @Test
    void notesSaveUnderACleanNameAndNewClears() throws Exception {
        BlockPos c = pc("ram_4gb");
        app(1);
        // The name "my/note?.txt" is saved as "mynote.txt": the slash and the question mark are
        // dropped.
        field(175, 47, "my/note?.txt");
        click(160, 80);
        type("hello");
        // Enter puts a line break into the note.
        key(257);
        type("world");
        click(315, 47);
        assertEquals("hello\nworld", be(c).files.get("mynote.txt"));
        // New clears the text and resets the name to note.txt.
        click(350, 47);
        assertEquals("", read("noteText").toString());
        assertEquals("note.txt", read("noteName"));
        draw();
    }

    @Test
    void serverRefusesOversizedFilesAndFullDrives() {
        BlockPos c = pc("ram_4gb");
        // 30,001 characters is too large for one file.
        op(c, 0, "big", "x".repeat(30_001));
        assertEquals("File too large", said());
        // A 6000-character file is refused as disk full on an empty 128 GB SSD.
        op(c, 0, "a", "x".repeat(6000));
        assertEquals("Disk full (0/6000)", said());
        // The 41st file is refused, so 40 remain.
        for (int i = 0; i < 41; i++) op(c, 0, "n" + i, "x");
        assertEquals("Too many files", said());
        assertEquals(40, be(c).files.size());
        String small = Dcprint.write("m", "p", 8, Dcprint.PALETTE, "1".repeat(512).toCharArray());
        // Op 4 writes to the flash drive and needs a drive present and valid .dcprint text.
        op(c, 4, "m.dcprint", small);
        assertEquals("No flash drive inserted", said());
        Host.use(Reg.FLASH_DRIVE.get(), c);
        op(c, 4, "m.dcprint", "not a print");
        assertEquals("Not a valid .dcprint", said());
        // The 13th export is refused.
        for (int i = 0; i < 13; i++) op(c, 4, "m" + i, small);
        assertEquals("Flash drive holds 12 files", said());
        String big = Dcprint.write("m", "p", 16, Dcprint.PALETTE, "1".repeat(4096).toCharArray());
        // Rewriting m0 to m3 as 16-size prints hits the drive's size limit, and the file count
        // stays 12.
        for (int i = 0; i < 4; i++) op(c, 4, "m" + i, big);
        assertEquals("Flash drive full", said());
        assertEquals(12, be(c).drive.size());
    }

    @Test
    void modelerPaintsSavesExportsAndReopens() throws Exception {
        BlockPos c = pc("ram_16gb");
        app(3);
        click(280, 47);
        // Exporting without a drive gives a toast.
        assertEquals("Insert a flash drive into the case", read("toast"));
        click(270, 70);
        click(150, 70);
        click(212, 60);
        click(162, 70);
        click(162, 70, 1);
        screen().mouseDragged(new MouseButtonEvent(174, 70, 0), 0, 0);
        char[] v = (char[]) read("voxels");
        // The painted and erased cells are visible in the voxel array.
        assertEquals("2", "" + v[0]);
        assertEquals("02", "" + v[65] + v[66]);
        click(250, 47);
        String saved = be(c).files.get("model1.dcprint");
        // The saved file ends with the voxel string.
        assertTrue(saved.endsWith("voxels " + new String(v)));
        click(174, 70, 1);
        click(310, 47);
        // After switching to 16^3 with 16 GB RAM, the grid holds 16^3 = 4096 voxels.
        assertEquals(4096, ((char[]) read("voxels")).length);
        click(147, 68);
        field(200, 47, "big");
        click(250, 47);
        assertTrue(Dcprint.valid(be(c).files.get("big.dcprint")));
        assertTrue(be(c).files.get("big.dcprint").contains("size 16"));
        Host.use(Reg.FLASH_DRIVE.get(), c);
        // The export copies the file byte for byte onto the drive.
        click(280, 47);
        assertEquals(be(c).files.get("big.dcprint"), be(c).drive.get("big.dcprint"));
        app(0);
        // Opening model1 from Files reopens the Modeler at size 8 with the saved voxels.
        click(290, 65);
        assertEquals("Modeler", read("active"));
        assertEquals(8, read("size"));
        assertTrue(saved.endsWith("voxels " + new String((char[]) read("voxels"))));
        draw();
    }

    @Test
    void browserShowsLocalPagesAndFollowsLinks() throws Exception {
        BlockPos c = pc("ram_4gb");
        op(c, 0, "n.txt", "hi\nthere");
        app(2);
        // page(entity) is private, so it is called by reflection to read the rendered lines.
        var page = ComputerScreen.class.getDeclaredMethod("page", CaseBlockEntity.class);
        page.setAccessible(true);
        CaseBlockEntity mirror = (CaseBlockEntity) Host.level.mirror.getBlockEntity(c);
        String[][] pages = {{"dream://files", "# Local files (1)", "n.txt  8 chars"}, {"dream://notes/n.txt", "# n.txt", "hi"},
                {"dream://drive", "# No USB drive inserted"}, {"dream://system", "# System", "RAM: 4 GB (1 apps at once)"},
                {"dream://notes/zz", "# 404 - no such file: zz"}, {"dream://nope", "# 404 - page not found in local storage"}};
        for (String[] p : pages) {
            field(200, 47, p[0]);
            // Two-element cases load with Enter and the rest with the Go button, so both paths are
            // covered.
            if (p.length == 2) key(257); else click(360, 47);
            List<?> lines = (List<?>) page.invoke(screen(), mirror);
            // Compares the expected lines with the first lines of the page.
            assertEquals(List.of(p).subList(1, p.length), lines.subList(0, p.length - 1), p[0]);
            draw();
        }
        click(150, 47);
        assertEquals("dream://home", read("url"));
        // The home page's net link asks for a network card.
        click(160, 93);
        assertEquals("dream://net", read("url"));
        assertEquals("Install a Network Card to use the network", read("toast"));
    }

    @Test
    void calculatorChainsLeftToRightAndShowsDivisionByZero() throws Exception {
        pc("ram_4gb");
        app(5);
        // Keys in a 4-column grid: column = index % 4 at x = 164 + col*30, row = index / 4 at y =
        // 69 + row*20.
        String keys = "789/456*123-0C=+";
        for (char k : "2+3*4=".toCharArray()) click(164 + keys.indexOf(k) % 4 * 30, 69 + keys.indexOf(k) / 4 * 20);
        // Evaluation runs left to right: 2+3*4 gives (2+3)*4 = 20.
        assertEquals("20", read("calcDisp"));
        for (char k : "C5/0=".toCharArray()) click(164 + keys.indexOf(k) % 4 * 30, 69 + keys.indexOf(k) / 4 * 20);
        assertEquals("Error", read("calcDisp"));
        // Index 13 is C: column 1, row 3, so the click is at (194, 129), and it resets the display
        // to 0.
        click(164 + 13 % 4 * 30, 69 + 13 / 4 * 20);
        assertEquals("0", read("calcDisp"));
        draw();
    }

    @Test
    void settingsRenamesThePc() throws Exception {
        BlockPos c = pc("ram_4gb");
        app(6);
        field(200, 47, "my lab");
        click(300, 47);
        // "my lab" becomes "my-lab", and the new name reaches the client mirror.
        assertEquals("Renamed to my-lab", read("toast"));
        assertEquals("my-lab", ((CaseBlockEntity) Host.level.mirror.getBlockEntity(c)).pcName);
        field(200, 47, "a");
        click(300, 47);
        // One character is too short.
        assertEquals("Name needs 2+ characters", read("toast"));
        draw();
    }
}
