// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BooleanProperty (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) {
        super(name, Boolean.class, List.of(false, true));
    }

    /** Host factory. */
    public static BooleanProperty create(String name) {
        return new BooleanProperty(name);
    }
}
