/*
 * Monitors, keyboards and the router are all this one facing block, told apart by two flags and a
 * style string given at construction. Placing it turns it to face the player. Right-clicking a
 * non-router block passes the player to a computer case found by ComputerCaseBlock. The flags also
 * pick one of three fixed hitboxes, and Lan finds routers by checking the router flag on placed
 * blocks.
 */
package net.midemex.computers;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class PeripheralBlock extends HorizontalDirectionalBlock {
    /**
     * Decoding rebuilds the block from its properties alone, giving a monitor with style "flat"
     * and router false.
     */
    public static final MapCodec<PeripheralBlock> CODEC = simpleCodec(p -> new PeripheralBlock(p, true, "flat"));
    public final boolean monitor;
    public final boolean router;
    public final String style; // "crt" | "flat" | "wide" | "basic" | "rgb" | "router"

    /**
     * The three-argument form always builds a non-router.
     */
    public PeripheralBlock(BlockBehaviour.Properties props, boolean monitor, String style) {
        this(props, monitor, style, false);
    }
    public PeripheralBlock(BlockBehaviour.Properties props, boolean monitor, String style, boolean router) {
        super(props);
        this.router = router; this.monitor = monitor; this.style = style;
        // Every block starts facing north until getStateForPlacement sets the real direction.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        // The block faces opposite to the player's horizontal look, so its front is toward them: a
        // player looking north places a block facing south.
        return defaultBlockState().setValue(FACING, c.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player pl, BlockHitResult hit) {
        if (router) return InteractionResult.PASS; // routers have no interaction
        // caseNear yields null when no case is close to this block; the player then gets an
        // overlay hint instead of a screen.
        BlockPos c = ComputerCaseBlock.caseNear(level, pos);
        if (c == null) {
            if (!level.isClientSide()) pl.sendOverlayMessage(Component.literal("Place this right next to a Computer Case"));
            // SUCCESS on both sides, so the click is used up even when no case is found and the
            // hint is shown only on the server.
            return InteractionResult.SUCCESS;
        }
        return ComputerCaseBlock.tryOpen(level, c, pl);
    }

    private static final VoxelShape MON = Shapes.box(0.0625, 0, 0.0625, 0.9375, 0.9, 0.9375);
    private static final VoxelShape ROUTER = Shapes.box(0.125, 0, 0.125, 0.875, 0.3, 0.875);
    private static final VoxelShape KEY = Shapes.box(0.0625, 0, 0.2, 0.9375, 0.12, 0.8);

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        // The router flag is checked before monitor. A router is a 0.3-high slab inset by 0.125, a
        // monitor is 0.9 high and inset by 0.0625, and anything else, such as a keyboard, is a
        // 0.12-high plate.
        return router ? ROUTER : (monitor ? MON : KEY);
    }
}
