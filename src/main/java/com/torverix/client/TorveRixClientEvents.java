package com.torverix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs on the Forge EVENT bus (not mod bus) — opens the ending choice screen right after
 * the title screen is initialized, if the pending ending flag is present.
 */
@Mod.EventBusSubscriber(modid = "torverix", value = Dist.CLIENT)
public final class TorveRixClientEvents {

    private TorveRixClientEvents() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        // Check the screen type first, so the flag is only used up when the title screen opens and
        // can act as the parent.
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) {
            return;
        }
        // The flag file is deleted on read, so the popup shows once per flag.
        if (!TorveRixStoryEndingScreen.consumePendingFlag()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new TorveRixStoryEndingScreen(titleScreen));
    }
}
