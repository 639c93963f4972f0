/*
 * Renders TorveRixEntity with a TorveRixModel built from context.m_174023_(ModelLayers.f_171162_).
 * It adds a TorveRixEyesLayer on top and returns one shared texture for every entity.
 */
package com.torverix.client;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TorveRixRenderer extends HumanoidMobRenderer<TorveRixEntity, TorveRixModel> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("torverix", "textures/entity/green_steve.png");

    public TorveRixRenderer(EntityRendererProvider.Context context) {
        super(context, new TorveRixModel(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        // Add the emissive eye-glow layer so Green Steve's eyes shine in the dark
        this.m_115326_(new TorveRixEyesLayer(this));
    }

    @Override
    public ResourceLocation m_5478_(TorveRixEntity entity) {
        // The same green_steve.png is returned whatever the entity's state.
        return TEXTURE;
    }
}
