package net.midemex.computers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Boots the mod in the stand-in host (once per test JVM) and plays as its one player. */
final class Host {
    static MinecraftServer server;
    static ServerLevel level;
    static ServerPlayer player;

    static void boot() throws ReflectiveOperationException {
        if (server != null) return;
        server = Main.boot(MidemexComputers.class.getName());
        level = server.overworld();
        player = server.player;
    }

    /** Puts a fresh stack in the main hand (null empties it) and right-clicks the top of the block at pos. */
    static String use(ItemLike item, BlockPos pos) { return use(item, pos, Direction.UP); }

    static String use(ItemLike item, BlockPos pos, Direction face) {
        return use(item == null ? ItemStack.EMPTY : new ItemStack(item), pos, face);
    }

    static String use(ItemStack stack, BlockPos pos, Direction face) {
        player.mainHand = stack;
        int before = player.messages.size();
        server.rightClick(pos, face);
        return player.messages.size() > before ? player.messages.get(player.messages.size() - 1) : null;
    }

    /** Places a block from its item on the top face of the block below pos, the way a player does. */
    static void place(ItemLike item, BlockPos pos) { use(item, pos.offset(0, -1, 0)); }

    static void ticks(int n) { for (int i = 0; i < n; i++) server.tickServer(); }

    private Host() {}
}
