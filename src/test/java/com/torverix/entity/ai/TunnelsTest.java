package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torverix.entity.SceneTest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** His tunnels: 2 wide, 2 high, carved from a mouth through solid ground (worldChanges on), filled back when asked. */
class TunnelsTest extends SceneTest {
    private static final BlockPos MOUTH = new BlockPos(0, 20, 0);

    @Override
    protected String settings() {
        return ""; // the defaults: no encounters to get in the way
    }

    @BeforeEach
    void aMouthDeepInTheRock() {
        box(0, 20, 0, 0, 21, 0, AIR);
    }

    @Test
    void aCarvedTunnelIsFilledBackWithWhatItHeldButWhatWasBuiltSinceStays() {
        TorveRixTunnels.Tunnel tunnel = TorveRixTunnels.carve(level, MOUTH, 1, 0, 7);
        assertEquals(28, tunnel.cells.size());
        assertEquals(new BlockPos(7, 20, 0), tunnel.innerStand);
        for (BlockPos c : tunnel.cells) {
            BlockState now = level.m_8055_(c);
            boolean torch = c.equals(new BlockPos(3, 20, 0)) || c.equals(new BlockPos(6, 20, 0));
            assertTrue(torch ? now.m_60713_(Blocks.f_50081_) : now.m_60795_(), c + " holds " + now);
        }
        BlockPos built = new BlockPos(4, 21, 1);
        level.m_7731_(built, Blocks.f_50652_.m_49966_(), 3);

        TorveRixTunnels.fill(tunnel);
        for (BlockPos c : tunnel.cells) {
            assertEquals(c.equals(built) ? Blocks.f_50652_.m_49966_() : STONE, level.m_8055_(c), "cell " + c);
        }
    }

    @Test
    void carvingRefusesWhereItWouldOpenOntoAirFluidOrSkyOrStandOverAHoleAndChangesNothing() {
        level.m_7731_(new BlockPos(5, 21, 1), AIR, 3); // a pocket of air in the way (+x)
        level.m_7731_(new BlockPos(-4, 20, 0), Blocks.WATER.m_49966_(), 3); // water in the way (-x)
        level.m_7731_(new BlockPos(-1, 19, 3), AIR, 3); // a hole under the floor (+z)
        assertNull(TorveRixTunnels.carve(level, MOUTH, 1, 0, 6), "into air");
        assertNull(TorveRixTunnels.carve(level, MOUTH, -1, 0, 6), "into water");
        assertNull(TorveRixTunnels.carve(level, MOUTH, 0, 1, 6), "over a hole");
        assertEquals(STONE, level.m_8055_(new BlockPos(1, 20, 0)), "a refused carve dug");

        box(1, 64, -1, 8, 65, 2, STONE); // a stone mound on the open surface
        assertNull(TorveRixTunnels.carve(level, new BlockPos(0, 64, 0), 1, 0, 6), "into a mound open to the sky");
        assertEquals(STONE, level.m_8055_(new BlockPos(3, 65, 0)));
    }
}
