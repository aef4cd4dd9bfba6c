// Stand-in for the game's ServerLevel: the server's level, with a client mirror and block entity ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    public ServerLevel() { super(false, new Level(true, null)); }

    /** One server tick: game time moves on and every ticking block entity ticks. */
    @SuppressWarnings("unchecked")
    public void tick() {
        gameTime++;
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(blockEntities.entrySet())) {
            BlockState state = getBlockState(e.getKey());
            if (!(state.getBlock() instanceof BaseEntityBlock block) || getBlockEntity(e.getKey()) != e.getValue()) continue;
            BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state, (BlockEntityType<BlockEntity>) e.getValue().getType());
            if (ticker != null) ticker.tick(this, e.getKey(), state, e.getValue());
        }
    }
}
