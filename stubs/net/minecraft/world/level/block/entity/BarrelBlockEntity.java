// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BarrelBlockEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 27);
    }

    @Override
    protected String typeId() {
        return "minecraft:barrel";
    }
}
