// Stand-in for the game's MinecraftServer: one overworld, one player, ticking, and a player's right click on a block.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(overworld, "Dev");
    private volatile boolean running = true;

    public ServerLevel overworld() { return overworld; }

    /**
     * The flag is ignored here; in the game, true makes halt wait for the server thread to finish.
     */
    public void halt(boolean waitForShutdown) { running = false; }

    public boolean isRunning() { return running; }

    public void tickServer() { overworld.tick(); }

    /** The player's right click on a face of a block: first on the client's level, then on the server's. */
    public InteractionResult rightClick(BlockPos pos, Direction face) {
        use(overworld.mirror, pos, face);
        return use(overworld, pos, face);
    }

    private InteractionResult use(Level level, BlockPos pos, Direction face) {
        ItemStack stack = player.getMainHandItem();
        BlockHitResult hit = new BlockHitResult(pos, face);
        BlockState state = level.getBlockState(pos);
        // Only the main hand decides whether sneaking skips the block, while the game skips it
        // when either hand holds an item.
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            InteractionResult r = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
            if (r == InteractionResult.TRY_WITH_EMPTY_HAND) r = state.useWithoutItem(level, player, hit);
            if (r.consumesAction()) return r;
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(level, player, stack, hit));
    }
}
