/*
 * Registers TorveRixRenderer for ModEntities.GREEN_STEVE on the mod event bus, on the client only,
 * so each Green Steve is drawn with that renderer's model, texture and eye-glow layer.
 */
package com.torverix.client;

import com.torverix.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "torverix", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TorveRixClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.GREEN_STEVE.get(), TorveRixRenderer::new);
    }
}
