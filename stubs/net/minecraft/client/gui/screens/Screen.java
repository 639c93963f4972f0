// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (host class, not the real game): a
// titled screen that keeps its widgets, draws them and lets the host press a button by its label.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected int f_96543_;
    protected int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by Minecraft.setScreen: takes the client and size, then rebuilds the widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        widgets.clear();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** The dimmed backdrop; the stand-in draws nothing for it. */
    public void m_280273_(GuiGraphics graphics) {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : widgets) {
            widget.render(graphics, f_96547_);
        }
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public Component getTitle() {
        return f_96539_;
    }

    public int getWidth() {
        return f_96543_;
    }

    public int getHeight() {
        return f_96544_;
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(widgets);
    }

    /** Presses the button whose label is {@code label}, else the first whose label starts with it. */
    public void pressButton(String label) {
        Button match = null;
        for (AbstractWidget widget : widgets) {
            String text = widget.getMessage().getString();
            if (widget instanceof Button button && text.startsWith(label)) {
                if (text.equals(label)) {
                    match = button;
                    break;
                }
                if (match == null) {
                    match = button;
                }
            }
        }
        if (match == null) {
            throw new IllegalArgumentException("No button \"" + label + "\" on " + getTitle().getString());
        }
        match.onPress();
    }
}
