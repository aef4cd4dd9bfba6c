/*
 * Runs a one-shot, in-world check of the computer mod against a live server level: it places a
 * case at a fixed high spot, fills it with parts, files and a drive, and asserts on each result
 * through check. Later steps reuse the same case entity and position, so their order matters: the
 * power section adds a PSU that the LAN section removes again before it adds a router, a second
 * computer and peripherals nearby. Any failed assertion throws and stops the run at that point,
 * and only a full pass reaches the halt call.
 */
package net.midemex.computers;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** Plain system-out smoke test run once the server has started; a failed check throws,
 * a full pass prints "ALL PASSED" and halts the server. */
public final class Smoke {
    public static void run(ServerStartedEvent e) {
        ServerLevel lvl = e.getServer().overworld();
        BlockPos pos = new BlockPos(0, 200, 0); // high air: empty and away from any world content

        // Case goes in, parts go on.
        lvl.setBlock(pos, Reg.CASE.get().defaultBlockState(), 3);
        // The cast relies on the case block creating a CaseBlockEntity at once when set; a null
        // result is caught by the next check.
        CaseBlockEntity be = (CaseBlockEntity) lvl.getBlockEntity(pos);
        check(be != null, "case block entity exists");
        check(!be.ready() && be.missing().contains("motherboard"), "empty case not ready");
        for (String p : new String[]{"motherboard_gaming", "cpu_fast", "ram_8gb", "ram_16gb", "ssd_512gb", "network_card"})
            be.parts.add(p);
        be.osInstalled = true;
        // RAM is summed across sticks, so the 8 GB and 16 GB modules give 24.
        check(be.ramGb() == 24 && be.capacity() == 24000, "ram/disk sums");
        be.sync();
        check(lvl.getBlockState(pos).getValue(ComputerCaseBlock.ON), "case lit when ready");

        // Example-print (Dcprint) file round-trips through case disk + flash-drive component.
        String model = Dcprint.write("t", "smoke", 8, Dcprint.PALETTE, "1".repeat(512).toCharArray());
        check(Dcprint.valid(model), "dcprint valid");
        check(!Dcprint.valid(model.replace("size 8", "size 9")), "dcprint bad size rejected");
        be.files.put("a.txt", "hello\nworld");
        be.files.put("m.dcprint", model);
        be.hasDrive = true;
        be.drive.put("m.dcprint", model);

        // Saving to a tag and loading it into a fresh entity at the same position tests
        // persistence without reloading the world.
        CompoundTag tag = be.saveWithFullMetadata(lvl.registryAccess());
        CaseBlockEntity copy = new CaseBlockEntity(pos, lvl.getBlockState(pos));
        copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, lvl.registryAccess(), tag));
        check(copy.parts.equals(be.parts) && copy.osInstalled, "parts and OS survive save/load");
        check(copy.files.equals(be.files) && copy.files.get("a.txt").equals("hello\nworld"), "files survive save/load");
        check(copy.hasDrive && copy.drive.equals(be.drive), "drive survives save/load");
        // The client sync tag must carry the part list too, not just the full save.
        check(be.getUpdateTag(lvl.registryAccess()).contains("Parts"), "update tag carries parts");

        // Flash drive: default component reads back empty, a print round-trips.
        ItemStack stack = new ItemStack(Reg.FLASH_DRIVE.get());
        // A new flash drive must carry an empty, non-null file map by default.
        check(stack.get(Reg.DRIVE_FILES.get()) != null && stack.get(Reg.DRIVE_FILES.get()).isEmpty(), "flash drive default component");
        stack.set(Reg.DRIVE_FILES.get(), new HashMap<>(be.drive));
        check(stack.get(Reg.DRIVE_FILES.get()).containsKey("m.dcprint"), "flash drive stores print");
        // The registered item and the one held in PART_ITEMS must be the same instance.
        check(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(Reg.ID, "ram_16gb")) == Reg.PART_ITEMS.get("ram_16gb").get(), "part item lookup");

        // With a PSU installed the case needs FE to run.
        be.parts.add("power_supply");
        be.sync();
        // Once a PSU is fitted, being ready is no longer enough; the case also needs stored FE.
        check(be.hasPsu() && !be.powered(), "PSU without FE means not powered");
        check(!lvl.getBlockState(pos).getValue(ComputerCaseBlock.ON), "case dark without FE");

        // FE is exposed through the case block's capability; it only accepts energy.
        EnergyHandler cap = lvl.getCapability(Capabilities.Energy.BLOCK, pos, null);
        check(cap != null, "energy capability exposed");
        int in;
        // Each transfer runs in its own root transaction, and the commit is what keeps the change
        // when the try block closes it.
        try (Transaction tx = Transaction.openRoot()) {
            in = cap.insert(150, tx);
            tx.commit();
        }
        check(in == 150 && be.power.stored() == 150, "FE insert accepted (150)");
        int out;
        try (Transaction tx = Transaction.openRoot()) {
            out = cap.extract(50, tx);
            tx.commit();
        }
        check(out == 0, "FE cannot be extracted");

        // One tick starting from 150 FE leaves 146, so a tick costs 4 FE here.
        CaseBlockEntity.serverTick(lvl, pos, lvl.getBlockState(pos), be);
        check(be.power.stored() == 146 && lvl.getBlockState(pos).getValue(ComputerCaseBlock.ON), "tick drains FE and lights the case");
        // With the store emptied, the next tick must switch the ON state off.
        be.power.set(0);
        CaseBlockEntity.serverTick(lvl, pos, lvl.getBlockState(pos), be);
        check(!lvl.getBlockState(pos).getValue(ComputerCaseBlock.ON), "case goes dark when FE runs out");

        // Router + second computer: the LAN is found by spatial join.
        BlockPos r = pos.east(5), p2 = pos.east(9);
        lvl.setBlock(r, Reg.PERIPHERALS.get("router").get().defaultBlockState(), 3);
        lvl.setBlock(p2, Reg.CASE.get().defaultBlockState(), 3);
        CaseBlockEntity b2 = (CaseBlockEntity) lvl.getBlockEntity(p2);
        for (String p : new String[]{"motherboard_basic", "cpu_basic", "ram_4gb", "ssd_128gb", "network_card"})
            b2.parts.add(p);
        b2.osInstalled = true;
        b2.files.put("pub-readme.txt", "hi");
        b2.pcName = "PC-TWO";
        b2.sync();
        // Removing the PSU lets the first case run again without FE for the LAN checks.
        be.parts.remove("power_supply");
        be.parts.add("network_card");
        be.sync();
        // The router sits 5 blocks east of the first case and 4 west of the second, so both must
        // reach it.
        check(Lan.routersNear(lvl, pos).contains(r) && Lan.routersNear(lvl, p2).contains(r), "router found from both computers");
        List<CaseBlockEntity> lan = Lan.machines(lvl, Lan.routersNear(lvl, pos));
        // Exactly two machines are expected, so no stray case may sit in range of the router.
        check(lan.size() == 2 && lan.contains(be) && lan.contains(b2), "two computers share the LAN");
        lvl.setBlock(p2.east(30), Reg.CASE.get().defaultBlockState(), 3); // beyond router reach
        check(Lan.routersNear(lvl, p2.east(30)).isEmpty(), "far computer sees no router");

        // Peripheral handshake.
        BlockPos mp = pos.above();
        lvl.setBlock(mp, Reg.PERIPHERALS.get("monitor_flat").get().defaultBlockState(), 3);
        lvl.setBlock(pos.east(2), Reg.PERIPHERALS.get("keyboard_basic").get().defaultBlockState(), 3);
        // The monitor is one block above the case.
        check(pos.equals(ComputerCaseBlock.caseNear(lvl, mp)), "monitor finds its case");
        // The keyboard is two blocks east, at the edge of the allowed distance; both flag values
        // of hasAdjacent are checked.
        check(ComputerCaseBlock.hasAdjacent(lvl, pos, true) && ComputerCaseBlock.hasAdjacent(lvl, pos, false),
                "monitor and keyboard within 2 blocks count");

        // Further checks run through Furn.smoke, and any throw there also stops the run before the
        // pass line.
        Furn.smoke(lvl);

        System.out.println("[dc-smoke] ALL PASSED");
        e.getServer().halt(false);
    }

    /** Throws on a failed check, otherwise logs it as passed. */
    public static void check(boolean ok, String what) {
        if (!ok) {
            // Throwing aborts the rest of run, so later checks are skipped after the first
            // failure.
            throw new IllegalStateException("SMOKE FAIL: " + what);
        }
        System.out.println("[dc-smoke] ok: " + what);
    }

    /**
     * Only the static methods are used, so no instance is made.
     */
    private Smoke() {
    }
}
