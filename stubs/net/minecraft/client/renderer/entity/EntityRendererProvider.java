// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRendererProvider (host class, not
// the real game): makes a renderer from a context that bakes model layers.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        /** A fresh part tree for the layer; the stand-in knows the humanoid (player) layer. */
        public ModelPart m_174023_(ModelLayerLocation layer) {
            if (!layer.equals(ModelLayers.f_171162_)) {
                throw new IllegalArgumentException("No model layer " + layer);
            }
            return new ModelPart(0, 0, 0, Map.of(
                    "head", part(0, 0, 0),
                    "hat", part(0, 0, 0),
                    "body", part(0, 0, 0),
                    "right_arm", part(-5, 2, 0),
                    "left_arm", part(5, 2, 0),
                    "right_leg", part(-1.9F, 12, 0),
                    "left_leg", part(1.9F, 12, 0)));
        }

        private static ModelPart part(float x, float y, float z) {
            return new ModelPart(x, y, z, Map.of());
        }
    }
}
