// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkStatus (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.chunk;

/** Chunks are whole from the first touch, so FULL is the only status. */
public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus(); // FULL
}
