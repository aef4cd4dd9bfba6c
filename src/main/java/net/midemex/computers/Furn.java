/*
 * Registers desk, chair, light and switch blocks plus a link wire item, and makes switches drive
 * lights. Each light carries a LampBE that holds FE and, once fed, pays a cost every 20 game ticks
 * to stay lit. A switch toggles its POWERED state and, through flip, sets LIT on every light that
 * shares its CHANNEL within RANGE blocks. The link wire copies a channel from a switch onto lights
 * through the per-player CLIP map. smoke builds a small scene to exercise switching, placement and
 * the energy drain.
 */
package net.midemex.computers;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;

public final class Furn {
    private Furn() {}

    /**
     * Indexes match the COLOR property 0..8, so the length of 9 makes the shift-click cycle wrap
     * after "rainbow" at index 8, which animateTick treats specially.
     */
    public static final String[] COLORS = {"red", "orange", "yellow", "green", "cyan", "blue", "purple", "white", "rainbow"};
    public static final IntegerProperty COLOR = IntegerProperty.create("color", 0, 8);
    /**
     * Shared by lights and switches; LinkWire steps it modulo 16 so it stays inside 0..15.
     */
    public static final IntegerProperty CHANNEL = IntegerProperty.create("channel", 0, 15);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty ALT = BooleanProperty.create("alt");
    /**
     * Half-width of the cube flip scans: offsets -12..+12 give 25 positions per axis, so 15,625
     * positions per flip.
     */
    public static final int RANGE = 12;

    /**
     * Collects each block item made by add and then the link wire, in declaration order.
     */
    public static final List<DeferredItem<? extends Item>> ALL = new ArrayList<>();

    /**
     * Passes the name, block factory and property supplier straight to Reg.BLOCKS.registerBlock.
     */
    static <B extends Block> DeferredBlock<B> blk(String n, Function<BlockBehaviour.Properties, B> f, Supplier<BlockBehaviour.Properties> p) {
        return Reg.BLOCKS.registerBlock(n, f, p);
    }

    /**
     * Registers a plain block item under the same name n, records it in ALL and returns b
     * unchanged, so each field can nest blk inside add.
     */
    static <B extends Block> DeferredBlock<B> add(String n, DeferredBlock<B> b) {
        ALL.add(Reg.ITEMS.registerSimpleBlockItem(n, b));
        return b;
    }

    public static final DeferredBlock<Desk> DESK = add("desk", blk("desk", Desk::new,
            () -> BlockBehaviour.Properties.of().strength(1.5f).noOcclusion()));
    public static final DeferredBlock<Desk> GAMING_DESK = add("gaming_desk", blk("gaming_desk", Desk::new,
            () -> BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()));
    public static final DeferredBlock<Chair> CHAIR_BLACK = add("gaming_chair_black", blk("gaming_chair_black", Chair::new,
            () -> BlockBehaviour.Properties.of().strength(1.0f).noOcclusion()));
    public static final DeferredBlock<Chair> CHAIR_RED = add("gaming_chair_red", blk("gaming_chair_red", Chair::new,
            () -> BlockBehaviour.Properties.of().strength(1.0f).noOcclusion()));
    public static final DeferredBlock<Chair> CHAIR_BLUE = add("gaming_chair_blue", blk("gaming_chair_blue", Chair::new,
            () -> BlockBehaviour.Properties.of().strength(1.0f).noOcclusion()));
    /**
     * Brightness follows LIT: 14 when lit, 0 otherwise; smoke checks the 14.
     */
    public static final DeferredBlock<Lamp> RGB_LIGHT = add("rgb_light", blk("rgb_light", Lamp::new,
            () -> BlockBehaviour.Properties.of().strength(0.5f).noOcclusion()
                    .lightLevel(s -> s.getValue(LIT) ? 14 : 0)));
    /**
     * Strips use the same rule but give 10 when lit.
     */
    public static final DeferredBlock<Strip> LED_STRIP = add("led_strip", blk("led_strip", Strip::new,
            () -> BlockBehaviour.Properties.of().strength(0.3f).noOcclusion()
                    .lightLevel(s -> s.getValue(LIT) ? 10 : 0)));
    public static final DeferredBlock<LightSwitch> SWITCH = add("light_switch", blk("light_switch", LightSwitch::new,
            () -> BlockBehaviour.Properties.of().strength(0.5f).noOcclusion()));

    /**
     * Not a block item, so it bypasses add and the static block below appends it to ALL.
     */
    public static final DeferredItem<Item> LINK_WIRE = Reg.ITEMS.registerItem("link_wire", LinkWire::new);
    static { ALL.add(LINK_WIRE); }

    /**
     * The supplier calls RGB_LIGHT.get() and LED_STRIP.get() only when the registry runs it, and
     * those are the only blocks allowed to hold a LampBE.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LampBE>> LAMP_BE =
            Reg.BE.register("lamp", () -> new BlockEntityType<>(LampBE::new, RGB_LIGHT.get(), LED_STRIP.get()));

    public static class LampBE extends BlockEntity {
        /**
         * Energy buffer built with 400, 100, 0; set clamps into 0..capacity, so set(-5) stores 0
         * and loaded or hand-written values cannot go negative or exceed capacity.
         */
        public static class Buf extends SimpleEnergyHandler {
            public Buf() { super(400, 100, 0); }
            public int stored() { return energy; }
            public void set(int e) { energy = Math.max(0, Math.min(capacity, e)); }
        }

        public final Buf buf = new Buf();
        /**
         * Latches true the first time the buffer holds any energy, and nothing here clears it.
         * Until then forceTick charges nothing, so a light that has never received FE stays lit
         * for free, as the first half of smoke relies on.
         */
        public boolean fed;

        public LampBE(BlockPos pos, BlockState state) {
            super(LAMP_BE.get(), pos, state);
        }

        /**
         * Server-side ticker that does work only when game time is a multiple of 20, so forceTick
         * runs once per 20 game ticks.
         */
        public static void tick(Level level, BlockPos pos, BlockState state, LampBE be) {
            if (level.getGameTime() % 20 != 0) return;
            forceTick(level, pos, state, be);
        }

        /**
         * Order matters: the fed latch is set before the LIT check, so an unlit light still
         * becomes fed. Example: a lit lamp with 9 FE fails 9 >= 10, is switched off and keeps its
         * 9 FE.
         */
        public static void forceTick(Level level, BlockPos pos, BlockState state, LampBE be) {
            if (be.buf.stored() > 0 && !be.fed) { be.fed = true; be.setChanged(); }
            if (!be.fed || !state.getValue(LIT)) return;
            // Per-run cost, so 100 FE keeps a lamp lit for 10 runs (200 game ticks) or a strip for
            // 25.
            int cost = state.getBlock() instanceof Strip ? 4 : 10;
            if (be.buf.stored() >= cost) {
                be.buf.set(be.buf.stored() - cost);
                be.setChanged();
            } else {
                // Flag 3 notifies neighbours and clients, so the emitted light drops and the
                // client sees the change.
                level.setBlock(pos, state.setValue(LIT, false), 3);
            }
        }

        @Override protected void saveAdditional(ValueOutput out) {
            super.saveAdditional(out);
            // Key names must match loadAdditional.
            out.putInt("E", buf.stored());
            out.putBoolean("Fed", fed);
        }

        @Override protected void loadAdditional(ValueInput in) {
            super.loadAdditional(in);
            // Missing keys give 0 FE and unfed; set also clamps a stored value.
            buf.set(in.getIntOr("E", 0));
            fed = in.getBooleanOr("Fed", false);
        }
    }

    /**
     * Calling it triggers initialisation of this class, which runs all the static registrations
     * above.
     */
    public static void init() {}

    /**
     * Takes a box in pixel coordinates 0..16 as drawn for a north-facing block and turns it about
     * the vertical axis to face f; y is untouched. Example SOUTH: x 13..16, z 0..3 becomes x 0..3,
     * z 13..16.
     */
    static VoxelShape rbox(Direction f, double x1, double y1, double z1, double x2, double y2, double z2) {
        double a, b, c, d;
        switch (f) {
            case SOUTH -> { a = 16 - x2; b = 16 - z2; c = 16 - x1; d = 16 - z1; }
            case WEST  -> { a = z1; b = 16 - x2; c = z2; d = 16 - x1; }
            case EAST  -> { a = 16 - z2; b = x1; c = 16 - z1; d = x2; }
            // NORTH, and any vertical direction, keeps the box as given.
            default    -> { a = x1; b = z1; c = x2; d = z2; }
        }
        // Divides by 16 to convert pixels into the block units Shapes.box takes.
        return Shapes.box(a / 16, y1 / 16, b / 16, c / 16, y2 / 16, d / 16);
    }

    /**
     * Shows s to the player as an overlay message rather than in chat.
     */
    static void msg(Player p, String s) { p.sendOverlayMessage(Component.literal(s)); }

    // ---- common furniture base ----------------------------------------

    abstract static class Face extends HorizontalDirectionalBlock {
        Face(BlockBehaviour.Properties p) {
            super(p);
            // Default facing is NORTH, the orientation rbox coordinates are drawn in.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }
        @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return null; }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING); }
        /**
         * The front is set opposite the player's horizontal direction, so it faces whoever placed
         * it.
         */
        @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
            return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
        }
    }

    // ---- furniture ----------------------------------------------------

    // Furn::rbox uses block pixel coords (0-16), so these make a real desk and chair.

    public static class Desk extends Face {
        public Desk(BlockBehaviour.Properties p) { super(p); }

        /**
         * A 3-pixel top from y 13 and four 3x3 corner legs; the layout is symmetric, so rotation
         * only swaps which leg is which.
         */
        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            Direction f = s.getValue(FACING);
            return Shapes.or(
                    Furn.rbox(f, 0, 13, 0, 16, 16, 16),
                    Furn.rbox(f, 0, 0, 0, 3, 13, 3),
                    Furn.rbox(f, 13, 0, 0, 16, 13, 3),
                    Furn.rbox(f, 0, 0, 13, 3, 13, 16),
                    Furn.rbox(f, 13, 0, 13, 16, 13, 16));
        }
    }

    public static class Chair extends Face {
        public Chair(BlockBehaviour.Properties p) { super(p); }

        /**
         * A 2x2 central post, a 12x12 seat at y 6..9 and a backrest along z 12..14 from the seat
         * up to the block top; rbox turns the backrest with FACING.
         */
        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            Direction f = s.getValue(FACING);
            return Shapes.or(
                    Furn.rbox(f, 7, 0, 7, 9, 6, 9),
                    Furn.rbox(f, 2, 6, 2, 14, 9, 14),
                    Furn.rbox(f, 2, 9, 12, 14, 16, 14));
        }

        /**
         * Each server-side click turns the chair clockwise, NORTH to EAST to SOUTH to WEST.
         * Returning SUCCESS on both sides lets the client show the hand swing.
         */
        @Override protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player pl, BlockHitResult hit) {
            if (!level.isClientSide()) {
                level.setBlock(pos, s.setValue(FACING, s.getValue(FACING).getClockWise()), 3);
                level.playSound(null, pos, SoundEvents.WOOL_STEP, SoundSource.BLOCKS, 0.6f, 1.2f);
            }
            return InteractionResult.SUCCESS;
        }
    }

    // ---- lights -------------------------------------------------------

    // Base for both kinds of light. Right click toggles it, shift right click picks the color.
    abstract static class Glow extends BaseEntityBlock {
        Glow(BlockBehaviour.Properties p) { super(p); }
        @Override protected MapCodec<? extends BaseEntityBlock> codec() { return null; }
        /**
         * Both Lamp and Strip get a LampBE here, matching the two blocks LAMP_BE accepts.
         */
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new LampBE(pos, state); }

        @Override public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
            // No client ticker; createTickerHelper hands back LampBE::tick only when type is
            // LAMP_BE.
            return level.isClientSide() ? null : createTickerHelper(type, LAMP_BE.get(), LampBE::tick);
        }

        @Override protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player pl, BlockHitResult hit) {
            // Holding the link wire leaves the click to the wire
            if (pl.getMainHandItem().getItem() == LINK_WIRE.get() || pl.getOffhandItem().getItem() == LINK_WIRE.get())
                return InteractionResult.PASS;
            // The client reports success and leaves the state change to the server.
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            if (pl.isShiftKeyDown()) {
                // Example: rainbow 8 gives (8 + 1) % 9 = 0, red.
                int c = (s.getValue(COLOR) + 1) % COLORS.length;
                level.setBlock(pos, s.setValue(COLOR, c), 3);
                msg(pl, "Color: " + COLORS[c]);
            } else {
                // Toggles LIT directly, with no channel or energy check; a fed light below its
                // cost is switched back off on its next forceTick.
                level.setBlock(pos, s.setValue(LIT, !s.getValue(LIT)), 3);
                level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.3f, 0.7f);
            }
            return InteractionResult.SUCCESS;
        }

        @Override public void animateTick(BlockState s, Level level, BlockPos pos, RandomSource r) {
            // Client display hook: only lit rainbow lights, and about one call in six, spawn a
            // particle in the middle 0.4 of the block at 0.6 height, drifting slowly upward.
            if (s.getValue(LIT) && s.getValue(COLOR) == 8 && r.nextInt(6) == 0)
                level.addParticle(ParticleTypes.END_ROD,
                        pos.getX() + 0.3 + r.nextDouble() * 0.4,
                        pos.getY() + 0.6,
                        pos.getZ() + 0.3 + r.nextDouble() * 0.4, 0, 0.01, 0);
        }
    }

    public static class Lamp extends Glow {
        public Lamp(BlockBehaviour.Properties p) {
            super(p);
            // Starts unlit, red, channel 0.
            registerDefaultState(stateDefinition.any().setValue(LIT, false).setValue(COLOR, 0).setValue(CHANNEL, 0));
        }

        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(LIT, COLOR, CHANNEL); }

        /**
         * Centred 8x8 pixel footprint, 8 pixels tall.
         */
        static final VoxelShape SHAPE = Shapes.box(0.25, 0, 0.25, 0.75, 0.5, 0.75);

        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) { return SHAPE; }
    }

    public static class Strip extends Glow {
        public Strip(BlockBehaviour.Properties p) {
            super(p);
            registerDefaultState(stateDefinition.any()
                    .setValue(LIT, false).setValue(COLOR, 0).setValue(CHANNEL, 0)
                    .setValue(ALT, false).setValue(BlockStateProperties.FACING, Direction.UP));
        }

        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(LIT, COLOR, CHANNEL, ALT, BlockStateProperties.FACING);
        }

        /**
         * FACING is the clicked face, so the strip lies on that side of the block it was placed
         * against. ALT is true when the player faces along the Z axis.
         */
        @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
            return defaultBlockState()
                    .setValue(BlockStateProperties.FACING, c.getClickedFace())
                    .setValue(ALT, c.getHorizontalDirection().getAxis() == Direction.Axis.Z);
        }

        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // a..b is the centred 4-pixel band (6 to 10 pixels); t is 1.5 pixels of thickness.
            double a = 0.375, b = 0.625, t = 0.09375;
            boolean alt = s.getValue(ALT);
            // ALT picks the axis the strip runs along on its face: on UP or DOWN alt runs along z,
            // otherwise x; on side faces alt runs vertically, otherwise horizontally.
            return switch (s.getValue(BlockStateProperties.FACING)) {
                case UP    -> alt ? Shapes.box(a, 0, 0, b, t, 1)     : Shapes.box(0, 0, a, 1, t, b);
                case DOWN  -> alt ? Shapes.box(a, 1 - t, 0, b, 1, 1) : Shapes.box(0, 1 - t, a, 1, 1, b);
                case NORTH -> alt ? Shapes.box(a, 0, 1 - t, b, 1, 1) : Shapes.box(0, a, 1 - t, 1, b, 1);
                case SOUTH -> alt ? Shapes.box(a, 0, 0, b, 1, t)     : Shapes.box(0, a, 0, 1, b, t);
                case WEST  -> alt ? Shapes.box(1 - t, 0, a, 1, 1, b) : Shapes.box(1 - t, a, 0, 1, b, 1);
                case EAST  -> alt ? Shapes.box(0, 0, a, t, 1, b)     : Shapes.box(0, a, 0, t, b, 1);
            };
        }
    }

    // Flat wall switch.
    public static class LightSwitch extends Face {
        /**
         * Reuses the vanilla POWERED property as the on/off state.
         */
        public static final BooleanProperty ON = BlockStateProperties.POWERED;

        public LightSwitch(BlockBehaviour.Properties p) {
            super(p);
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(ON, false).setValue(CHANNEL, 0));
        }

        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, ON, CHANNEL); }

        // Sticks to the wall you pick

        @Override public BlockState getStateForPlacement(BlockPlaceContext c) {
            // Clicking a top or bottom face falls back to facing the player, since the switch has
            // only horizontal facings.
            Direction f = c.getClickedFace().getAxis().isHorizontal()
                    ? c.getClickedFace() : c.getHorizontalDirection().getOpposite();
            return defaultBlockState().setValue(FACING, f);
        }

        @Override protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // A plate 6 pixels wide, 10 tall and 2 deep at z 14..16 when facing north, turned by
            // rbox for other facings.
            return Furn.rbox(s.getValue(FACING), 5, 3, 14, 11, 13, 16);
        }

        @Override protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player pl, BlockHitResult hit) {
            if (pl.getMainHandItem().getItem() == LINK_WIRE.get() || pl.getOffhandItem().getItem() == LINK_WIRE.get())
                return InteractionResult.PASS;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            // s is the state before the toggle, so the message rereads the state to report the new
            // ON value.
            int n = flip(level, pos);
            msg(pl, (level.getBlockState(pos).getValue(ON) ? "On" : "Off") + " - "
                    + n + " light(s) on channel " + s.getValue(CHANNEL));
            return InteractionResult.SUCCESS;
        }
    }

    // Switches the lights on its channel.
    public static int flip(Level level, BlockPos pos) {
        // Reads the current state; on is the value after toggling, and lights are driven to that
        // value.
        BlockState s = level.getBlockState(pos);
        // Returns 0 and changes nothing when pos holds no switch.
        if (!(s.getBlock() instanceof LightSwitch)) return 0;
        boolean on = !s.getValue(LightSwitch.ON);
        level.setBlock(pos, s.setValue(LightSwitch.ON, on), 3);
        // Turning on plays a slightly higher pitch (0.6) than turning off (0.5).
        level.playSound(null, pos, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.4f, on ? 0.6f : 0.5f);
        // Read from the old state, which is safe because the toggle leaves CHANNEL unchanged.
        int ch = s.getValue(CHANNEL);
        int n = 0;
        // Inclusive cube of RANGE on each side. In smoke, lights 3 east and 4 south are inside it,
        // while one 40 east is outside.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-RANGE, -RANGE, -RANGE), pos.offset(RANGE, RANGE, RANGE))) {
            // Positions in chunks that are not loaded are skipped and not counted.
            if (!level.hasChunkAt(p)) continue;
            BlockState t = level.getBlockState(p);
            if (!(t.getBlock() instanceof Glow)) continue;
            if (t.getValue(CHANNEL) != ch) continue;
            // Writes only when LIT differs but counts every matching light, so n includes lights
            // already in the target state.
            if (t.getValue(LIT) != on) level.setBlock(p, t.setValue(LIT, on), 3);
            n++;
        }
        return n;
    }

    // Link wire: right click a switch to copy its channel, right click lights to paste it.
    // Shift right click steps the channel by one.
    public static final Map<UUID, Integer> CLIP = new HashMap<>();

    /**
     * Acts only on lights and switches; which action it takes depends on shift and on the kind of
     * block clicked.
     */
    public static class LinkWire extends Item {
        public LinkWire(Item.Properties p) { super(p); }

        @Override public InteractionResult useOn(UseOnContext c) {
            Level level = c.getLevel();
            BlockState s = level.getBlockState(c.getClickedPos());
            Player p = c.getPlayer();
            // PASS for any other block or when no player is present, so default handling
            // continues.
            if (p == null || (!(s.getBlock() instanceof Glow) && !(s.getBlock() instanceof LightSwitch)))
                return InteractionResult.PASS;
            if (level.isClientSide()) return InteractionResult.SUCCESS;
            boolean sw = s.getBlock() instanceof LightSwitch;
            if (p.isShiftKeyDown()) {
                // Works on both switches and lights; 15 steps to 0.
                int ch = (s.getValue(CHANNEL) + 1) % 16;
                level.setBlock(c.getClickedPos(), s.setValue(CHANNEL, ch), 3);
                msg(p, "Channel " + ch);
            } else if (sw) {
                // You can copy from a switch but not paste onto one
                CLIP.put(p.getUUID(), s.getValue(CHANNEL));
                // The channel is kept per player UUID in CLIP, in memory only; nothing here saves
                // it.
                msg(p, "Copied channel " + s.getValue(CHANNEL) + ". Right click lights to link them.");
            } else {
                // Null means this player has not copied from a switch since the map was created.
                Integer ch = CLIP.get(p.getUUID());
                if (ch == null) { msg(p, "Right click a switch first"); return InteractionResult.SUCCESS; }
                // Overwrites the light's channel with the copied one whatever it was before.
                level.setBlock(c.getClickedPos(), s.setValue(CHANNEL, ch), 3);
                level.playSound(null, c.getClickedPos(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6f, 1.4f);
                msg(p, "Linked to channel " + ch);
            }
            return InteractionResult.SUCCESS;
        }
    }

    // ---- smoke --------------------------------------------------------

    public static void smoke(ServerLevel lvl) {
        // Builds a fixed scene high above the origin at y 210 and asserts results through
        // Smoke.check.
        BlockPos sw = new BlockPos(0, 210, 0);
        // l1 and l2 share channel 5 within RANGE; far shares it but sits 40 blocks away; other is
        // on channel 6.
        BlockPos l1 = sw.east(3), l2 = sw.south(4), far = sw.east(40), other = sw.west(3);
        lvl.setBlock(sw, SWITCH.get().defaultBlockState().setValue(CHANNEL, 5), 3);
        // A fresh light has no FE and starts off
        lvl.setBlock(l1, RGB_LIGHT.get().defaultBlockState().setValue(CHANNEL, 5), 3);
        lvl.setBlock(l2, LED_STRIP.get().defaultBlockState().setValue(CHANNEL, 5), 3);
        lvl.setBlock(other, RGB_LIGHT.get().defaultBlockState().setValue(CHANNEL, 6), 3);
        lvl.setBlock(far, RGB_LIGHT.get().defaultBlockState().setValue(CHANNEL, 5), 3);

        // Exactly 2: far is outside the 25-block cube and other is on the wrong channel.
        Smoke.check(flip(lvl, sw) == 2, "switch finds 2 lights on its channel in range");
        Smoke.check(lvl.getBlockState(l1).getValue(LIT) && lvl.getBlockState(l2).getValue(LIT), "linked lights turn on");
        Smoke.check(!lvl.getBlockState(other).getValue(LIT) && !lvl.getBlockState(far).getValue(LIT), "other channel and far light stay off");
        // 14 comes from RGB_LIGHT's lightLevel rule for a lit state.
        Smoke.check(lvl.getBlockState(l1).getLightEmission() == 14, "lit light emits 14");

        // Flipping it again turns everything back off
        flip(lvl, sw);
        // The second flip sets ON false and drives the channel's lights to unlit.
        Smoke.check(!lvl.getBlockState(l1).getValue(LIT) && !lvl.getBlockState(sw).getValue(LightSwitch.ON), "switch off turns lights off");

        // Desk and chair are placed with default NORTH facing, clear of the lights.
        lvl.setBlock(sw.above(5), DESK.get().defaultBlockState(), 3);
        lvl.setBlock(sw.above(7), CHAIR_RED.get().defaultBlockState(), 3);
        Smoke.check(lvl.getBlockState(sw.above(7)).getBlock() == CHAIR_RED.get(), "desk and chair place");

        // The cast holds because Glow.newBlockEntity makes a LampBE for RGB_LIGHT.
        LampBE be = (LampBE) lvl.getBlockEntity(l1);
        Smoke.check(be != null, "light has a block entity");
        be.buf.set(25);
        // fed is set by hand so forceTick charges for light.
        be.fed = true;
        lvl.setBlock(l1, lvl.getBlockState(l1).setValue(LIT, true), 3);
        Smoke.check(be.buf.stored() == 25, "light buffer holds FE");
        be.buf.set(0);
        // Buffer 0 is below the lamp cost of 10, so this call turns it off.
        LampBE.forceTick(lvl, l1, lvl.getBlockState(l1), be);
        Smoke.check(!lvl.getBlockState(l1).getValue(LIT), "fed light goes dark with no FE");
        be.buf.set(100);
        lvl.setBlock(l1, lvl.getBlockState(l1).setValue(LIT, true), 3);
        LampBE.forceTick(lvl, l1, lvl.getBlockState(l1), be);
        // 100 - 10 = 90, and the lamp stays lit because 100 >= 10.
        Smoke.check(be.buf.stored() == 90 && lvl.getBlockState(l1).getValue(LIT), "lit light drains 10 FE");
    }
}
