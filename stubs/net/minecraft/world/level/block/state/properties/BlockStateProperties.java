// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BlockStateProperties (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** Host: properties shared by several block classes (plain names). */
public final class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING =
            DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    private BlockStateProperties() {
    }
}
