// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean miss;

    /** Host: a hit on the face direction of the block at pos (miss = nothing hit; location is the ray end). */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean miss) {
        super(location);
        this.direction = direction;
        this.pos = pos;
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    /** Host: the block hit. */
    public BlockPos getBlockPos() {
        return pos;
    }
}
