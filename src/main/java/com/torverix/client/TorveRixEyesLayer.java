package com.torverix.client;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class TorveRixEyesLayer extends EyesLayer<TorveRixEntity, TorveRixModel> {

    /**
     * Built once and shared by every layer instance. The path must match a texture under the
     * torverix namespace.
     */
    private static final RenderType GLOW_EYES = RenderType.m_110488_(
            new ResourceLocation("torverix", "textures/entity/green_steve_glow.png")
    );

    public TorveRixEyesLayer(RenderLayerParent<TorveRixEntity, TorveRixModel> renderer) {
        super(renderer);
    }

    /**
     * The same glow type is used for every entity, whatever its state.
     */
    @Override
    public RenderType m_5708_() {
        return GLOW_EYES;
    }
}
