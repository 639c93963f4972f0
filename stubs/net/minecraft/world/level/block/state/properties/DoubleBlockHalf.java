// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.DoubleBlockHalf (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    LOWER, UPPER
}
