/*
 * Draws a small simulated desktop for the computer case block at `pos` and turns clicks and keys
 * into `ComputerOp` packets for the server. Each frame `extractRenderState` looks up the case
 * block entity and shows "No signal", or a boot bar until 50 ticks have passed. After that it
 * draws wallpaper, icons, the taskbar and the active app window. Each app has a render method and
 * a matching branch in `clickApp`, and the two must use identical coordinates. Open apps, the
 * focused field, the note, the voxel model and the calculator live only in this screen. Files,
 * drive contents and RAM are read from the block entity, and chat, machine lists and fetched pages
 * arrive through `netReply`.
 */
package net.midemex.computers.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.midemex.computers.CaseBlockEntity;
import net.midemex.computers.ComputerOp;
import net.midemex.computers.Dcprint;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Dream OS: desktop, app windows, files, notes, browser, modeler, chat, calculator, settings.
 *  Interactions go to the server as a ComputerOp. */
public class ComputerScreen extends Screen {
    /**
     * Size in pixels of the desktop area, which is re-centred on the window every frame through
     * `x0` and `y0`.
     */
    static final int W = 340, H = 200;
    final BlockPos pos;
    /**
     * `ticks` drives the blinking cursor, spinner and RAM asterisk. `bootTicks` stops at 50, and
     * below that value the desktop is replaced by the boot screen and clicks are ignored.
     */
    int ticks, bootTicks;

    // OS state
    final List<String> open = new ArrayList<>();
    /**
     * Name of the app whose window is drawn and receives clicks, or null when none. It is set only
     * from entries of `open`, or just after `openApp` adds one.
     */
    String active = null;
    /**
     * Typed characters go only to the field chosen here, and `clickApp` resets it to 0 before
     * hit-testing, so clicking anywhere else unfocuses.
     */
    int focus;                       // 0 none, 1 note body, 2 note name, 3 URL bar, 4 model name, 5 chat input, 6 pc name
    StringBuilder noteText = new StringBuilder();
    String noteName = "note.txt";
    /**
     * `url` is the page being shown, while `urlEdit` is the text in the address bar; `navigate`
     * copies one into the other.
     */
    String url = "dream://home", urlEdit = "dream://home";
    /**
     * Edge length of the model, 8 or 16. `voxels` holds size cubed chars, where '0' is empty and
     * '1' to '8' are palette indexes.
     */
    int size = 8;
    /**
     * 512 is 8 × 8 × 8, matching the initial size; `setSize` replaces the array whenever the size
     * changes.
     */
    char[] voxels = new char[512];
    /**
     * `layer` is the slice shown in the grid, from 0 to size-1. `color` is the palette index
     * written by `paint`.
     */
    int layer, color = 1;
    String modelName = "model1";
    /**
     * Requested first row of the file list; both render and click clamp it so six rows stay filled
     * when possible.
     */
    int fileScroll;
    /**
     * The toast is drawn while `toastTicks` is positive; `say` sets it to 80 and `tick` counts it
     * down.
     */
    String toast = ""; int toastTicks;

    /**
     * Plain RGB entries; alpha is OR-ed in when drawing. The palette buttons start at index 1
     * because the char '0' marks an empty voxel.
     */
    static final int[] PAL = {0xFFFFFF, 0xE03030, 0xF0A020, 0xF0E030, 0x40C040, 0x30C0C0, 0x3060E0, 0xA040E0, 0x303030};
    /**
     * The order here fixes icon positions and the matching `ICON_COL` entry, and the names double
     * as the keys in the app switches.
     */
    static final String[] APPS = {"Files", "Notes", "Browser", "Modeler", "Chat", "Calc", "Settings"};
    static final int[] ICON_COL = {0xFFF0C040, 0xFFE8E8E8, 0xFF40A0F0, 0xFF60D060, 0xFFE070C0, 0xFFA0A0A0, 0xFF909090};

    // cached network state (refreshed when requested)
    List<String> chat = new ArrayList<>();
    /**
     * Chat text being typed, sent by `sendChat` and capped at 80 chars by `charTyped`.
     */
    String chatInput = "";
    /**
     * `machines` holds raw lines of the form "name|file,file" from reply kind 0. `netPage` and
     * `netPageTitle` come from kind 2 and are cleared by `navigate` so "Loading..." shows until
     * the reply arrives.
     */
    String machines = "", netPage = "", netPageTitle = "";
    /**
     * Editable PC name, seeded from the block entity each time Settings is opened.
     */
    String pcNameEdit = "";
    /**
     * Ticks since the last chat log request; `tick` re-requests the log at 40 while Chat is
     * active.
     */
    int chatPoll;

    // calculator
    String calcDisp = "0"; double calcAcc; char calcOp = 0; boolean calcFresh = true;

    /**
     * Voxels are filled with '0' so a fresh model counts as empty; the array's default char is not
     * '0' and would read as painted.
     */
    public ComputerScreen(BlockPos pos) {
        super(Component.literal("Dream OS"));
        this.pos = pos;
        Arrays.fill(voxels, '0');
    }

    /**
     * Looks the block entity up again on every call. It returns null when there is no level or the
     * block at `pos` is not a case, so every caller checks for null.
     */
    CaseBlockEntity be() {
        var lvl = Minecraft.getInstance().level;
        return lvl != null && lvl.getBlockEntity(pos) instanceof CaseBlockEntity c ? c : null;
    }

    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override public boolean isPauseScreen() { return false; }

    /**
     * Clears the bridge reference only if it still points to this screen, so a newer screen stored
     * there stays registered.
     */
    @Override public void removed() {
        if (ClientBridge.current == this) ClientBridge.current = null;
        super.removed();
    }

    @Override public void tick() {
        ticks++;
        // Chat is polled only while Chat is the active window, and the counter restarts after each
        // request.
        if ("Chat".equals(active) && ++chatPoll >= 40) { chatPoll = 0; send(ComputerOp.CHAT_LOG, "", ""); }
        if (bootTicks < 50) bootTicks++;
        if (toastTicks > 0) toastTicks--;
    }

    /**
     * Every operation carries the case position, an op id and two string arguments; ops that need
     * fewer pass "".
     */
    void send(int id, String a, String b) {
        ClientPacketDistributor.sendToServer(new ComputerOp(pos, id, a, b));
    }

    void say(String s) { toast = s; toastTicks = 80; }

    /**
     * One app per 4 GB with a floor of one, so 8 GB allows 2 apps and 2 GB still allows 1.
     */
    int maxApps(CaseBlockEntity be) { return Math.max(1, be.ramGb() / 4); }

    /**
     * An app that is already open only gains focus, skipping the RAM checks. A new app must pass
     * the Modeler's 8 GB rule and the app limit before it is added and made active.
     */
    void openApp(String app, CaseBlockEntity be) {
        if (open.contains(app)) { active = app; return; }
        if (app.equals("Modeler") && be.ramGb() < 8) { say("Modeler needs 8 GB RAM"); return; }
        if (open.size() >= maxApps(be)) { say("Out of RAM: close an app (" + be.ramGb() + " GB = " + maxApps(be) + " apps)"); return; }
        open.add(app);
        active = app;
        if (app.equals("Chat")) { send(ComputerOp.CHAT_LOG, "", ""); chatPoll = 0; }
        if (app.equals("Settings")) pcNameEdit = be.name();
        // A 16³ model cannot stay open under 16 GB, so it drops to 8³, which also clears it
        // through `setSize`.
        if (app.equals("Modeler") && be.ramGb() < 16 && size == 16) setSize(8);
    }

    /**
     * When the active window closes, the most recently opened remaining app becomes active, or
     * none if the list is empty.
     */
    void closeApp(String app) {
        open.remove(app);
        if (app.equals(active)) active = open.isEmpty() ? null : open.get(open.size() - 1);
        focus = 0;
    }

    /**
     * Changing size always discards the model: 16 gives 4096 empty cells and the layer returns to
     * 0.
     */
    void setSize(int s) { size = s; voxels = new char[s * s * s]; Arrays.fill(voxels, '0'); layer = 0; }

    void box(GuiGraphicsExtractor g, int x, int y, int w, int h, int fill, int border) {
        g.fill(x, y, x + w, y + h, fill);
        g.outline(x, y, w, h, border);
    }

    /**
     * Hit test with exclusive right and bottom edges, so adjoining buttons never both match.
     */
    boolean hover(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Centres the label, assuming text about 8 px tall, and brightens the fill while the mouse is
     * over the button.
     */
    void btn(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h, String label) {
        boolean hv = hover(mx, my, x, y, w, h);
        box(g, x, y, w, h, hv ? 0xFF4A6FA5 : 0xFF2E4A73, 0xFF9FB8D8);
        g.text(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2 + 1, 0xFFFFFFFF, false);
    }

    // ---- desktop ----

    int x0, y0;

    /**
     * `x0` and `y0` are recomputed here each frame, and the mouse handlers reuse the values from
     * the last drawn frame.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xCC000000);
        x0 = (width - W) / 2;
        y0 = (height - H) / 2;
        var be = be();
        box(g, x0 - 6, y0 - 6, W + 12, H + 12, 0xFF1B1B1F, 0xFF55555C);
        g.fill(x0, y0, x0 + W, y0 + H, 0xFF101826);
        // With no block entity, or one that is not ready, only "No signal" is drawn and the
        // desktop is skipped.
        if (be == null || !be.ready()) {
            g.text(font, "No signal", x0 + 120, y0 + 90, 0xFFFF6060, false);
            return;
        }
        // The boot bar is shown instead of the desktop until `bootTicks` reaches 50.
        if (bootTicks < 50) { renderBoot(g, be); return; }
        // desktop wallpaper
        for (int yy = 0; yy < H - 18; yy += 2) {
            // Gradient in 2 px bands: at yy=0 the colour is 0x101C3C, and at yy=180 it is
            // 0x3D5896. The loop ends 18 px above the bottom, where the taskbar sits.
            g.fill(x0, y0 + yy, x0 + W, y0 + yy + 2,
                    0xFF000000 | (0x10 + yy / 4) << 16 | (0x1C + yy / 3) << 8 | (0x3C + yy / 2));
        }
        // desktop icons
        for (int i = 0; i < APPS.length; i++) {
            // The hover box starts at `iconX`/`iconY` and is 42×36, the same rectangle
            // `mouseClicked` tests to open the app.
            int ix = iconX(i) + 2, iy = iconY(i) + 2;
            boolean hv = hover(mx, my, ix - 2, iy - 2, 42, 36);
            if (hv) g.fill(ix - 2, iy - 2, ix + 40, iy + 34, 0x44FFFFFF);
            int c = ICON_COL[i];
            g.fill(ix + 10, iy, ix + 30, iy + 18, c);
            g.outline(ix + 10, iy, 20, 18, 0xFF000000);
            g.text(font, APPS[i], ix + (38 - font.width(APPS[i])) / 2, iy + 21, 0xFFFFFFFF, false);
        }
        // taskbar
        g.fill(x0, y0 + H - 16, x0 + W, y0 + H, 0xFF202833);
        g.text(font, "Dream OS", x0 + 4, y0 + H - 12, 0xFF8FD0FF, false);
        // Taskbar buttons start 60 px in and step 51 px in `open` order, and `mouseClicked` walks
        // the same positions.
        int tx = x0 + 60;
        for (String app : open) {
            boolean act = app.equals(active);
            box(g, tx, y0 + H - 14, 48, 12, act ? 0xFF4A6FA5 : 0xFF2E3A4A, 0xFF9FB8D8);
            g.text(font, app, tx + 3, y0 + H - 12, 0xFFFFFFFF, false);
            tx += 51;
        }
        // The asterisk toggles every 10 ticks as a heartbeat.
        String ram = be.ramGb() + "GB " + (ticks / 10 % 2 == 0 ? "*" : " ");
        g.text(font, ram, x0 + W - font.width(ram) - 4, y0 + H - 12, 0xFFB0FFB0, false);

        // The app window is drawn after the icons so it covers them, and the toast is drawn last
        // so it stays on top.
        if (active != null) renderApp(g, mx, my, be);
        if (toastTicks > 0) {
            int tw = font.width(toast) + 10;
            box(g, x0 + (W - tw) / 2, y0 + H - 36, tw, 14, 0xEE333333, 0xFFFFFFFF);
            g.text(font, toast, x0 + (W - tw) / 2 + 5, y0 + H - 33, 0xFFFFFFFF, false);
        }
    }

    void renderBoot(GuiGraphicsExtractor g, CaseBlockEntity be) {
        g.centeredText(font, "DREAM OS", x0 + W / 2, y0 + 60, 0xFF8FD0FF);
        int bw = 120, bx = x0 + (W - bw) / 2;
        g.outline(bx, y0 + 90, bw, 8, 0xFFFFFFFF);
        // Bar fill is (116 × bootTicks / 50) px, so 25 ticks fills 58 px.
        g.fill(bx + 2, y0 + 92, bx + 2 + (bw - 4) * bootTicks / 50, y0 + 96, 0xFF60C0FF);
        String[] spin = {"|", "/", "-", "\\"};
        // The spinner advances one frame every 2 ticks.
        g.centeredText(font, "Starting " + spin[ticks / 2 % 4], x0 + W / 2, y0 + 106, 0xFFAAAAAA);
        g.centeredText(font, be.ramGb() + " GB RAM, " + (be.capacity() / 60) + " units disk", x0 + W / 2, y0 + 120, 0xFF667788);
    }

    // ---- app window ----

    int ax() { return x0 + 96; }
    /**
     * The window spans x0+96 to x0+334, right of the icon columns ending at x0+94, and ends at
     * y0+180, above the taskbar at y0+184.
     */
    int ay() { return y0 + 6; }
    int aw() { return 238; }
    int ah() { return 174; }

    /**
     * Draws the frame, title bar and close button, then hands the area from 16 px below the top,
     * 158 px tall, to the app's renderer.
     */
    void renderApp(GuiGraphicsExtractor g, int mx, int my, CaseBlockEntity be) {
        int x = ax(), y = ay(), w = aw(), h = ah();
        box(g, x, y, w, h, 0xFFE8EAEE, 0xFF222222);
        g.fill(x + 1, y + 1, x + w - 1, y + 13, 0xFF2E4A73);
        g.text(font, active, x + 4, y + 3, 0xFFFFFFFF, false);
        btn(g, mx, my, x + w - 14, y + 2, 11, 10, "x");
        int cy = y + 16;
        switch (active) {
            case "Files" -> renderFiles(g, mx, my, be, x, cy, w);
            case "Notes" -> renderNotes(g, mx, my, x, cy, w, h - 16);
            case "Browser" -> renderBrowser(g, mx, my, be, x, cy, w, h - 16);
            case "Modeler" -> renderModeler(g, mx, my, be, x, cy, w, h - 16);
            case "Chat" -> renderChat(g, mx, my, x, cy, w, h - 16);
            case "Calc" -> renderCalc(g, mx, my, x, cy, w);
            case "Settings" -> renderSettings(g, mx, my, be, x, cy, w);
        }
    }

    /**
     * Copies the keys in the map's iteration order; render and click both call this, so row
     * indexes agree while the map is unchanged.
     */
    List<String> keys(Map<String, String> m) { return new ArrayList<>(m.keySet()); }

    void renderFiles(GuiGraphicsExtractor g, int mx, int my, CaseBlockEntity be, int x, int y, int w) {
        g.text(font, "Disk: " + be.used() + " / " + be.capacity(), x + 4, y, 0xFF000000, false);
        // Usage bar width, e.g. 30 used of 120 gives 230 × 30 / 120 = 57 px. The `max` avoids
        // dividing by zero, and the `min` caps overfill.
        int pct = Math.min(w - 8, (w - 8) * be.used() / Math.max(1, be.capacity()));
        g.fill(x + 4, y + 10, x + w - 4, y + 14, 0xFFBBBBBB);
        g.fill(x + 4, y + 10, x + 4 + pct, y + 14, 0xFF40A040);
        List<String> ks = keys(be.files);
        for (int i = 0; i < Math.min(6, ks.size()); i++) {
            int ry = y + 18 + i * 14;
            // Start index is `fileScroll` capped at size-6 and floored at 0; with 10 files and
            // `fileScroll` 7, rows show entries 4 to 9.
            String n = ks.get(i + Math.min(fileScroll, Math.max(0, ks.size() - 6)));
            g.text(font, n, x + 4, ry + 2, 0xFF000000, false);
            btn(g, mx, my, x + w - 92, ry, 26, 12, "Open");
            btn(g, mx, my, x + w - 64, ry, 26, 12, "Del");
            // Without a drive the label becomes "-", and `clickApp` then ignores the button.
            btn(g, mx, my, x + w - 36, ry, 32, 12, be.hasDrive ? ">USB" : "-");
        }
        if (ks.isEmpty()) g.text(font, "(no files - save one from Notes or Modeler)", x + 4, y + 20, 0xFF666666, false);
        // The drive section always sits below room for six rows (6 × 14 = 84) whether or not they
        // are shown.
        int dy = y + 18 + 84 + 2;
        g.text(font, be.hasDrive ? "USB drive (" + be.drive.size() + " files):" : "USB drive: none (use a flash drive on the case)", x + 4, dy, 0xFF225599, false);
        if (be.hasDrive) {
            List<String> ds = keys(be.drive);
            // Only the first three drive files are listed, and the list has no scrolling.
            for (int i = 0; i < Math.min(3, ds.size()); i++) {
                int ry = dy + 10 + i * 12;
                g.text(font, ds.get(i), x + 4, ry + 2, 0xFF000000, false);
                btn(g, mx, my, x + w - 70, ry, 30, 11, "<Copy");
                // The second button sends `DRIVE_DELETE` for that drive file.
                btn(g, mx, my, x + w - 38, ry, 34, 11, "Eject?");
            }
        }
    }

    /**
     * Shows only the last lines that fit, 13 with the normal 158 px height, and clips each line to
     * the box width without wrapping.
     */
    void renderNotes(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h) {
        g.text(font, "Name:", x + 4, y + 2, 0xFF000000, false);
        box(g, x + 32, y, 110, 11, 0xFFFFFFFF, focus == 2 ? 0xFF2060C0 : 0xFF777777);
        g.text(font, noteName + (focus == 2 && ticks / 10 % 2 == 0 ? "_" : ""), x + 35, y + 2, 0xFF000000, false);
        btn(g, mx, my, x + w - 70, y, 32, 11, "Save");
        btn(g, mx, my, x + w - 36, y, 32, 11, "New");
        box(g, x + 4, y + 15, w - 8, h - 20, 0xFFFFFFFF, focus == 1 ? 0xFF2060C0 : 0xFF777777);
        // The cursor is appended before splitting, so it lands at the end of the last line. The -1
        // limit keeps a trailing empty line, so the cursor shows after a final newline.
        String[] lines = (noteText + (focus == 1 && ticks / 10 % 2 == 0 ? "_" : "")).split("\n", -1);
        int max = (h - 24) / 10;
        int i = Math.max(0, lines.length - max);
        for (int r = 0; i < lines.length; i++, r++)
            g.text(font, font.plainSubstrByWidth(lines[i], w - 14), x + 7, y + 18 + r * 10, 0xFF111111, false);
    }

    void renderBrowser(GuiGraphicsExtractor g, int mx, int my, CaseBlockEntity be, int x, int y, int w, int h) {
        btn(g, mx, my, x + 4, y, 14, 11, "H");
        box(g, x + 20, y, w - 44, 11, 0xFFFFFFFF, focus == 3 ? 0xFF2060C0 : 0xFF777777);
        g.text(font, font.plainSubstrByWidth(urlEdit + (focus == 3 && ticks / 10 % 2 == 0 ? "_" : ""), w - 50), x + 23, y + 2, 0xFF000000, false);
        btn(g, mx, my, x + w - 22, y, 18, 11, "Go");
        int py = y + 16;
        List<String> lines = page(be);
        for (int i = 0; i < Math.min(lines.size(), (h - 20) / 10); i++) {
            String ln = lines.get(i);
            boolean link = ln.startsWith("@");
            if (link) ln = ln.contains("|") ? ln.substring(ln.indexOf('|') + 1) : ln.substring(1);
            g.text(font, font.plainSubstrByWidth(ln, w - 10), x + 6, py + i * 10,
                    link ? 0xFF0050D0 : (ln.startsWith("#") ? 0xFF1040A0 : 0xFF111111), false);
        }
    }

    /**
     * Rebuilds the page from the lowercased URL on every call. Local pages read the block entity,
     * while network pages read the cached replies.
     */
    List<String> page(CaseBlockEntity be) {
        List<String> l = new ArrayList<>();
        String u = url.toLowerCase();
        if (u.equals("dream://home")) {
            l.add("# Welcome to Dream Browser");
            l.add("Pages live in this computer's local storage.");
            l.add("Try: dream://files  dream://drive  dream://system  dream://notes/< file>");
            l.add("@dream://net|Open the network (needs a Network Card and a Router)");
        } else if (u.equals("dream://files")) {
            l.add("# Local files (" + be.files.size() + ")");
            for (var e : be.files.entrySet()) l.add(e.getKey() + "  " + e.getValue().length() + " chars");
        } else if (u.equals("dream://drive")) {
            l.add(be.hasDrive ? "# USB drive" : "# No USB drive inserted");
            for (var e : be.drive.entrySet()) l.add(e.getKey() + "  " + e.getValue().length() + " chars");
        } else if (u.equals("dream://system")) {
            l.add("# System");
            l.add("RAM: " + be.ramGb() + " GB (" + maxApps(be) + " apps at once)");
            l.add("Disk: " + be.used() + " / " + be.capacity());
            l.add("Network card: " + (be.hasNic() ? "installed" : "none") + ", power supply: " + (be.hasPsu() ? "installed (needs FE)" : "none (runs free)"));
        } else if (u.equals("dream://net")) {
            l.add("# Network (shared files start with pub-)");
            if (machines.isEmpty()) l.add("Loading... or no router/network card in range.");
            for (String line : machines.split("\n")) {
                if (line.isBlank()) continue;
                String[] pr = line.split("\\|", -1);
                String pc = pr[0].replace(" (this PC)", "");
                l.add(pr[0]);
                if (pr.length > 1 && !pr[1].isEmpty())
                    for (String f : pr[1].split(","))
                        l.add("@dream://net/" + pc + "/" + f + "|   " + f);
            }
        } else if (u.startsWith("dream://net/")) {
            l.add("# " + (netPageTitle.isEmpty() ? url : netPageTitle));
            if (netPage.isEmpty()) l.add("Loading...");
            else for (String s : netPage.split("\n")) l.add(s);
        } else if (u.startsWith("dream://notes/")) {
            String n = url.substring(14);
            String t = be.files.get(n);
            if (t == null) l.add("# 404 - no such file: " + n);
            else {
                l.add("# " + n);
                for (String s : t.split("\n")) l.add(s);
            }
        } else l.add("# 404 - page not found in local storage");
        return l;
    }

    /**
     * Cell size keeps the grid compact: 8 × 12 = 96 px or 16 × 7 = 112 px.
     */
    int cell() { return size == 8 ? 12 : 7; }
    int gx() { return ax() + 6; }       // voxel grid left
    /**
     * Grid top; both the renderer and `paint` add another 8 px below this.
     */
    int gy() { return ay() + 32; }

    void renderModeler(GuiGraphicsExtractor g, int mx, int my, CaseBlockEntity be, int x, int y, int w, int h) {
        g.text(font, "Name:", x + 4, y + 2, 0xFF000000, false);
        box(g, x + 32, y, 70, 11, 0xFFFFFFFF, focus == 4 ? 0xFF2060C0 : 0xFF777777);
        g.text(font, modelName + (focus == 4 && ticks / 10 % 2 == 0 ? "_" : ""), x + 35, y + 2, 0xFF000000, false);
        btn(g, mx, my, x + 106, y, 26, 11, "Save");
        btn(g, mx, my, x + 134, y, 30, 11, be.hasDrive ? "USB" : "-USB");
        btn(g, mx, my, x + 166, y, 26, 11, size + "^3");
        g.text(font, "Layer " + (layer + 1) + "/" + size, x + 4, y + 14, 0xFF000000, false);
        btn(g, mx, my, x + 56, y + 13, 11, 11, "-");
        btn(g, mx, my, x + 69, y + 13, 11, 11, "+");
        // voxel grid (top-down ortho of current layer)
        int c = cell(), gx = gx(), gy = gy() + 8;
        g.fill(gx - 1, gy - 1, gx + size * c + 1, gy + size * c + 1, 0xFF444444);
        for (int j = 0; j < size; j++) for (int i = 0; i < size; i++) {
            char v = voxels[idx(i, j, layer)];
            // Empty cells get a two-tone checkerboard by the parity of i+j, and filled cells take
            // the palette colour of their digit.
            int col = v == '0' ? ((i + j & 1) == 0 ? 0xFFDDDDDD : 0xFFCCCCCC) : 0xFF000000 | PAL[Character.digit(v, 10) % PAL.length];
            // An empty cell whose cell one layer down is filled is tinted blue as a stacking
            // guide.
            if (v == '0' && layer > 0 && voxels[idx(i, j, layer - 1)] != '0') col = 0xFFB8C8E0;
            g.fill(gx + i * c, gy + j * c, gx + (i + 1) * c, gy + (j + 1) * c, col);
        }
        // palette
        int px = gx + size * c + 10;
        g.text(font, "Colors", px, gy - 8, 0xFF000000, false);
        // Eight swatches in rows of four for indexes 1 to 8, with the selected colour outlined in
        // red.
        for (int i = 1; i < PAL.length; i++) {
            int cx = px + (i - 1) % 4 * 14, cyy = gy + (i - 1) / 4 * 14;
            g.fill(cx, cyy, cx + 12, cyy + 12, 0xFF000000 | PAL[i]);
            g.outline(cx, cyy, 12, 12, i == color ? 0xFFFF0000 : 0xFF000000);
        }
        int cnt = 0;
        // Counts filled voxels over the whole model each frame, not just the current layer.
        for (char ch : voxels) if (ch != '0') cnt++;
        g.text(font, "Blocks: " + cnt, px, gy + 34, 0xFF000000, false);
        g.text(font, "LMB paint, RMB erase", px, gy + 46, 0xFF555555, false);
        g.text(font, "Save + USB for printers", px, gy + 56, 0xFF555555, false);
    }

    /**
     * x varies fastest, then y, then layer; at size 8, (3,2,1) maps to 3 + 8 × (2 + 8 × 1) = 83.
     */
    int idx(int i, int j, int k) { return i + size * (j + size * k); }

    // ---- input ----

    @Override public boolean mouseClicked(MouseButtonEvent ev, boolean dbl) {
        // Clicks are ignored while there is no signal or during boot. Otherwise the order is
        // taskbar, then the active window, then icons, and every click is consumed.
        int mx = (int) ev.x(), my = (int) ev.y();
        var be = be();
        if (be == null || !be.ready() || bootTicks < 50) return super.mouseClicked(ev, dbl);
        // taskbar windows
        int tx = x0 + 60;
        // Walks a copy of `open` using the same x stepping as the taskbar renderer.
        for (String app : new ArrayList<>(open)) {
            if (hover(mx, my, tx, y0 + H - 14, 48, 12)) { active = app; focus = 0; return true; }
            tx += 51;
        }
        // Clicks inside the window never reach the icons drawn underneath it.
        if (active != null && hover(mx, my, ax(), ay(), aw(), ah())) {
            clickApp(mx, my, ev.button(), be);
            return true;
        }
        for (int i = 0; i < APPS.length; i++) {
            if (hover(mx, my, iconX(i), iconY(i), 42, 36)) { openApp(APPS[i], be); return true; }
        }
        return true;
    }

    @Override public boolean mouseDragged(MouseButtonEvent ev, double dx, double dy) {
        var be = be();
        if (active != null && active.equals("Modeler") && be != null) {
            // Dragging paints continuously; `paint` itself rejects points outside the grid.
            paint((int) ev.x(), (int) ev.y(), ev.button());
            return true;
        }
        return super.mouseDragged(ev, dx, dy);
    }

    @Override public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        var be = be();
        // The wheel over the Files app moves its list one row a notch, down to the last six files.
        if (be == null || !"Files".equals(active) || !hover((int) mx, (int) my, ax(), ay(), aw(), ah())) return super.mouseScrolled(mx, my, sx, sy);
        // Positive `sy` lowers the offset by one. The upper clamp size-6 is applied before the
        // floor of 0, so lists of six or fewer files stay at 0.
        fileScroll = Math.max(0, Math.min(be.files.size() - 6, fileScroll - (int) Math.signum(sy)));
        return true;
    }

    /**
     * Mouse button 1 erases and any other button paints with the current colour, written as a
     * digit char '1' to '8'.
     */
    void paint(int mx, int my, int btn) {
        int c = cell(), gx = gx(), gy = gy() + 8;
        if (!hover(mx, my, gx, gy, size * c, size * c)) return;
        // Cell from the pixel offset, e.g. 40 px right of the grid with 12 px cells gives i = 3.
        int i = (mx - gx) / c, j = (my - gy) / c;
        voxels[idx(i, j, layer)] = btn == 1 ? '0' : Character.forDigit(color, 10);
    }

    /**
     * Labels in row-major order; button i sits at column i%4 and row i/4 in both `renderCalc` and
     * `clickCalc`.
     */
    static final String[] CALC = {"7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-", "0", "C", "=", "+"};

    /**
     * Icons fill columns of four: i = 0 to 3 sit in the first column, so i = 5 lands at x0+52,
     * y0+50.
     */
    int iconX(int i) { return x0 + 8 + (i / 4) * 44; }
    int iconY(int i) { return y0 + 10 + (i % 4) * 40; }

    /**
     * The close button is tested first. Focus is cleared before dispatch so only a click on a
     * field refocuses it.
     */
    void clickApp(int mx, int my, int button, CaseBlockEntity be) {
        int x = ax(), y = ay(), w = aw();
        if (hover(mx, my, x + w - 14, y + 2, 11, 10)) { closeApp(active); return; }
        int cy = y + 16;
        focus = 0;
        switch (active) {
            case "Files" -> {
                List<String> ks = keys(be.files);
                for (int i = 0; i < Math.min(6, ks.size()); i++) {
                    int ry = cy + 18 + i * 14;
                    // Same start-index formula as `renderFiles`, so the clicked row names the file
                    // that was drawn there.
                    String n = ks.get(i + Math.min(fileScroll, Math.max(0, ks.size() - 6)));
                    if (hover(mx, my, x + w - 92, ry, 26, 12)) { openFile(n, be); return; }
                    if (hover(mx, my, x + w - 64, ry, 26, 12)) { send(ComputerOp.DELETE, n, ""); return; }
                    if (hover(mx, my, x + w - 36, ry, 32, 12)) {
                        if (be.hasDrive) { send(ComputerOp.TO_DRIVE, n, ""); say("Copying to USB"); }
                        return;
                    }
                }
                if (be.hasDrive) {
                    List<String> ds = keys(be.drive);
                    int dy = cy + 18 + 84 + 2;
                    for (int i = 0; i < Math.min(3, ds.size()); i++) {
                        int ry = dy + 10 + i * 12;
                        if (hover(mx, my, x + w - 70, ry, 30, 11)) { send(ComputerOp.FROM_DRIVE, ds.get(i), ""); return; }
                        if (hover(mx, my, x + w - 38, ry, 34, 11)) { send(ComputerOp.DRIVE_DELETE, ds.get(i), ""); return; }
                    }
                }
            }
            case "Notes" -> {
                // The body's hit area is a fixed 100 px tall, starting just below the name row.
                if (hover(mx, my, x + 32, cy, 110, 11)) focus = 2;
                else if (hover(mx, my, x + w - 70, cy, 32, 11)) { send(ComputerOp.SAVE, noteName, noteText.toString()); say("Saved " + noteName); }
                else if (hover(mx, my, x + w - 36, cy, 32, 11)) { noteText.setLength(0); noteName = "note.txt"; }
                else if (hover(mx, my, x + 4, cy + 15, w - 8, 100)) focus = 1;
            }
            case "Browser" -> {
                if (hover(mx, my, x + 4, cy, 14, 11)) navigate("dream://home");
                else if (hover(mx, my, x + 20, cy, w - 44, 11)) focus = 3;
                else if (hover(mx, my, x + w - 22, cy, 18, 11)) navigate(urlEdit.trim());
                else {
                    // Row under the cursor, using the same 16-pixel offset and 10-pixel line
                    // height as renderBrowser, and bounded like it by the visible row count.
                    int line = (my - (cy + 16)) / 10;
                    List<String> pl = page(be);
                    if (line >= 0 && line < Math.min(pl.size(), (ah() - 16 - 20) / 10) && pl.get(line).startsWith("@"))
                        navigate(pl.get(line).substring(1).split("\\|")[0]);
                }
            }
            case "Chat" -> {
                // These rectangles sit 112 px below the content top, matching the input box and
                // buttons in `renderChat`.
                if (hover(mx, my, x + 4, cy + 112, w - 70, 12)) focus = 5;
                else if (hover(mx, my, x + w - 62, cy + 112, 28, 12)) sendChat();
                else if (hover(mx, my, x + w - 32, cy + 112, 28, 12)) send(ComputerOp.CHAT_LOG, "", "");
            }
            case "Calc" -> clickCalc(mx, my, x, cy);
            case "Settings" -> {
                if (hover(mx, my, x + 40, cy, 110, 11)) focus = 6;
                else if (hover(mx, my, x + 154, cy, 40, 11)) send(ComputerOp.RENAME, pcNameEdit, "");
            }
            case "Modeler" -> {
                if (hover(mx, my, x + 32, cy, 70, 11)) focus = 4;
                else if (hover(mx, my, x + 106, cy, 26, 11)) { send(ComputerOp.SAVE, modelName + ".dcprint", serialize()); say("Saved " + modelName + ".dcprint"); }
                else if (hover(mx, my, x + 134, cy, 30, 11)) { if (!be.hasDrive) say("Insert a flash drive into the case"); else { send(ComputerOp.EXPORT_DRIVE, modelName + ".dcprint", serialize()); say("Exported to USB"); } }
                else if (hover(mx, my, x + 166, cy, 26, 11)) { if (size == 8) { if (be.ramGb() >= 16) setSize(16); else say("16^3 needs 16 GB RAM"); } else setSize(8); }
                else if (hover(mx, my, x + 56, cy + 13, 11, 11)) layer = Math.max(0, layer - 1);
                else if (hover(mx, my, x + 69, cy + 13, 11, 11)) layer = Math.min(size - 1, layer + 1);
                else {
                    // A swatch click sets the colour and still falls through to `paint`, which
                    // does nothing because the swatches lie outside the grid.
                    int c = cell(), gx = gx(), gy = gy() + 8;
                    int px = gx + size * c + 10;
                    for (int i = 1; i < PAL.length; i++)
                        if (hover(mx, my, px + (i - 1) % 4 * 14, gy + (i - 1) / 4 * 14, 12, 12)) color = i;
                    paint(mx, my, button);
                }
            }
            default -> {}
        }
    }

    void navigate(String u) {
        urlEdit = u; url = u; netPage = ""; netPageTitle = "";
        String l = u.toLowerCase();
        if (l.equals("dream://net")) send(ComputerOp.NET_LIST, "", "");
        else if (l.startsWith("dream://net/")) {
            String[] p = u.substring(12).split("/", 2);
            if (p.length == 2) send(ComputerOp.FETCH, p[0], p[1]);
            else send(ComputerOp.NET_LIST, "", "");
        }
    }

    // ---- network replies ----

    // kind: 0 machine list, 1 chat log, 2 fetched page (title line + body), 3 info message
    public void netReply(int kind, String text) {
        // A chat reply replaces the whole list and drops blank lines. A page reply without a
        // newline sets only the title, and an empty body becomes "(empty file)" so "Loading..." no
        // longer shows.
        switch (kind) {
            case 0 -> machines = text;
            case 1 -> { chat.clear(); for (String s : text.split("\n")) if (!s.isBlank()) chat.add(s); }
            case 2 -> {
                int nl = text.indexOf('\n');
                netPageTitle = nl < 0 ? text : text.substring(0, nl);
                netPage = nl < 0 ? "" : text.substring(nl + 1);
                if (netPage.isEmpty()) netPage = "(empty file)";
            }
            case 3 -> say(text);
            default -> {}
        }
    }

    /**
     * Blank input is not sent. The field clears at once, and the message shows after the next poll
     * or a Sync click.
     */
    void sendChat() {
        if (chatInput.isBlank()) return;
        send(ComputerOp.CHAT_SEND, chatInput, "");
        chatInput = "";
    }

    // ---- chat ----

    void renderChat(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h) {
        // Shows the last ten messages; with 25 messages, rows show entries 15 to 24.
        box(g, x + 4, y, w - 8, 108, 0xFFFFFFFF, 0xFF777777);
        int first = Math.max(0, chat.size() - 10);
        if (chat.isEmpty()) g.text(font, "No messages yet (needs a Network Card and a Router).", x + 7, y + 4, 0xFF777777, false);
        for (int i = first, r = 0; i < chat.size(); i++, r++)
            g.text(font, font.plainSubstrByWidth(chat.get(i), w - 14), x + 7, y + 3 + r * 10, 0xFF111111, false);
        box(g, x + 4, y + 112, w - 70, 12, 0xFFFFFFFF, focus == 5 ? 0xFF2060C0 : 0xFF777777);
        g.text(font, font.plainSubstrByWidth(chatInput + (focus == 5 && ticks / 10 % 2 == 0 ? "_" : ""), w - 76), x + 7, y + 114, 0xFF000000, false);
        btn(g, mx, my, x + w - 62, y + 112, 28, 12, "Send");
        btn(g, mx, my, x + w - 32, y + 112, 28, 12, "Sync");
    }

    // ---- calculator ----

    void renderCalc(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w) {
        box(g, x + 20, y, 120, 16, 0xFF1B2A1B, 0xFF000000);
        // The display is clipped to 112 px inside the 120 px box.
        g.text(font, font.plainSubstrByWidth(calcDisp, 112), x + 24, y + 4, 0xFF60FF60, false);
        for (int i = 0; i < 16; i++) {
            int cx = x + 20 + i % 4 * 30, cyy = y + 22 + i / 4 * 20;
            btn(g, mx, my, cx, cyy, 28, 18, CALC[i]);
        }
    }

    /**
     * Uses the same grid formula as `renderCalc`, so each hit matches the label drawn there.
     */
    void clickCalc(int mx, int my, int x, int y) {
        for (int i = 0; i < 16; i++) {
            int cx = x + 20 + i % 4 * 30, cyy = y + 22 + i / 4 * 20;
            if (hover(mx, my, cx, cyy, 28, 18)) { calcKey(CALC[i].charAt(0)); return; }
        }
    }

    /**
     * Evaluates strictly left to right with no precedence: 2 + 3 * 4 = stores 2 on '+', computes 5
     * on '*', then 20 on '='. A digit replaces the display after an operator or a "0", and
     * otherwise appends up to 14 chars.
     */
    void calcKey(char c) {
        if (Character.isDigit(c)) {
            calcDisp = calcFresh || calcDisp.equals("0") ? String.valueOf(c)
                    : (calcDisp.length() < 14 ? calcDisp + c : calcDisp);
            calcFresh = false;
            return;
        }
        if (c == 'C') { calcDisp = "0"; calcAcc = 0; calcOp = 0; calcFresh = true; return; }
        double cur;
        // A display that does not parse, such as "Error", counts as 0.
        try { cur = Double.parseDouble(calcDisp); } catch (NumberFormatException e) { cur = 0; }
        if (calcOp != 0) {
            cur = switch (calcOp) {
                case '+' -> calcAcc + cur;
                case '-' -> calcAcc - cur;
                case '*' -> calcAcc * cur;
                // This branch handles '/', and dividing by zero yields NaN so the display shows
                // "Error".
                default -> cur == 0 ? Double.NaN : calcAcc / cur;
            };
        }
        // Whole results below 1e12 print without decimals, so 20.0 shows "20". Others print six
        // places with trailing zeros trimmed, so 1/8 gives "0.125000", shown as "0.125".
        // `Locale.ROOT` keeps '.' as the separator.
        calcDisp = Double.isNaN(cur) ? "Error"
                : (cur == Math.rint(cur) && Math.abs(cur) < 1e12 ? String.valueOf((long) cur)
                    : String.format(Locale.ROOT, "%.6f", cur).replaceAll("\\.?0+$", ""));
        calcAcc = cur;
        // The key just pressed becomes the pending operator; '=' leaves none, so the next operator
        // starts from this result.
        calcOp = c == '=' ? 0 : c;
        calcFresh = true;
        // After an error the accumulator and operator reset, so the next calculation starts clean.
        if (calcDisp.equals("Error")) { calcAcc = 0; calcOp = 0; }
    }

    // ---- settings ----

    void renderSettings(GuiGraphicsExtractor g, int mx, int my, CaseBlockEntity be, int x, int y, int w) {
        g.text(font, "PC name:", x + 4, y + 2, 0xFF000000, false);
        box(g, x + 40, y, 110, 11, 0xFFFFFFFF, focus == 6 ? 0xFF2060C0 : 0xFF777777);
        g.text(font, pcNameEdit + (focus == 6 && ticks / 10 % 2 == 0 ? "_" : ""), x + 43, y + 2, 0xFF000000, false);
        btn(g, mx, my, x + 154, y, 40, 11, "Rename");
        // Read-only status lines drawn from the block entity below the rename field.
        String[] lines = {
                "RAM: " + be.ramGb() + " GB (" + maxApps(be) + " apps at once)",
                "Disk: " + be.used() + " / " + be.capacity(),
                "Power supply: " + (be.hasPsu() ? "installed, uses 4 FE/tick" : "none, runs without FE"),
                "Network card: " + (be.hasNic() ? "yes (router within 12 blocks)" : "no"),
                "Shared files: name them pub-<name>",
                "USB: " + (be.hasDrive ? be.drive.size() + " files" : "none")
        };
        for (int i = 0; i < lines.length; i++)
            g.text(font, lines[i], x + 4, y + 20 + i * 11, 0xFF222222, false);
    }

    // ---- shared ----

    String serialize() {
        // The local player's name is used as the author, falling back to "player". The model is
        // written with `Dcprint`'s palette, not this screen's `PAL`.
        String name = Minecraft.getInstance().player != null ? Minecraft.getInstance().player.getName().getString() : "player";
        return Dcprint.write(modelName, name, size, Dcprint.PALETTE, voxels);
    }

    /**
     * ".dcprint" files open in the Modeler and anything else in Notes. The method returns early
     * when `openApp` refuses for lack of RAM.
     */
    void openFile(String n, CaseBlockEntity be) {
        String t = be.files.get(n);
        if (t == null) return;
        if (n.endsWith(".dcprint")) {
            if (!Dcprint.valid(t)) { say("Corrupt print file"); return; }
            openApp("Modeler", be);
            if (!"Modeler".equals(active)) return;
            int sz = 8; String vox = "";
            // Reads the "size N" and "voxels ..." lines, with the last occurrence winning; the
            // size defaults to 8.
            for (String l : t.split("\n")) {
                if (l.startsWith("size ")) sz = Integer.parseInt(l.substring(5).trim());
                if (l.startsWith("voxels ")) vox = l.substring(7);
            }
            // This check runs after the Modeler is opened, so the current model stays untouched
            // when it fails.
            if (sz == 16 && be.ramGb() < 16) { say("Needs 16 GB RAM"); return; }
            setSize(sz);
            // The saved voxel text replaces the empty array that `setSize` just built.
            voxels = vox.toCharArray();
            modelName = n.replace(".dcprint", "");
        } else {
            openApp("Notes", be);
            if (!"Notes".equals(active)) return;
            noteName = n;
            noteText = new StringBuilder(t);
        }
    }

    /**
     * Control characters below 32 are ignored. Each field has its own length cap, and nothing is
     * consumed while no field is focused.
     */
    @Override public boolean charTyped(CharacterEvent ev) {
        if (ev.codepoint() < 32) return false;
        String s = ev.codepointAsString();
        switch (focus) {
            case 1 -> { if (noteText.length() < 4000) noteText.append(s); }
            case 2 -> { if (noteName.length() < 24) noteName += s; }
            case 3 -> { if (urlEdit.length() < 60) urlEdit += s; }
            case 4 -> { if (modelName.length() < 18) modelName += s; }
            case 5 -> { if (chatInput.length() < 80) chatInput += s; }
            case 6 -> { if (pcNameEdit.length() < 16) pcNameEdit += s; }
            default -> { return false; }
        }
        return true;
    }

    /**
     * GLFW key codes: 256 is Escape, 259 is Backspace, and 257 and 335 are Enter and keypad Enter.
     * While a field is focused every key is consumed, so Escape only unfocuses instead of closing
     * the screen.
     */
    @Override public boolean keyPressed(KeyEvent ev) {
        int k = ev.key();
        if (focus != 0) {
            if (k == 256) { focus = 0; return true; }
            if (k == 259) {
                switch (focus) {
                    case 1 -> { if (noteText.length() > 0) noteText.setLength(noteText.length() - 1); }
                    case 2 -> { if (!noteName.isEmpty()) noteName = noteName.substring(0, noteName.length() - 1); }
                    case 3 -> { if (!urlEdit.isEmpty()) urlEdit = urlEdit.substring(0, urlEdit.length() - 1); }
                    case 4 -> { if (!modelName.isEmpty()) modelName = modelName.substring(0, modelName.length() - 1); }
                    case 5 -> { if (!chatInput.isEmpty()) chatInput = chatInput.substring(0, chatInput.length() - 1); }
                    case 6 -> { if (!pcNameEdit.isEmpty()) pcNameEdit = pcNameEdit.substring(0, pcNameEdit.length() - 1); }
                    default -> {}
                }
                return true;
            }
            if (k == 257 || k == 335) {
                // Enter adds a newline in notes, navigates in the URL bar and sends in chat; in
                // the other fields it only drops focus.
                if (focus == 1) noteText.append('\n');
                else if (focus == 3) navigate(urlEdit.trim());
                else if (focus == 5) sendChat();
                else focus = 0;
                return true;
            }
            return true;
        }
        return super.keyPressed(ev);
    }

}
