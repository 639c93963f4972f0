// Stand-in for Minecraft's net.minecraft.world.level.ClipContext (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from..to and what stops it: block shapes (collision or visual) and optionally fluids. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    // Host getters (plain names).
    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public Fluid getFluidMode() {
        return fluid;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Host: the shape of state that stops this ray (collision for COLLIDER, visual for VISUAL). */
    public VoxelShape blockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.VISUAL ? state.visualShape() : state.m_60812_(level, pos);
    }

    public enum Block {
        COLLIDER, VISUAL
    }

    public enum Fluid {
        NONE, ANY;

        /** Host: true if a ray in this mode stops at the fluid (as a full block). */
        public boolean canPick(FluidState state) {
            return this == ANY && !state.m_76178_();
        }
    }
}
