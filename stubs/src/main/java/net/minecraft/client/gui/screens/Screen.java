// Stand-in for the game's Screen: size, font and input methods; Escape closes it.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Font font;
    public int width, height;

    protected Screen(Component title) { this.title = title; }

    /** Called by the client when the screen is shown. */
    public void init(Font font, int width, int height) {
        this.font = font;
        this.width = width;
        this.height = height;
    }

    public boolean isPauseScreen() { return true; }

    public void removed() {}

    public void tick() {}

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}

    public boolean charTyped(CharacterEvent event) { return false; }

    /**
     * Only Escape (key 256) is handled, closing the screen at once; the game's Screen also checks
     * shouldCloseOnEsc, goes through onClose and moves focus on Tab.
     */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 256) return false;
        Minecraft.getInstance().setScreenAndShow(null);
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) { return false; }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) { return false; }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
}
