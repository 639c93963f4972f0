// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart (host class, not the real game): a
// posed part with position, rotation and named children; no cubes.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    private final float baseX;
    private final float baseY;
    private final float baseZ;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, Map<String, ModelPart> children) {
        this.baseX = x;
        this.baseY = y;
        this.baseZ = z;
        this.children = children;
        resetPose();
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("No model part " + name);
        }
        return child;
    }

    /** Back to the baked position with no rotation. */
    public void resetPose() {
        f_104200_ = baseX;
        f_104201_ = baseY;
        f_104202_ = baseZ;
        f_104203_ = 0.0F;
        f_104204_ = 0.0F;
        f_104205_ = 0.0F;
    }
}
