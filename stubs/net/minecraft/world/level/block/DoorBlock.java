// Stand-in for Minecraft's net.minecraft.world.level.block.DoorBlock (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final DirectionProperty f_52726_ = BlockStateProperties.HORIZONTAL_FACING;
    private static final double T = 3.0 / 16.0;

    public DoorBlock(BlockBehaviour.Properties properties) {
        // Only half and facing exist here; game doors also have open, hinge and powered
        // properties.
        super(properties, f_52730_, f_52726_);
    }

    /** A closed door: a thin full-height panel along the side it faces. */
    @Override
    protected VoxelShape collisionShape(BlockState state) {
        Direction f = state.getValue(f_52726_);
        // The panel never swings open here, as no open state exists.
        return switch (f) {
            case SOUTH -> Shapes.box(0, 0, 1 - T, 1, 1, 1);
            case WEST -> Shapes.box(0, 0, 0, T, 1, 1);
            case EAST -> Shapes.box(1 - T, 0, 0, 1, 1, 1);
            default -> Shapes.box(0, 0, 0, 1, 1, T);
        };
    }
}
