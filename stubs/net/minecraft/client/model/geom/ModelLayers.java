// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelLayers (host class, not the real game).
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** The player's humanoid layer. */
    public static final ModelLayerLocation f_171162_ =
            new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main");
}
