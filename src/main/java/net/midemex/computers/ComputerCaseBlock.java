/*
 * Defines the case block: a horizontally facing block with an ON property that owns a
 * CaseBlockEntity ticking only on the server. Clicking with one of this mod's items installs the
 * OS, inserts a flash drive or adds a part once slot rules pass. Sneak-clicking with an empty hand
 * ejects the drive or removes the last added part, and a plain empty-hand click runs tryOpen. Each
 * change is made on the server and ends in sync(), which updates ON and pushes the entity data to
 * clients. tryOpen checks parts, the ON state, and a monitor and keyboard within two blocks, then
 * opens the screen on the client through ClientBridge.
 */
package net.midemex.computers;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.midemex.computers.client.ClientBridge;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The PC. Install parts, put a monitor and a keyboard next to it, then tap it
 * to use it.
 */
public class ComputerCaseBlock extends BaseEntityBlock {
    /**
     * Codec built from the properties constructor; codec() returns it.
     */
    public static final MapCodec<ComputerCaseBlock> CODEC = simpleCodec(ComputerCaseBlock::new);
    /**
     * Mirrors CaseBlockEntity.running(). sync() writes it, and tryOpen and the server tick read
     * it.
     */
    public static final BooleanProperty ON = BooleanProperty.create("on");

    public ComputerCaseBlock(BlockBehaviour.Properties props) {
        super(props);
        // New cases face north and start switched off.
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH).setValue(ON, false));
    }

    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(HorizontalDirectionalBlock.FACING, ON);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // Faces the placing player, opposite to the direction they are looking.
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CaseBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. serverTick drains power and keeps ON in step.
        return level.isClientSide() ? null : createTickerHelper(type, Reg.CASE_BE.get(), CaseBlockEntity::serverTick);
    }

    // ---------- open gate ----------

    static void msg(Player p, String s) { p.sendOverlayMessage(Component.literal(s)); }

    // true if a monitor (or keyboard) that isn't a router is within 2 blocks
    public static boolean hasAdjacent(Level level, BlockPos pos, boolean monitor) {
        // Scans a 5x5x5 cube centred on the case: 125 positions, including the case itself.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            // Routers never count. The monitor flag picks monitors when true and keyboards when
            // false.
            if (level.getBlockState(p).getBlock() instanceof PeripheralBlock pb && !pb.router && pb.monitor == monitor) return true;
        }
        return false;
    }

    /** A computer case within one block of this position, or null. */
    public static BlockPos caseNear(Level level, BlockPos pos) {
        // Scans the 3x3x3 cube around pos. The iterator reuses one mutable position, so the match
        // is copied with immutable() before returning.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getBlockState(p).getBlock() instanceof ComputerCaseBlock) return p.immutable();
        }
        return null;
    }

    /** Checks parts, power and peripherals; the server reports what is missing,
     * the client opens the screen when everything is in place. */
    public static InteractionResult tryOpen(Level level, BlockPos pos, Player player) {
        // Returns PASS when there is no case entity here, so other handling can run.
        if (!(level.getBlockEntity(pos) instanceof CaseBlockEntity be)) return InteractionResult.PASS;
        BlockState state = level.getBlockState(pos);
        String miss = be.missing();
        // Uses the synced ON block state rather than powered(), so client and server decide from
        // the same value. The 4 FE in the message equals CaseBlockEntity.DRAIN.
        if (miss == null && !state.getValue(ON))
            miss = level.isClientSide() ? "No power" : "No power: the Power Supply has " + be.power.stored()
                    + " FE, it needs at least 4. Connect an FE cable or battery to the case";
        // Failures return SUCCESS on both sides so the click is consumed, but only the server
        // sends the overlay text.
        if (miss != null) { if (!level.isClientSide()) msg(player, miss); return InteractionResult.SUCCESS; }
        if (!hasAdjacent(level, pos, true)) { if (!level.isClientSide()) msg(player, "Place a monitor next to the case"); return InteractionResult.SUCCESS; }
        if (!hasAdjacent(level, pos, false)) { if (!level.isClientSide()) msg(player, "Place a keyboard next to the case"); return InteractionResult.SUCCESS; }
        // Reached only after the monitor and keyboard checks pass on this side; the screen opens
        // on the client only.
        if (level.isClientSide()) ClientBridge.open(pos);
        return InteractionResult.SUCCESS;
    }

    // ---------- interaction ----------

    @Override
    protected InteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND lets the click fall through to useWithoutItem.
        if (!(level.getBlockEntity(pos) instanceof CaseBlockEntity be)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        var key = BuiltInRegistries.ITEM.getKey(held.getItem());
        // Only items registered under this mod's namespace are handled; any other item, or an
        // empty hand, falls through.
        if (held.isEmpty() || !key.getNamespace().equals(Reg.ID)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        String path = key.getPath();

        // The client just claims the click; every install runs on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;

        if (path.equals("dream_os_installer")) {
            if (be.osInstalled) { msg(player, "Dream OS is already installed"); return InteractionResult.SUCCESS; }
            be.osInstalled = true;
            // Creative players keep the item.
            if (!player.getAbilities().instabuild) held.shrink(1);
            be.sync();
            msg(player, "Dream OS installed");
            return InteractionResult.SUCCESS;
        }
        if (path.equals("flash_drive")) {
            if (be.hasDrive) { msg(player, "A flash drive is already inserted (sneak + empty hand to eject)"); return InteractionResult.SUCCESS; }
            // the flash drive item carries its files in a data component
            Map<String, String> data = held.getOrDefault(Reg.DRIVE_FILES.get(), Map.of());
            // Clearing first makes the case's drive map hold exactly the item's files.
            be.drive.clear();
            be.drive.putAll(data);
            be.hasDrive = true;
            if (!player.getAbilities().instabuild) held.shrink(1);
            be.sync();
            // A drive item without the files component inserts as empty and reports 0 files.
            msg(player, "Flash drive inserted (" + data.size() + " files)");
            return InteractionResult.SUCCESS;
        }

        // The item's registry path is the part id. It is the same string saved in the parts list
        // and used to rebuild the item on removal.
        var part = Parts.ALL.get(path);
        // Any other item from this mod falls through to the empty-hand path.
        if (part == null) return InteractionResult.TRY_WITH_EMPTY_HAND;
        // a bootable machine can't take another motherboard
        if (be.ready() && part.kind() == Parts.Kind.BOARD) { msg(player, "Remove parts first (sneak + empty hand)"); return InteractionResult.SUCCESS; }
        // single-slot parts can't stack
        String err = null;
        // Every kind except the board needs a board installed first. Each kind fits once, except
        // RAM, which is limited by the board's value: a board of value 2 accepts a second stick
        // but refuses a third.
        switch (part.kind()) {
            case BOARD: if (be.count(Parts.Kind.BOARD) > 0) err = "A motherboard is already installed"; break;
            case CPU:
                if (be.count(Parts.Kind.BOARD) == 0) err = "Install a motherboard first";
                else if (be.count(Parts.Kind.CPU) > 0) err = "A CPU is already installed";
                break;
            case RAM:
                if (be.count(Parts.Kind.BOARD) == 0) err = "Install a motherboard first";
                else if (be.count(Parts.Kind.RAM) >= be.ramSlots()) err = "No free RAM slots";
                break;
            case SSD:
                if (be.count(Parts.Kind.BOARD) == 0) err = "Install a motherboard first";
                else if (be.count(Parts.Kind.SSD) > 0) err = "Only one SSD fits";
                break;
            case PSU:
                if (be.count(Parts.Kind.BOARD) == 0) err = "Install a motherboard first";
                else if (be.count(Parts.Kind.PSU) > 0) err = "A power supply is already installed";
                break;
            case NET:
                if (be.count(Parts.Kind.BOARD) == 0) err = "Install a motherboard first";
                else if (be.count(Parts.Kind.NET) > 0) err = "A network card is already installed";
                break;
        }
        if (err != null) { msg(player, err); return InteractionResult.SUCCESS; }
        // Added at the end of the list, so a sneak-click removes it first.
        be.parts.add(path);
        if (!player.getAbilities().instabuild) held.shrink(1);
        be.sync();
        msg(player, "Installed " + part.label());
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof CaseBlockEntity be)) return InteractionResult.PASS;

        // Sneak with an empty hand: an inserted drive comes out before any part.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (be.hasDrive) {
                ItemStack out = new ItemStack(Reg.FLASH_DRIVE.get());
                // The drive's files are copied onto the new item as a HashMap, and then the case's
                // map is cleared.
                out.set(Reg.DRIVE_FILES.get(), new HashMap<>(be.drive));
                be.drive.clear();
                be.hasDrive = false;
                // If the inventory is full, the item is dropped at the player instead.
                if (!player.getInventory().add(out)) player.drop(out, false);
                be.sync();
                msg(player, "Flash drive ejected");
                return InteractionResult.SUCCESS;
            }
            // An empty case has no OS, and a sneak-click on it reports no parts.
            if (be.osInstalled && be.parts.isEmpty()) be.osInstalled = false;
            // An empty list returns here, before any index into it.
            if (be.parts.isEmpty()) { msg(player, "No parts to remove"); return InteractionResult.SUCCESS; }
            // motherboard is installed first and must come out last
            if (!be.parts.isEmpty() && Parts.ALL.get(be.parts.get(be.parts.size() - 1)).kind() == Parts.Kind.BOARD && be.parts.size() > 1) {
                msg(player, "Remove the other parts before the motherboard");
                return InteractionResult.SUCCESS;
            }
            // Last in, first out: the most recently installed part comes out.
            String id = be.parts.remove(be.parts.size() - 1);
            if (be.parts.isEmpty()) be.osInstalled = false; // the last part out takes the OS with it
            // Rebuilds the item from the part id under this mod's namespace.
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath(Reg.ID, id));
            ItemStack out = new ItemStack(item);
            if (!player.getInventory().add(out)) player.drop(out, false);
            // capacity() sums the SSDs that remain, so taking out the only SSD leaves 0 and the
            // stored files are deleted.
            if (be.capacity() == 0) be.files.clear(); // losing the SSD wipes the disk
            be.sync();
            msg(player, "Removed " + Parts.ALL.get(id).label());
            return InteractionResult.SUCCESS;
        }

        // A plain click tries to open the computer.
        return tryOpen(level, pos, player);
    }
}
