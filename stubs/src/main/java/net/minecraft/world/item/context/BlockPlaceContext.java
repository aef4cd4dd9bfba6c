// Stand-in for the game's BlockPlaceContext: placing a block at the position next to the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext c) {
        super(c.getLevel(), c.getPlayer(), c.getItemInHand(), new net.minecraft.world.phys.BlockHitResult(c.getClickedPos(), c.getClickedFace()));
    }

    /**
     * Always the neighbour, even where the game keeps a replaceable clicked block.
     */
    @Override public BlockPos getClickedPos() { return super.getClickedPos().relative(getClickedFace()); }
}
