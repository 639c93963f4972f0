// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayerLocation (host class, not the real
// game): names a bakeable model layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
