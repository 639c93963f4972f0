/*
 * Shows a completion screen with story text and three choices. The title-screen hook opens it only
 * when consumePendingFlag finds and deletes a flag file in the config directory. The first two
 * choices write Config values, call Config.refreshCached() and return to the parent screen, while
 * the third opens TorveRixConfigScreen and changes nothing itself. Because the flag is deleted
 * before this screen is opened, it appears once per flag file.
 */
package com.torverix.client;

import com.torverix.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

public class TorveRixStoryEndingScreen extends Screen {

    private final Screen parent;
    private static final int ROW_WIDTH = 220;
    private static final int ROW_HEIGHT = 20;

    public TorveRixStoryEndingScreen(Screen parent) {
        super(Component.m_237113_("The Tale of Green Steve — Completed"));
        this.parent = parent;
    }

    /**
     * Acts as a one-shot check: after it succeeds, a second call returns false unless the file has
     * been created again.
     */
    public static boolean consumePendingFlag() {
        // Resolves to torverix/ending_popup.flag inside the config directory.
        Path flag = FMLPaths.CONFIGDIR.get().resolve("torverix").resolve("ending_popup.flag");
        // Returns true only when the file existed and deleteIfExists did not throw. On IOException
        // it returns false and the file may remain, so the check repeats at the next title screen.
        if (Files.exists(flag)) {
            try {
                Files.deleteIfExists(flag);
                return true;
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        // With f_96544_ = 240, startY is 130, and the three 220-wide rows sit at 130, 156 and 182.
        int startY = this.f_96544_ / 2 + 10;

        // 1. Go with Natural Encounters
        this.m_142416_(Button.m_253074_(
                        Component.m_237113_("Continue with Natural Encounters").m_130940_(ChatFormatting.GREEN),
                        b -> {
                            Config.POST_STORY_ENCOUNTERS.set(true);
                            // Choosing natural encounters also switches STORY_MODE off, unlike the
                            // retire choice below.
                            Config.STORY_MODE.set(false);
                            Config.refreshCached();
                            this.m_7379_();
                        })
                .m_252987_(centerX - ROW_WIDTH / 2, startY, ROW_WIDTH, ROW_HEIGHT)
                .m_253136_());

        // 2. Disable post-story encounters
        this.m_142416_(Button.m_253074_(
                        Component.m_237113_("Retire Green Steve (Peaceful)").m_130940_(ChatFormatting.RED),
                        b -> {
                            // STORY_MODE is left as it was by this choice.
                            Config.POST_STORY_ENCOUNTERS.set(false);
                            Config.refreshCached();
                            this.m_7379_();
                        })
                .m_252987_(centerX - ROW_WIDTH / 2, startY + 26, ROW_WIDTH, ROW_HEIGHT)
                .m_253136_());

        // 3. Go to Config Screen
        this.m_142416_(Button.m_253074_(
                        Component.m_237113_("Configure Mod Settings..."),
                        b -> this.f_96541_.m_91152_(new TorveRixConfigScreen(this.parent)))
                .m_252987_(centerX - ROW_WIDTH / 2, startY + 52, ROW_WIDTH, ROW_HEIGHT)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int centerX = this.f_96543_ / 2;

        // Title
        graphics.m_280653_(this.f_96547_, Component.m_237113_("THE TALE OF GREEN STEVE").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD), centerX, 20, 0xFF55FF55);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Story Arc Completed").m_130940_(ChatFormatting.DARK_GREEN), centerX, 34, 0xFFA0FFA0);

        // Quote
        int quoteY = 56;
        graphics.m_280653_(this.f_96547_, Component.m_237113_("\"One of the developers wanted to add Green Steve to Minecraft,").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), centerX, quoteY, 0xFFD0D0D0);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("but we said no and we had caught him adding it in.\"").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), centerX, quoteY + 12, 0xFFD0D0D0);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("— Anonymous Minecraft Developer").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), centerX, quoteY + 26, 0xFF888888);

        graphics.m_280653_(this.f_96547_, Component.m_237113_("You have experienced the canonical legend. Green Steve has breached your world."), centerX, quoteY + 48, 0xFFE0E0E0);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("How would you like to proceed with your world save?"), centerX, quoteY + 60, 0xFFAAAAAA);

        // Called after all the text, so anything super draws lands on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the title screen when opened by the title-screen hook. The config button
        // instead gives TorveRixConfigScreen this.parent, so that screen's Done skips past this
        // one.
        this.f_96541_.m_91152_(this.parent);
    }
}
