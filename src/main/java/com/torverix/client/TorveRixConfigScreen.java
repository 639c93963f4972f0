/*
 * Builds a settings screen of stacked 220-wide buttons, one per Config boolean, plus a Done button
 * that hands control back to the screen it was opened from. When Config.SPEC is not loaded, the
 * toggles are replaced by a single label row whose press does nothing. Each toggle flips its value
 * on press, then calls Config.refreshCached() before relabelling itself.
 */
package com.torverix.client;

import com.torverix.Config;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/** Toggles the mod's boolean config values. */
public class TorveRixConfigScreen extends Screen {

    private static final int ROW_WIDTH = 220;
    private static final int ROW_HEIGHT = 20;
    /**
     * Vertical step between toggle rows: the 20-pixel row height plus a 4-pixel gap.
     */
    private static final int ROW_PITCH = 24;

    private final Screen parent;

    public TorveRixConfigScreen(Screen parent) {
        super(Component.m_237113_("Green Steve Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // 110 is half of ROW_WIDTH, so each row centres on half of f_96543_; with f_96543_ = 400,
        // col is 90 and a row spans 90 to 310.
        int col = this.f_96543_ / 2 - 110;
        int y = 44;

        if (!Config.SPEC.isLoaded()) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("Config is managed by the server"), b -> {})
                    .m_252987_(col, y, ROW_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            // Adds an 8-pixel gap below the label row, putting Done at y = 76.
            y += ROW_PITCH + 8;
            this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_())
                    .m_252987_(col, y, ROW_WIDTH, ROW_HEIGHT)
                    .m_253136_());
            return;
        }

        this.m_142416_(toggle(col, y, "World Recreation: ", Config.WORLD_RECREATION));
        y += ROW_PITCH;
        this.m_142416_(toggle(col, y, "Story Mode: ", Config.STORY_MODE));
        y += ROW_PITCH;
        this.m_142416_(toggle(col, y, "Post-Story Encounters: ", Config.POST_STORY_ENCOUNTERS));
        y += ROW_PITCH;
        this.m_142416_(toggle(col, y, "World Edits (tunnels, signs): ", Config.WORLD_CHANGES));
        y += ROW_PITCH;
        this.m_142416_(toggle(col, y, "Test Mode (fast story clock): ", Config.TEST_MODE));
        // The toggles sit at 44, 68, 92, 116 and 140; stepping 36 instead of ROW_PITCH leaves an
        // extra 12 pixels before Done at 176.
        y += 36;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> this.m_7379_())
                .m_252987_(col, y, ROW_WIDTH, ROW_HEIGHT)
                .m_253136_());
    }

    private Button toggle(int x, int y, String label, ForgeConfigSpec.BooleanValue value) {
        // The first label comes from the value read now; after a press the label is rebuilt from
        // next rather than by reading value again.
        return Button.m_253074_(onOff(label, value.get()), b -> {
                    boolean next = !value.get();
                    value.set(next);
                    Config.refreshCached();
                    b.m_93666_(onOff(label, next));
                })
                .m_252987_(x, y, ROW_WIDTH, ROW_HEIGHT)
                .m_253136_();
    }

    private static Component onOff(String label, boolean state) {
        // For example, "Story Mode: " with true gives "Story Mode: ON".
        return Component.m_237113_(label + (state ? "ON" : "OFF"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 14, 0xFFFFFFFF);
        graphics.m_280137_(
                this.f_96547_,
                "Configure canonical story mode and post-story survival encounters.",
                this.f_96543_ / 2,
                28,
                0xFFA0A0A0);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
}
