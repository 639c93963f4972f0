// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DirectionProperty (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class, values);
    }

    /** Host factory: the allowed directions, the first being the default. */
    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }
}
