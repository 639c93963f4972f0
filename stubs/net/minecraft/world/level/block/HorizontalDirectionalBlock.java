// Stand-in for Minecraft's net.minecraft.world.level.block.HorizontalDirectionalBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import java.util.stream.Stream;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Makes the horizontal facing the first state property, before any others; Minecraft's constructor
 * takes no state properties.
 */
public abstract class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.HORIZONTAL_FACING;

    protected HorizontalDirectionalBlock(BlockBehaviour.Properties properties, Property<?>... more) {
        super(properties, Stream.concat(Stream.of(f_54117_), Stream.of(more)).toArray(Property<?>[]::new));
    }
}
