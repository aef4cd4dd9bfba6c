/*
 * A client-to-server payload carrying a case position, an operation code and two string arguments,
 * encoded by CODEC. handle() queues work that rejects players more than 8 blocks away and cases
 * that are not running. It sends codes from NET_LIST upward to Lan, and otherwise edits the case's
 * disk or flash-drive map under a cleaned file name. Writes are checked against size and count
 * limits before the map changes, and a successful edit ends with sync() so the change is saved and
 * reaches clients.
 */
package net.midemex.computers;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Disk, flash drive and network actions a player takes on a PC, sent to the
 * case and handled on the server.
 */
public record ComputerOp(BlockPos pos, int op, String a, String b) implements CustomPacketPayload {
    /**
     * Codes are compared by value. Any code of 6 or more goes to Lan, so the disk and drive codes
     * must stay below 6.
     */
    public static final int SAVE = 0;       // a = path, b = content
    public static final int DELETE = 1;     // a = path
    public static final int TO_DRIVE = 2;   // a = path to copy onto the drive
    public static final int FROM_DRIVE = 3; // a = drive name to bring back
    public static final int EXPORT_DRIVE = 4; // a = drive name, b = raw content
    public static final int DRIVE_DELETE = 5; // a = drive name

    // network ops (6+) are handled by Lan
    public static final int NET_LIST = 6;
    public static final int CHAT_SEND = 7;
    public static final int CHAT_LOG = 8;

    /**
     * Above NET_LIST, so Lan handles it like the other network ops.
     */
    public static final int RENAME = 10;

    public static final int FETCH = 9;

    public static final CustomPacketPayload.Type<ComputerOp> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(Reg.ID, "computer_op"));
    /**
     * Fields are written in order: the position, op as a var-int, then a and b as UTF-8 strings.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ComputerOp> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ComputerOp::pos,
            ByteBufCodecs.VAR_INT, ComputerOp::op,
            ByteBufCodecs.STRING_UTF8, ComputerOp::a,
            ByteBufCodecs.STRING_UTF8, ComputerOp::b,
            ComputerOp::new);

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }

    /**
     * Trims the name, strips every character other than letters, digits, dot, underscore, space
     * and hyphen, then cuts it to 24 characters. For example, " my/file?.txt" becomes
     * "myfile.txt".
     */
    static String cleanName(String n) {
        n = n.trim().replaceAll("[^A-Za-z0-9._ -]", "");
        if (n.length() > 24) n = n.substring(0, 24);
        return n;
    }

    public static void handle(ComputerOp payload, IPayloadContext ctx) {
        // The level and block entity are read only inside the queued work.
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            Level level = player.level();
            // This is a squared distance, so 64 means within 8 blocks.
            if (player.blockPosition().distSqr(payload.pos()) > 64) return;
            // A case that is switched off or cannot boot ignores every operation.
            if (!(level.getBlockEntity(payload.pos()) instanceof CaseBlockEntity be) || !be.running()) return;

            // network ops go to Lan, never the disk
            if (payload.op() >= NET_LIST) {
                // Lan receives the raw payload, the case and the server player.
                if (player instanceof ServerPlayer sp) Lan.handle(payload, be, sp);
                return;
            }

            // Every disk and drive op keys on the cleaned name, and a name that cleans to empty is
            // dropped.
            var name = cleanName(payload.a());
            if (name.isEmpty()) return;

            switch (payload.op()) {
                case SAVE -> {
                    // Limits are checked in order: 30,000 characters per file, then disk capacity,
                    // then 40 files.
                    if (payload.b().length() > 30_000) { fail(player, "File too large"); return; }
                    String old = be.files.get(name);
                    // Net change in used(): replacing 100 characters under the 5-character name
                    // "notes" with 150 gives 155 - 105 = 50, while a new file adds the full 155.
                    int delta = payload.b().length() + name.length() - (old == null ? 0 : old.length() + name.length());
                    if (be.used() + delta > be.capacity()) { fail(player, "Disk full (" + be.used() + "/" + be.capacity() + ")"); return; }
                    // Overwriting an existing name does not add to the file count, so it still
                    // passes at 40 files.
                    if (old == null && be.files.size() >= 40) { fail(player, "Too many files"); return; }
                    be.files.put(name, payload.b());
                }
                case DELETE -> be.files.remove(name);
                case TO_DRIVE, EXPORT_DRIVE -> {
                    if (!be.hasDrive) { fail(player, "No flash drive inserted"); return; }
                    // TO_DRIVE copies the disk file, while EXPORT_DRIVE writes b directly. A
                    // missing disk file returns without a message.
                    String content = payload.op() == TO_DRIVE ? be.files.get(name) : payload.b();
                    if (content == null) return;
                    // exported drive files must be valid .dcprint
                    if (payload.op() == EXPORT_DRIVE && !Dcprint.valid(content)) {
                        fail(player, "Not a valid .dcprint"); return; }
                    String old = be.drive.get(name);
                    int delta = content.length() + name.length() - (old == null ? 0 : old.length() + name.length());
                    // Uses the same delta as SAVE, checked against the drive's fixed 20,000 limit.
                    if (be.driveUsed() + delta > 20_000) { fail(player, "Flash drive full"); return; }
                    if (old == null && be.drive.size() >= 12) { fail(player, "Flash drive holds 12 files"); return; }
                    be.drive.put(name, content);
                }
                case FROM_DRIVE -> {
                    // Missing drive files are ignored, and the drive keeps its copy after it is
                    // written to disk.
                    String content = be.drive.get(name);
                    if (content == null) return;
                    String old = be.files.get(name);
                    int delta = content.length() + name.length() - (old == null ? 0 : old.length() + name.length());
                    if (be.used() + delta > be.capacity()) { fail(player, "Disk full"); return; }
                    be.files.put(name, content);
                }
                case DRIVE_DELETE -> be.drive.remove(name);
                // Unknown codes return before sync(), so they change nothing.
                default -> { return; }
            }
            // Reached only after a successful change.
            be.sync();
        });
    }

    /**
     * Shows the same overlay text as the block's msg().
     */
    static void fail(Player p, String s) { p.sendOverlayMessage(Component.literal(s)); }
}
