/*
 * Checks that with worldChanges off he leaves every block as it was. The first test builds three
 * scenes: trees by one player, a stepped quarry where a second player digs, and a cave hall with a
 * third player in a pocket behind its wall. It records every block in a box around each scene,
 * runs 1500 ticks and compares. A direct tunnel carve must also be refused. The second test puts
 * four peekaboo followers among trees and checks that no recorded log is broken.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.torverix.entity.SceneTest;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;

/** With worldChanges = false (encounters allowed) he never breaks or places a block. */
class WorldChangesOffTest extends SceneTest {

    @Override
    protected String settings() {
        // Keeps all of the parent's settings and adds only the world-changes switch.
        return "worldChanges = false\n" + super.settings();
    }

    @Test
    void heFellsNoTreeMinesNoStoneAndCarvesNoTunnel() {
        server.m_6846_().login("Woodsman");
        trees(-30, 30, -16, -58);
        ServerPlayer quarry = server.m_6846_().login("Quarrier");
        // floorMod(x, 5) runs 0 to 4, so air starts 56 to 60 up; at x 267 the value is 2, the air
        // starts at 58 and the floor is 57.
        for (int x = 267; x <= 292; x++) { // a stepped quarry: stone floors at y 55..59
            box(x, 56 + Math.floorMod(x, 5), -9, x, 63, 16, AIR);
        }
        quarry.m_6021_(280.5, 56, 3.5);
        // x 279 has its floor at 59. This break happens before the snapshot, so it is part of the
        // recorded state.
        assertTrue(quarry.breakBlock(new BlockPos(279, 59, 3)));
        quarry.m_6021_(320.5, 64, 0.5); // digs on 30+ blocks off
        // The hall ends at z -3 and the pocket is at z 0, which leaves a wall at z -2 to -1
        // between them.
        box(580, 20, -40, 620, 21, -3, AIR); // a cave hall, and a pocket behind its wall for the third player
        box(600, 20, 0, 600, 21, 0, AIR);
        server.m_6846_().login("Caver").m_8999_(level, 600.5, 20, 0.5, 0, 0);
        // Taken after all setup, so only changes made during the 1500 ticks fail the comparison.
        Map<BlockPos, BlockState> before = new HashMap<>();
        // Each box reaches a block past one scene: the trees, the quarry (x 267 to 292) and the
        // cave.
        for (int[] b : new int[][] {{-31, 63, -59, 31, 72, -15}, {266, 54, -10, 293, 63, 17}, {575, 10, -45, 625, 30, 15}}) {
            for (BlockPos p : BlockPos.m_121940_(new BlockPos(b[0], b[1], b[2]), new BlockPos(b[3], b[4], b[5]))) {
                before.put(p.m_7949_(), level.m_8055_(p));
            }
        }
        actor(5.5, 64, -35.5, s -> { }); // by the trees
        actor(284.5, 60, 0.5, s -> { }); // in the quarry
        for (int t = 0; t < 1500; t++) {
            // t / 80 runs 0 to 18, so these 19 breaks fall at z 3 to 21 at x 320, outside every
            // recorded box.
            if (t % 80 == 0) quarry.breakBlock(new BlockPos(320, 63, 3 + t / 80));
            server.tickServer();
        }
        before.forEach((p, state) -> assertEquals(state, level.m_8055_(p), "changed at " + p));
        // With worldChanges off, a direct call must also return null, as a refused carve does in
        // TunnelsTest.
        assertNull(TorveRixTunnels.carve(level, new BlockPos(600, 20, 0), 0, 1, 6), "carved a tunnel");
    }

    @Test
    void aPeekabooInAForestStripsNoLogs() {
        level.setBiome(Biomes.f_48205_);
        List<BlockPos> logs = new ArrayList<>();
        // x takes 0, 300, 600 and 900. Each Steve stands 17 blocks in -z from his hiker, inside
        // that hiker's tree span from z -3 to -24.
        for (int x = 0; x < 1200; x += 300) { // four followers, each behind his own player
            server.m_6846_().login("Hiker" + x).m_6021_(x + 0.5, 64, 0.5);
            logs.addAll(trees(x - 18, x + 18, -3, -24));
            TorveRixEntity steve = summon(x + 1.5, 64, -16.5);
            steve.setAmbientActor(true);
            steve.setPeekabooActor(true);
        }
        server.runTicks(900);
        logs.forEach(p -> assertFalse(level.m_8055_(p).m_60795_(), "log broken at " + p));
    }
}
