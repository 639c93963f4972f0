// Stand-in for Minecraft's net.minecraft.world.level.block.entity.FurnaceBlockEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class FurnaceBlockEntity extends AbstractFurnaceBlockEntity {
    public FurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    protected String typeId() {
        return "minecraft:furnace";
    }
}
