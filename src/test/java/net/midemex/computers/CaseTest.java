/*
 * Tests the computer case block through the shared Host, which plays one player in one level. Each
 * test places a case at its own spot and drives it by right clicks: parts and the OS installer go
 * in, flash drives go in and out, and sneaking with an empty hand takes things out. Each test then
 * checks the chat message returned, the server's CaseBlockEntity and its block state, and that the
 * client mirror matches the server. The helpers build on each other in this order: newCase places
 * a case, install feeds part items, and computer adds the OS installer last. Tests that change
 * player flags or the inventory reset them, because every test shares the same player.
 */
package net.midemex.computers;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

class CaseTest {
    /**
     * X coordinate for the next case; each placement moves it 20 blocks further so that cases from
     * different tests stay apart.
     */
    static int next;

    @BeforeAll
    static void boot() throws Exception { Host.boot(); }

    /**
     * Places a case at (next, 64, 0); Host.place uses the item on the block below, the way a
     * player does.
     */
    static BlockPos newCase() {
        BlockPos p = new BlockPos(next, 64, 0);
        next += 20;
        Host.place(Reg.BLOCK_ITEMS.get("computer_case").get(), p);
        return p;
    }

    /**
     * Returns only the message of the last use, or null when no ids are given; messages from
     * earlier parts are dropped.
     */
    static String install(BlockPos p, String... ids) {
        String msg = null;
        for (String id : ids) msg = Host.use(Reg.PART_ITEMS.get(id).get(), p);
        return msg;
    }

    /** A new case with these parts and Dream OS. */
    static BlockPos computer(String... ids) {
        BlockPos p = newCase();
        install(p, ids);
        // The installer must come after the parts, because once the OS is in,
        // installRulesRefuseWithTheirMessages shows every further install is refused.
        Host.use(Reg.OS_INSTALLER.get(), p);
        return p;
    }

    /**
     * The cast yields null if no block entity is at p.
     */
    static CaseBlockEntity be(BlockPos p) { return (CaseBlockEntity) Host.level.getBlockEntity(p); }

    /**
     * The finally block clears sneaking even if use throws, so later tests do not click while
     * sneaking.
     */
    static String sneakEmpty(BlockPos p) {
        Host.player.sneaking = true;
        try { return Host.use((ItemStack) ItemStack.EMPTY, p, Direction.UP); } finally { Host.player.sneaking = false; }
    }

    /** The client's copy of the case shows what the server's holds. */
    static void assertMirrored(BlockPos p) {
        // s is the server's entity; c is the same position read from the client mirror level.
        CaseBlockEntity s = be(p), c = (CaseBlockEntity) Host.level.mirror.getBlockEntity(p);
        // The six fields are wrapped in List.of so that one assertion reports the whole
        // difference; List.of throws on null elements, so every field must be non-null here.
        assertEquals(List.of(s.parts, s.files, s.drive, s.hasDrive, s.osInstalled, s.pcName),
                List.of(c.parts, c.files, c.drive, c.hasDrive, c.osInstalled, c.pcName));
        // ON lives on the block state, not the entity, so it is compared on its own.
        assertEquals(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON), Host.level.mirror.getBlockState(p).getValue(ComputerCaseBlock.ON));
    }

    /**
     * Queries the energy capability on the north face.
     */
    static EnergyHandler energy(BlockPos p) { return Host.level.getCapability(Capabilities.Energy.BLOCK, p, Direction.NORTH); }

    /**
     * Returns the amount accepted; the commit makes it stick, and without it closing the root
     * transaction would undo the insert.
     */
    static int insert(EnergyHandler h, int fe) {
        try (Transaction tx = Transaction.openRoot()) {
            int n = h.insert(fe, tx);
            tx.commit();
            return n;
        }
    }

    @Test
    void caseIsPlacedFacingThePlayer() {
        // Player looks east, so the case should face west, back toward the player.
        Host.player.facing = Direction.EAST;
        BlockPos p = newCase();
        assertEquals(Direction.WEST, Host.level.getBlockState(p).getValue(HorizontalDirectionalBlock.FACING));
        // The one block item in the hand is used up by placing it.
        assertTrue(Host.player.mainHand.isEmpty());
        assertNotNull(be(p));
        // The placed block shows up in the client mirror too.
        assertSame(Reg.CASE.get(), Host.level.mirror.getBlockState(p).getBlock());
        assertMirrored(p);
    }

    @Test
    void partsInstallAndUseUpTheStack() {
        BlockPos p = newCase();
        // The message for a motherboard includes its RAM slot count.
        assertEquals("Installed Basic Motherboard (2 RAM slots)", install(p, "motherboard_basic"));
        assertTrue(Host.player.mainHand.isEmpty());
        Host.player.getAbilities().instabuild = true;
        assertEquals("Installed Fast CPU", install(p, "cpu_fast"));
        Host.player.getAbilities().instabuild = false;
        assertEquals(1, Host.player.mainHand.getCount());
        // Parts are listed in install order.
        assertEquals(List.of("motherboard_basic", "cpu_fast"), be(p).parts);
        assertMirrored(p);
    }

    @Test
    void installRulesRefuseWithTheirMessages() {
        BlockPos p = newCase();
        assertEquals("Install a motherboard first", install(p, "cpu_basic"));
        // Without a motherboard, every other part kind gets the same refusal.
        for (String id : List.of("ram_4gb", "ssd_128gb", "power_supply", "network_card"))
            assertEquals("Install a motherboard first", install(p, id));
        install(p, "motherboard_basic", "cpu_basic", "ram_4gb", "ram_8gb", "ssd_128gb", "power_supply", "network_card");
        assertEquals("A motherboard is already installed", install(p, "motherboard_gaming"));
        assertEquals("A CPU is already installed", install(p, "cpu_fast"));
        assertEquals("No free RAM slots", install(p, "ram_16gb"));
        assertEquals("Only one SSD fits", install(p, "ssd_1tb"));
        assertEquals("A power supply is already installed", install(p, "power_supply"));
        assertEquals("A network card is already installed", install(p, "network_card"));
        // Once the OS is installed, any install asks for parts to be removed first.
        Host.use(Reg.OS_INSTALLER.get(), p);
        assertEquals("Remove parts first (sneak + empty hand)", install(p, "motherboard_gaming"));
        assertEquals(7, be(p).parts.size());
        assertEquals(1, Host.player.mainHand.getCount());
    }

    @Test
    void osInstallsOnce() {
        BlockPos p = newCase();
        assertEquals("Dream OS installed", Host.use(Reg.OS_INSTALLER.get(), p));
        assertTrue(Host.player.mainHand.isEmpty());
        // The first use consumed the installer; a second one is refused without changing anything.
        assertEquals("Dream OS is already installed", Host.use(Reg.OS_INSTALLER.get(), p));
        assertTrue(be(p).osInstalled);
        assertMirrored(p);
    }

    @Test
    void flashDriveGoesInAndComesOutWithItsFiles() {
        BlockPos p = newCase();
        ItemStack drive = new ItemStack(Reg.FLASH_DRIVE.get());
        // The drive's files travel in the DRIVE_FILES component; the insert message counts them.
        drive.set(Reg.DRIVE_FILES.get(), Map.of("a.txt", "hi", "b.txt", "yo"));
        assertEquals("Flash drive inserted (2 files)", Host.use(drive, p, Direction.UP));
        // The exact stack passed in is emptied, not a copy of it.
        assertTrue(drive.isEmpty());
        assertMirrored(p);
        assertEquals("A flash drive is already inserted (sneak + empty hand to eject)", Host.use(Reg.FLASH_DRIVE.get(), p));

        Inventory inv = Host.player.getInventory();
        // Clearing the inventory makes the ejected drive land in slot 0.
        inv.items.clear();
        assertEquals("Flash drive ejected", sneakEmpty(p));
        // On ejection, the case's files are written back onto the drive item.
        assertEquals(Map.of("a.txt", "hi", "b.txt", "yo"), inv.items.get(0).get(Reg.DRIVE_FILES.get()));
        assertFalse(be(p).hasDrive);
        assertMirrored(p);

        Host.use(Reg.FLASH_DRIVE.get(), p);
        // Fills the inventory until add fails, so the next ejection cannot fit and has to be
        // dropped.
        while (inv.add(new ItemStack(Reg.OS_INSTALLER.get()))) {}
        sneakEmpty(p);
        // The dropped drive is the last entry in the player's dropped list.
        assertSame(Reg.FLASH_DRIVE.get(), Host.player.dropped.get(Host.player.dropped.size() - 1).getItem());
        // It was inserted fresh, so it comes back with an empty file map.
        assertEquals(Map.of(), Host.player.dropped.get(Host.player.dropped.size() - 1).get(Reg.DRIVE_FILES.get()));
        inv.items.clear();
    }

    @Test
    void sneakingWithAnEmptyHandRemovesTheLastPart() {
        // No power supply, so the case runs without stored energy.
        BlockPos p = computer("motherboard_basic", "cpu_basic", "ram_4gb", "ssd_128gb");
        // ComputerOp is sent as the player standing at the case.
        Host.player.position = p;
        ClientPacketDistributor.sendToServer(new ComputerOp(p, ComputerOp.SAVE, "a.txt", "hello"));
        assertEquals(Map.of("a.txt", "hello"), be(p).files);
        Inventory inv = Host.player.getInventory();
        inv.items.clear();
        // Removal is last in, first out: the SSD was installed last, so it comes out first.
        assertEquals("Removed 128 GB SSD", sneakEmpty(p));
        assertSame(Reg.PART_ITEMS.get("ssd_128gb").get(), inv.items.get(0).getItem());
        // Taking out the SSD wipes the saved files and turns the case off.
        assertTrue(be(p).files.isEmpty());
        assertFalse(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON));
        assertMirrored(p);
        // The remaining parts come out in reverse install order.
        for (String label : List.of("4 GB RAM", "Basic CPU", "Basic Motherboard (2 RAM slots)"))
            assertEquals("Removed " + label, sneakEmpty(p));
        // Removing the last part also clears the OS flag; an empty case then refuses removal with
        // a message.
        assertFalse(be(p).osInstalled);
        assertEquals("No parts to remove", sneakEmpty(p));
        assertFalse(be(p).osInstalled);
        inv.items.clear();
    }

    @Test
    void powerSupplyRunsOnStoredEnergy() {
        // Without a power supply, a case is on even with 0 FE stored.
        BlockPos free = computer("motherboard_basic", "cpu_basic", "ram_4gb", "ssd_128gb");
        assertTrue(Host.level.getBlockState(free).getValue(ComputerCaseBlock.ON));

        BlockPos p = computer("motherboard_basic", "cpu_basic", "ram_4gb", "ssd_128gb", "power_supply");
        // With a power supply but an empty buffer, the case starts off and says it needs at least
        // 4 FE.
        assertFalse(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON));
        assertEquals("No power: the Power Supply has 0 FE, it needs at least 4. Connect an FE cable or battery to the case",
                Host.use((ItemStack) ItemStack.EMPTY, p, Direction.UP));

        EnergyHandler h = energy(p);
        // Only 200 of 500 FE is accepted into an empty buffer.
        assertEquals(200, insert(h, 500));
        try (Transaction tx = Transaction.openRoot()) {
            // Extraction yields 0, so energy cannot be pulled back out of the case.
            assertEquals(0, h.extract(100, tx));
            tx.commit();
        }
        // One tick spends 4 FE: 200 becomes 196.
        Host.ticks(1);
        assertEquals(196, be(p).power.stored());
        assertTrue(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON));
        assertMirrored(p);
        // After 48 more ticks, 196 - 48 * 4 = 4 FE is left and the case is still on; the next tick
        // spends the last 4 and turns it off.
        Host.ticks(48);
        assertTrue(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON));
        Host.ticks(1);
        assertEquals(0, be(p).power.stored());
        assertFalse(Host.level.getBlockState(p).getValue(ComputerCaseBlock.ON));
        // The off state also reaches the client mirror.
        assertFalse(Host.level.mirror.getBlockState(p).getValue(ComputerCaseBlock.ON));
        // The case without a power supply stored nothing and stays on.
        assertEquals(0, be(free).power.stored());
        assertTrue(Host.level.getBlockState(free).getValue(ComputerCaseBlock.ON));
    }

    @Test
    void everythingSurvivesSaveAndLoad() {
        // One part of every kind, so the save covers every field.
        BlockPos p = computer("motherboard_gaming", "cpu_fast", "ram_16gb", "ssd_512gb", "power_supply", "network_card");
        ItemStack drive = new ItemStack(Reg.FLASH_DRIVE.get());
        drive.set(Reg.DRIVE_FILES.get(), Map.of("d.txt", "drive"));
        Host.use(drive, p, Direction.UP);
        insert(energy(p), 150);
        Host.ticks(1);
        Host.player.position = p;
        ClientPacketDistributor.sendToServer(new ComputerOp(p, ComputerOp.SAVE, "n.txt", "note\ntext"));
        ClientPacketDistributor.sendToServer(new ComputerOp(p, ComputerOp.RENAME, "Lab PC", ""));
        assertMirrored(p);

        // Saves the server entity to a tag and loads it into a fresh entity that sits outside the
        // level.
        CompoundTag tag = be(p).saveWithFullMetadata(Host.level.registryAccess());
        CaseBlockEntity copy = new CaseBlockEntity(p, Host.level.getBlockState(p));
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, Host.level.registryAccess(), tag));
        assertEquals(List.of("motherboard_gaming", "cpu_fast", "ram_16gb", "ssd_512gb", "power_supply", "network_card"), copy.parts);
        assertEquals(Map.of("n.txt", "note\ntext"), copy.files);
        assertEquals(Map.of("d.txt", "drive"), copy.drive);
        assertTrue(copy.osInstalled && copy.hasDrive);
        assertEquals("Lab-PC", copy.pcName);
        assertEquals(146, copy.power.stored());
    }
}
