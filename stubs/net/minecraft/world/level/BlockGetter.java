// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    /** getFluidState: by default the fluid of the block there. */
    default FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    BlockEntity m_7702_(BlockPos pos);
}
