// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.RenderLayer (host class, not the real game).
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

/**
 * Declares no render method, unlike Minecraft's abstract RenderLayer.
 */
public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> parent;

    protected RenderLayer(RenderLayerParent<T, M> parent) {
        this.parent = parent;
    }

    public RenderLayerParent<T, M> getParent() {
        return parent;
    }
}
