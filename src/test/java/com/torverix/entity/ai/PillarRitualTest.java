/*
 * Drives the pillar ritual: a player stands on a 4-block stone pillar while a summoned Green Steve
 * stands 8 blocks off on the ground, and the server is ticked until she drops to y 64. The first
 * test checks that he looks up at her, that the drop follows his swing, where she lands relative
 * to his facing, the three advancements, and that "nice try" comes before "run". The second shows
 * that moving about on the pillar prevents the drop, that once down she is held in place while
 * facing away, and that she can move freely after "run".
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;

/** The pillar ritual: a hunted player standing still on a pillar well above him is brought down to him. */
class PillarRitualTest extends Encounters {
    private static final String NICE_TRY = "<Green Steve> nice try", RUN = "<Green Steve> run";

    @Test
    void aStillPlayerOnAPillarIsStaredAtThenTeleportedInFrontOfHimAfterHisSwing() {
        // A 4-block pillar: she stands at y=68, he is on the ground at y=64.
        fill(level, 0, 64, 0, 0, 67, 0, STONE);
        ServerPlayer alex = player(server, "Alex", 0.5, 68, 0.5, 0);
        TorveRixEntity steve = summon(level, 8.5, 64, 0.5);

        float steepestLook = 0;
        int lastSwing = -100, t = 0;
        // The loop ends on the first tick her y is 67 or lower, so t is the tick she was moved.
        for (; t < 800 && alex.m_20186_() > 67; t++) {
            assertFalse(earned(alex, "pillar_trap"));
            server.tickServer();
            // Pitch is negative when looking up, as the pitch in LooksTest shows, so the minimum
            // is his steepest upward look; below -45 means steeper than halfway up.
            steepestLook = Math.min(steepestLook, steve.m_146909_());
            // lastSwing holds the latest tick on which m_21324_(1.0F) was positive; landing within
            // 8 ticks of it ties the drop to the swing.
            if (steve.m_21324_(1.0F) > 0) lastSwing = t;
        }
        assertEquals(64.0, alex.m_20186_(), 1e-6, "brought down to the ground");
        assertTrue(steepestLook < -45, "he stared up at her (pitch " + steepestLook + ")");
        assertTrue(t - lastSwing <= 8, "teleported " + (t - lastSwing) + " ticks after his swing");
        double dx = alex.m_20185_() - steve.m_20185_(), dz = alex.m_20189_() - steve.m_20189_();
        // She must land 2 to 6.5 blocks from him horizontally.
        assertTrue(Math.hypot(dx, dz) >= 2 && Math.hypot(dx, dz) <= 6.5, "lands " + Math.hypot(dx, dz) + " blocks off");
        // wrap keeps the yaw difference in -180..180, so yaws of 359 and 1 count as 2 degrees
        // apart rather than 358.
        assertTrue(Math.abs(wrap(yaw(dx, dz) - steve.f_20885_)) < 15, "in front of him");
        assertTrue(earned(alex, "pillar_trap") && earned(alex, "root")
                && earned(alex, "pillar_trap_hint"));

        // Up to 700 more ticks for "run"; the order check below needs both lines in her received
        // messages.
        for (int i = 0; i < 700 && !alex.receivedMessages().contains(RUN); i++) server.tickServer();
        List<String> said = alex.receivedMessages();
        assertTrue(said.contains(NICE_TRY) && said.contains(RUN), said.toString());
        assertTrue(said.indexOf(NICE_TRY) < said.indexOf(RUN));
    }

    @Test
    void onlyAPlayerStandingStillUpThereIsTrappedAndSheIsHeldUntilRun() {
        fill(level, 200, 64, 0, 200, 67, 0, STONE);
        ServerPlayer bea = player(server, "Bea", 200.5, 68, 0.5, 0);
        TorveRixEntity steve = summon(level, 208.5, 64, 0.5);
        for (int t = 0; t < 800; t++) { // she keeps moving about on the pillar top
            // She circles the pillar top's center at radius 0.4, one round per 40 ticks, so she
            // never stands still across the 800 ticks.
            bea.m_6021_(200.5 + 0.4 * Math.cos(t * Math.PI / 20), 68, 0.5 + 0.4 * Math.sin(t * Math.PI / 20));
            server.tickServer();
        }
        assertEquals(68.0, bea.m_20186_(), 1e-6, "a player moving about is not brought down");
        // Now left still, she gets up to 800 ticks to be brought down.
        for (int t = 0; t < 800 && bea.m_20186_() > 67; t++) server.tickServer();
        assertEquals(64.0, bea.m_20186_(), 1e-6, "standing still she is");

        double x = bea.m_20185_(), z = bea.m_20189_();
        float toHim = yaw(steve.m_20185_() - x, steve.m_20189_() - z);
        // toHim is the yaw from her landing spot to him; adding 180 faces her directly away, which
        // must draw one of the two prompts.
        bea.m_146922_(toHim + 180);
        server.tickServer();
        String prompt = bea.receivedMessages().get(bea.receivedMessages().size() - 1);
        assertTrue(prompt.equals("<Green Steve> turn around") || prompt.equals("<Green Steve> look behind you"), prompt);
        bea.m_6021_(x + 2, 64, z);
        server.tickServer();
        // A 2-block move during the wait must leave her x where she landed.
        assertEquals(x, bea.m_20185_(), 1e-6, "held where she landed");
        bea.m_146922_(toHim);
        server.tickServer();
        // Facing him again must make "nice try" the latest message.
        assertEquals(NICE_TRY, bea.receivedMessages().get(bea.receivedMessages().size() - 1), "looking at him ends the wait");
        for (int t = 0; t < 200 && !bea.receivedMessages().contains(RUN); t++) server.tickServer();
        bea.m_6021_(x + 2, 64, z);
        server.tickServer();
        // After "run", the same 2-block move must stick.
        assertEquals(x + 2, bea.m_20185_(), 1e-6, "free to run");
    }
}
