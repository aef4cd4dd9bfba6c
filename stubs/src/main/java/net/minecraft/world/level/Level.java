// Stand-in for the game's Level: block states and block entities by position, game time, and (on the server) the client's mirror of it.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements BlockGetter {
    private final boolean clientSide;
    /** On the server: the client's copy of this level, which block updates are sent to. */
    public final Level mirror;
    protected final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    public Level(boolean clientSide, Level mirror) { this.clientSide = clientSide; this.mirror = mirror; }

    public boolean isClientSide() { return clientSide; }

    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * Always answers true and acts on flag 2 only, whereas the game returns false when the state
     * is unchanged and honours the other flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        BlockEntity be = blockEntities.get(pos);
        if (state.getBlock() instanceof BaseEntityBlock eb) {
            if (be != null && old.getBlock() == state.getBlock()) be.setBlockState(state);
            else {
                be = eb.newBlockEntity(pos, state);
                be.setLevel(this);
                blockEntities.put(pos, be);
            }
        } else blockEntities.remove(pos);
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    /** On the server, sends the block and its block entity's update packet to the client mirror. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        if (clientSide || mirror == null) return;
        mirror.setBlock(pos, now, flags);
        BlockEntity be = getBlockEntity(pos), copy = mirror.getBlockEntity(pos);
        if (be != null && copy != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket p)
            copy.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), p.tag()));
    }

    /**
     * Every position and chunk counts as loaded here, while the game checks its loaded chunks.
     */
    public boolean isLoaded(BlockPos pos) { return true; }

    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean hasChunkAt(BlockPos pos) { return true; }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> in = new LinkedHashMap<>();
        blockEntities.forEach((p, be) -> { if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ) in.put(p, be); });
        return new LevelChunk(in);
    }

    /**
     * Sounds and particles are dropped here, where the game plays or shows them for nearby
     * players.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {}

    public long getGameTime() { return gameTime; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity be = getBlockEntity(pos);
        return be == null ? null : capability.getCapability(be, context);
    }
}
