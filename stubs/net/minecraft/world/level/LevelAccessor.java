// Stand-in for Minecraft's net.minecraft.world.level.LevelAccessor (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

/** A level seen through block events. */
public interface LevelAccessor extends BlockGetter {
}
