package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;

/** Run-off on request: he sprints away and is removed once unseen for 30 ticks or past 112 blocks. */
class RunOffTest extends Encounters {

    @Test
    void watchedHeSprintsAwayAndIsRemovedPast112Blocks() {
        // Alex at x=0.5 looks along -X (yaw 90) at him.
        ServerPlayer alex = player(server, "Alex", 0.5, 64, 0.5, 90);
        TorveRixEntity steve = summon(level, -4.5, 64, 0.5);
        steve.setRunOffRequested(true);
        double farthest = 0;
        for (int t = 0; t < 1000 && steve.m_6084_(); t++) {
            server.tickServer();
            if (steve.m_6084_()) farthest = steve.m_20270_(alex);
        }
        assertFalse(steve.m_6084_(), "still there, " + farthest + " blocks off");
        assertTrue(farthest > 100 && farthest <= 112.5, "removed at " + farthest + " blocks");
    }

    @Test
    void unwatchedHeIsRemovedAfter30TicksUnseen() {
        // Bea looks along +X, away from him.
        ServerPlayer bea = player(server, "Bea", 300.5, 64, 0.5, -90);
        TorveRixEntity steve = summon(level, 290.5, 64, 0.5);
        steve.setRunOffRequested(true);
        server.runTicks(25);
        assertTrue(steve.m_6084_(), "gone before 30 ticks unseen");
        server.runTicks(10);
        assertFalse(steve.m_6084_());
    }
}
