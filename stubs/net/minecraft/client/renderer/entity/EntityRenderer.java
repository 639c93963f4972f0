// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (host class, not the real game).
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** The shadow is drawn by the renderer, which the stand-in leaves out. */
    protected EntityRenderer(EntityRendererProvider.Context context, float shadowRadius) {
    }

    public abstract ResourceLocation m_5478_(T entity);
}
