// Stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.levelgen;

/** Heights are found by scanning the column (see Level.m_6924_). */
public class Heightmap {
    public enum Types {
        MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
