/*
 * Sets up a peekaboo follower among stone pillars and checks the distance he keeps and when he
 * vanishes. Before each test, pillars go up at x -18..18 and z -27..-6, both in steps of 3, and
 * follower summons an actor at (1.5, -16.5) with both the ambient and peekaboo flags set, as the
 * spawner would. The tests then tick the server and watch m_6084_ while he should stay, and
 * m_213877_ for when he must go.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torverix.entity.SceneTest;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;

/**
 * The peekaboo follower as the spawner leaves him (ambient and peekaboo flags) behind a player who looks +z, with
 * stone pillars (3 high, every 3 blocks, from 6 blocks back) to hide among.
 */
class PeekabooTest extends SceneTest {
    private ServerPlayer player;
    private TorveRixEntity steve;

    @BeforeEach
    void aFollowerAmongThePillars() {
        player = server.m_6846_().login("Followed");
        for (int x = -18; x <= 18; x += 3) {
            for (int z = -27; z <= -6; z += 3) box(x, 64, z, x, 66, z, STONE);
        }
        steve = follower(1.5, -16.5);
    }

    @Test
    void heKeepsEightToTwelveBlocksBehindThePlayerAndVanishesWhenLookedAt() {
        for (int t = 1; t <= 400; t++) {
            server.tickServer();
            assertTrue(steve.m_6084_(), "gone unlooked-at after " + t + " ticks");
            // The first 100 ticks let him settle, and the distance is checked only on ticks when
            // m_26571_ holds; 7.0..12.5 leaves slack around the 8 to 12 of the test name, and a
            // smaller z than the player's keeps him behind.
            if (t < 100 || !steve.m_21573_().m_26571_()) continue; // where he stands still
            double d = steve.m_20270_(player);
            assertTrue(d >= 7.0 && d <= 12.5 && steve.m_20189_() < player.m_20189_(), "at " + steve + ", " + d + " off");
        }
        player.m_146922_(180); // turns round
        player.m_5616_(180);
        // Once she faces him, he has up to 300 ticks to vanish.
        assertTrue(ticksUntil(300, steve::m_213877_) > 0, "looked at, he stayed");
    }

    @Test
    void heVanishesUnlookedAtWhenApproachedWithinSixBlocksOrLeftWithNowhereToHide() {
        server.runTicks(200);
        assertTrue(steve.m_6084_());
        // 5.5 blocks east of him is inside six, so he must be gone within 2 ticks.
        player.m_6021_(steve.m_20185_() + 5.5, 64, steve.m_20189_()); // still looking +z
        assertTrue(ticksUntil(2, steve::m_213877_) > 0, "he stayed 5.5 blocks from the player");

        server.m_6846_().login("OnTheOpenPlain").m_6021_(300.5, 64, 0.5);
        // This second player has no pillars near; the follower 12 blocks behind him must vanish
        // within 100 ticks.
        TorveRixEntity inTheOpen = follower(300.5, -11.5);
        assertTrue(ticksUntil(100, inTheOpen::m_213877_) > 0, "he followed in plain sight");
    }

    private TorveRixEntity follower(double x, double z) {
        TorveRixEntity follower = summon(x, 64, z);
        follower.setAmbientActor(true);
        follower.setPeekabooActor(true);
        return follower;
    }
}
