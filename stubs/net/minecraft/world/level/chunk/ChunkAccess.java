// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A 16-wide column of blocks from y=-64 to 319, generated as flat ground: bedrock at -64, stone
 * up to 59, dirt 60..62, grass at 63 (so the surface to stand on is y=64), air above. Each
 * 16-high section is filled from that ground the first time a block in it is set; untouched
 * sections read the ground directly.
 */
public class ChunkAccess {
    public static final int MIN_Y = -64, MAX_Y = 320;
    private final int x, z;
    private final BlockState[][] sections = new BlockState[(MAX_Y - MIN_Y) >> 4][];

    public ChunkAccess(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /** The flat ground at height y. */
    public static BlockState ground(int y) {
        if (y == MIN_Y) return Blocks.f_50752_.m_49966_();
        if (y <= 59) return Blocks.STONE.m_49966_();
        if (y <= 62) return Blocks.f_50493_.m_49966_();
        if (y == 63) return Blocks.f_50440_.m_49966_();
        return Blocks.f_50016_.m_49966_();
    }

    public BlockState getBlockState(int localX, int y, int localZ) {
        BlockState[] section = sections[(y - MIN_Y) >> 4];
        return section == null ? ground(y) : section[index(localX, y, localZ)];
    }

    /** Sets a block and returns the one it replaced. */
    public BlockState setBlockState(int localX, int y, int localZ, BlockState state) {
        int s = (y - MIN_Y) >> 4;
        if (sections[s] == null) {
            sections[s] = new BlockState[4096];
            for (int i = 0; i < 4096; i++) sections[s][i] = ground(MIN_Y + (s << 4) + ((i >> 8) & 15));
        }
        int i = index(localX, y, localZ);
        BlockState old = sections[s][i];
        sections[s][i] = state;
        return old;
    }

    private static int index(int localX, int y, int localZ) {
        return (((y - MIN_Y) & 15) << 8) | (localZ << 4) | localX;
    }

    @Override
    public String toString() { return "Chunk[" + x + ", " + z + "]"; }
}
