// Stand-in for Minecraft's net.minecraft.world.phys.shapes.Shapes (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** Host: shape factories (plain names). */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null) { };
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    /** A box in block-local coordinates (0..1). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2)) { };
    }
}
