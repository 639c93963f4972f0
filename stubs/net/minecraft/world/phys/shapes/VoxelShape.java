// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A block shape: one box inside the unit cube, or nothing (the stand-in's blocks need no more). */
public abstract class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean m_83281_() {
        return box == null;
    }

    /** max along an axis; an empty shape has no extent (negative infinity). */
    public double m_83297_(Direction.Axis axis) {
        return box == null ? Double.NEGATIVE_INFINITY : axis.choose(box.maxX, box.maxY, box.maxZ);
    }

    /** Host: the box in block-local coordinates (0..1), or null when empty. */
    public AABB bounds() {
        return box;
    }

    @Override
    public String toString() {
        return box == null ? "EMPTY" : box.toString();
    }
}
