// Stand-in for Minecraft's net.minecraft.world.level.block.AbstractFurnaceBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class AbstractFurnaceBlock extends Block {
    public static final DirectionProperty f_48683_ = BlockStateProperties.HORIZONTAL_FACING;

    protected AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties, f_48683_);
    }
}
