/*
 * Keeps a computer case's state: the installed part ids, an OS flag, a disk file map, a
 * flash-drive file map, a generated name and an FE buffer. Counts, RAM, SSD capacity and slot
 * numbers are worked out on demand by scanning the parts list through Parts.ALL, so they follow
 * the list as it stands. missing() and powered() combine into running(). The server tick compares
 * running() with the block's ON property and calls sync() when they differ, which flips the state
 * and pushes a block update. The whole state is saved and read back through ValueOutput and
 * ValueInput, and clients receive the full saved tag.
 */
package net.midemex.computers;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

/**
 * The PC. Holds installed parts, the on-disk file store, and the optional
 * flash drive.
 */
public class CaseBlockEntity extends BlockEntity {

    /** Codec for the file maps: name -> content. */
    static final Codec<Map<String, String>> FILES = Codec.unboundedMap(Codec.STRING, Codec.STRING);

    /**
     * Kept in install order, and removal takes from the end, so the list works as a stack.
     * loadAdditional keeps only ids that are keys of Parts.ALL.
     */
    public final List<String> parts = new ArrayList<>(); // part ids installed
    public boolean osInstalled;
    public boolean hasDrive;
    /**
     * Disk contents keyed by file name, with insertion order kept. Their size is measured in
     * characters by used() and checked against capacity().
     */
    public final Map<String, String> files = new LinkedHashMap<>();
    /**
     * Files carried by the inserted flash drive. They only count while hasDrive is true, and they
     * are copied back onto the item when the drive is ejected.
     */
    public final Map<String, String> drive = new LinkedHashMap<>();
    /**
     * Stays empty until name() first generates a name; that value is then kept here and saved with
     * the entity.
     */
    public String pcName = "";

    /**
     * Counts installed parts of kind k. For example, two RAM sticks give count(RAM) = 2 whatever
     * their sizes.
     */
    public int count(Parts.Kind k) {
        int n = 0;
        for (var p : parts) if (Parts.ALL.get(p).kind() == k) n++;
        return n;
    }

    /**
     * Adds up the value of every installed part of kind k. For RAM this is the total GB, and for
     * SSD it is the disk capacity in characters; sticks of 4 and 8 give 12.
     */
    public int sum(Parts.Kind k) {
        int n = 0;
        for (var p : parts) { var pp = Parts.ALL.get(p); if (pp.kind() == k) n += pp.value(); }
        return n;
    }

    /** Energy buffer; this subclass just exposes the handler's protected counter. */
    public static class Power extends SimpleEnergyHandler {
        /**
         * set() writes the protected counter directly, clamped to 0..capacity, so negative or
         * oversized values are pulled back into range.
         */
        public Power() { super(8000, 200, 0); }
        public int stored() { return energy; }
        public void set(int e) { energy = Math.max(0, Math.min(capacity, e)); }
    }
    public final Power power = new Power();

    /** FE drawn per running tick. */
    public static final int DRAIN = 4;

    public boolean hasPsu() { return count(Parts.Kind.PSU) > 0; }

    /** True when the case has enough stored FE for a tick, or has no PSU at all. */
    public boolean powered() {
        if (!hasPsu()) return true;             // no PSU installed: no gate
        // Needs a full DRAIN's worth of energy, so 3 FE stored still reads as unpowered.
        return power.stored() >= DRAIN;
    }

    /**
     * This is the value the ON block state mirrors: a bootable set of parts with the OS, plus
     * enough FE or no PSU.
     */
    public boolean running() { return ready() && powered(); }

    public String name() {
        // The number comes from the position's hash, so it stays the same for this block. The
        // modulo keeps it to four digits: hash 12345 gives 12345 % 9000 + 1000 = 4345, so the name
        // is PC-4345.
        if (pcName.isEmpty()) pcName = "PC-" + (Math.abs(worldPosition.hashCode()) % 9000 + 1000);
        return pcName;
    }

    public boolean hasNic() { return count(Parts.Kind.NET) > 0; }

    public int ramGb() { return sum(Parts.Kind.RAM); }

    public int capacity() { return sum(Parts.Kind.SSD); }

    /**
     * Counts the name length plus the content length of each file, so a 5-character name holding
     * 100 characters uses 105 units. ComputerOp uses the same measure for its delta checks.
     */
    public int used() {
        int n = 0;
        for (var e : files.entrySet()) n += e.getKey().length() + e.getValue().length();
        return n;
    }

    /**
     * Uses the same measure as used(), applied to the flash drive, which ComputerOp caps at
     * 20,000.
     */
    public int driveUsed() {
        int n = 0;
        for (var e : drive.entrySet()) n += e.getKey().length() + e.getValue().length();
        return n;
    }

    /** RAM is only usable if a motherboard is installed; slots = board value. */
    public int slots() { return sum(Parts.Kind.BOARD) == 0 ? 0 : ramSlots(); }

    /**
     * Returns the largest value among installed boards. The install rules allow only one board, so
     * this is that board's value and the limit on RAM sticks.
     */
    public int ramSlots() {
        int m = 0;
        for (var p : parts) { var pp = Parts.ALL.get(p); if (pp.kind() == Parts.Kind.BOARD) m = Math.max(m, pp.value()); }
        return m;
    }

    /** Null when the machine can boot, else a human-readable reason. */
    public String missing() {
        // Checks run in this order and only the first unmet requirement is reported. A case with
        // no board says only "Needs a motherboard", even if everything else is missing too.
        if (count(Parts.Kind.BOARD) < 1) return "Needs a motherboard";
        if (count(Parts.Kind.CPU) < 1) return "Needs a CPU";
        // Uses total RAM across all sticks, so two 2 GB sticks pass.
        if (ramGb() < 4) return "Needs at least 4 GB RAM";
        if (count(Parts.Kind.SSD) < 1) return "Needs an SSD";
        if (!osInstalled) return "Needs Dream OS (use a Dream OS Installer on the case)";
        return null;
    }

    public boolean ready() { return missing() == null; }

    /**
     * Call after any change. setChanged marks the entity for saving, and the ON property is
     * rewritten only when it differs from running(). The block update then sends getUpdatePacket's
     * data to clients; flag 3 both notifies neighbours and sends to clients.
     */
    public void sync() {
        setChanged();
        if (level != null && getBlockState().hasProperty(ComputerCaseBlock.ON) && getBlockState().getValue(ComputerCaseBlock.ON) != running()) {
            level.setBlock(worldPosition, getBlockState().setValue(ComputerCaseBlock.ON, running()), 3);
        }
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    /** Drains FE each tick a bootable PC with a PSU has enough stored, and
     * syncs the block when its on state no longer matches. */
    public static void serverTick(Level level, BlockPos pos,
                                  BlockState state, CaseBlockEntity be) {
        // Guards against other callers; the block registers this ticker only on the server.
        if (level.isClientSide()) return;
        // Energy drain: a powered PC sheds FE each tick it runs.
        if (be.ready() && be.hasPsu() && be.power.stored() >= DRAIN) {
            // The drain happens before the on check. With 6 FE stored, the buffer drops to 2,
            // running() then sees less than DRAIN, and the case switches off in the same tick.
            // With no PSU nothing drains, and powered() stays true.
            be.power.set(be.power.stored() - DRAIN);
        }
        boolean on = be.running();
        // Syncs only when the state changes, so steady ticks send no updates.
        if (state.hasProperty(ComputerCaseBlock.ON) && state.getValue(ComputerCaseBlock.ON) != on) be.sync();
    }

    public CaseBlockEntity(BlockPos pos, BlockState state) {
        super(Reg.CASE_BE.get(), pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Parts are written as one comma-joined string of ids and read back by splitting on
        // commas.
        out.putString("Parts", String.join(",", parts));
        out.putBoolean("Os", osInstalled);
        out.putBoolean("HasDrive", hasDrive);
        out.store("Files", FILES, files);
        out.store("Drive", FILES, drive);
        out.putString("PcName", pcName);
        out.putInt("Energy", power.stored());
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        // Each collection is cleared before reading, so a load replaces the state instead of
        // merging into it.
        parts.clear();
        String p = in.getStringOr("Parts", "");
        // Unknown ids are dropped, so every kept id resolves in Parts.ALL for count and sum. An
        // empty string means no parts.
        if (!p.isEmpty()) for (var s : p.split(",")) if (Parts.ALL.containsKey(s)) parts.add(s);
        osInstalled = in.getBooleanOr("Os", false);
        hasDrive = in.getBooleanOr("HasDrive", false);
        files.clear();
        in.read("Files", FILES).ifPresent(files::putAll);
        drive.clear();
        in.read("Drive", FILES).ifPresent(drive::putAll);
        pcName = in.getStringOr("PcName", "");
        // Goes through set(), so the saved value is clamped into the buffer's range.
        power.set(in.getIntOr("Energy", 0));
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // sync() sends this packet on a block update; it is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider regs) {
        // Clients receive the full saved state, including both file maps, the name and the energy.
        return saveWithoutMetadata(regs);
    }
}
