package net.midemex.computers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * DreamNet: the within-range computer network. A PC with an installed Network
 * Card reaches the Router blocks within 12 blocks; running PCs with a card in
 * range of those routers are on the same LAN. Over it they see the files a
 * machine chose to expose (names prefixed {@value #SHARE_PREFIX}), read them,
 * and post to a shared in-game LAN chat. The sender is always the session's
 * own computer.
 */
public final class Lan {
    /** How far a router reaches (blocks). */
    public static final int RANGE = 12;
    /** Only files the owner has shared (this prefix) are visible on the LAN. */
    public static final String SHARE_PREFIX = "pub-";

    /** In-memory LAN chat per router network (not persisted — chat is ephemeral). */
    static final Map<Long, ArrayDeque<String>> CHAT = new HashMap<>();

    /** Routers within range of {@code c}. */
    static List<BlockPos> routersNear(Level level, BlockPos c) {
        List<BlockPos> out = new ArrayList<>();
        var p = new BlockPos.MutableBlockPos();
        // Scans a 25×25×25 cube, 15625 positions per call, skipping unloaded ones so no chunk is
        // loaded by the scan.
        for (int x = -RANGE; x <= RANGE; x++)
            for (int y = -RANGE; y <= RANGE; y++)
                for (int z = -RANGE; z <= RANGE; z++) {
                    p.set(c.getX() + x, c.getY() + y, c.getZ() + z);
                    if (!level.isLoaded(p)) continue;
                    // The mutable position is reused, so each hit is copied with immutable()
                    // before it is stored.
                    if (level.getBlockState(p).getBlock() instanceof PeripheralBlock pb && pb.router) out.add(p.immutable());
                }
        return out;
    }

    /** Running PCs with a network card inside any of {@code routers}' range (deduped, sorted by name). */
    static List<CaseBlockEntity> machines(Level level, List<BlockPos> routers) {
        // Keyed by packed position so a PC in range of several routers is listed once.
        Map<Long, CaseBlockEntity> found = new HashMap<>();
        for (BlockPos r : routers)
            for (int cx = (r.getX() - RANGE) >> 4; cx <= (r.getX() + RANGE) >> 4; cx++)
                for (int cz = (r.getZ() - RANGE) >> 4; cz <= (r.getZ() + RANGE) >> 4; cz++) {
                    // Unloaded chunks are skipped rather than loaded; PCs there do not appear on
                    // the network.
                    if (!level.hasChunk(cx, cz)) continue;
                    for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values())
                        if (be instanceof CaseBlockEntity cb && cb.hasNic() && cb.running()
                                && Math.abs(be.getBlockPos().getX() - r.getX()) <= RANGE
                                && Math.abs(be.getBlockPos().getY() - r.getY()) <= RANGE
                                && Math.abs(be.getBlockPos().getZ() - r.getZ()) <= RANGE)
                            found.put(be.getBlockPos().asLong(), cb);
                }
        List<CaseBlockEntity> l = new ArrayList<>(found.values());
        // Sorting by name gives a stable listing order; equal names keep no guaranteed order.
        l.sort(Comparator.comparing(CaseBlockEntity::name));
        return l;
    }

    static void reply(ServerPlayer p, int kind, String text) {
        PacketDistributor.sendToPlayer(p, new NetReply(kind, text));
    }

    /** Server side: a computer asked its network. {@code be} is that computer. */
    public static void handle(ComputerOp m, CaseBlockEntity be, ServerPlayer player) {
        Level level = be.getLevel();
        // Renaming needs no card or router, so it is handled before those checks.
        if (m.op() == ComputerOp.RENAME) {
            // Spaces become dashes, so the name never holds a space.
            String n = ComputerOp.cleanName(m.a()).replace(" ", "-");
            if (n.length() < 2) { reply(player, 3, "Name needs 2+ characters"); return; }
            be.pcName = n;
            be.sync();
            reply(player, 3, "Renamed to " + n);
            return;
        }
        if (!be.hasNic()) { reply(player, 3, "Install a Network Card to use the network"); return; }
        List<BlockPos> routers = routersNear(level, be.getBlockPos());
        if (routers.isEmpty()) { reply(player, 3, "No router within " + RANGE + " blocks"); return; }
        List<CaseBlockEntity> all = machines(level, routers);
        // The smallest packed router position is the chat key; two PCs share chat only when they
        // see the same lowest router.
        long key = routers.stream().mapToLong(BlockPos::asLong).min().getAsLong(); // a stable network id

        switch (m.op()) {
            case ComputerOp.NET_LIST -> { // "name|pub-file,pub-file" per PC on the shared router
                StringBuilder sb = new StringBuilder();
                for (CaseBlockEntity c : all) {
                    List<String> f = new ArrayList<>();
                    for (String k : c.files.keySet()) if (k.startsWith(SHARE_PREFIX)) f.add(k);
                    // One line per PC as "name|file,file", with " (this PC)" marking the caller.
                    sb.append(c.name()).append(c == be ? " (this PC)" : "").append('|').append(String.join(",", f)).append('\n');
                }
                reply(player, 0, sb.toString());
            }
            case ComputerOp.CHAT_SEND -> { // post to the LAN chat
                // Line breaks are flattened so one post cannot fake several chat lines.
                String msg = m.a().replaceAll("[\\r\\n]", " ");
                // Capped at 80 characters before the blank check, so a long whitespace run is also
                // dropped.
                if (msg.length() > 80) msg = msg.substring(0, 80);
                if (msg.isBlank()) return;
                ArrayDeque<String> q = CHAT.computeIfAbsent(key, k -> new ArrayDeque<>());
                q.addLast(be.name() + ": " + msg);
                while (q.size() > 30) q.removeFirst();
                // Keeps at most the last 30 messages per network.
                reply(player, 1, String.join("\n", q)); // answer with the updated chat
            }
            case ComputerOp.FETCH -> { // fetch a shared file from a named PC
                for (CaseBlockEntity c : all)
                    if (c.name().equalsIgnoreCase(m.a()) && m.b().startsWith(SHARE_PREFIX)) {
                        String t = c.files.get(m.b());
                        if (t != null) { reply(player, 2, c.name() + "/" + m.b() + "\n" + t); return; }
                    }
                reply(player, 3, "File not found on the network");
            }
            // Reading chat never creates an entry for a network that has not posted.
            case ComputerOp.CHAT_LOG -> reply(player, 1, String.join("\n", CHAT.getOrDefault(key, new ArrayDeque<>())));
            default -> { /* ignore */ }
        }
    }

    private Lan() {}
}
