package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** His looks: the stare at a survival player he can see, and the idle head turns and walk bursts. */
class LooksTest extends Encounters {

    @Test
    void heStaresAtAVisibleSurvivalPlayerWithin16AndFollowsHim() {
        // He stands on a pillar he cannot walk down from; Bea, nearer but walled in, is the player a
        // hunt would be about, and he cannot see her, so he never hunts.
        fill(level, 0, 64, 0, 0, 67, 0, STONE);
        TorveRixEntity steve = summon(level, 0.5, 68, 0.5);
        ServerPlayer bea = player(server, "Bea", 3.5, 64, 0.5, 0);
        fill(level, 2, 64, -1, 4, 66, 1, STONE);
        fill(level, 3, 64, 0, 3, 65, 0, Blocks.f_50016_);
        ServerPlayer alex = player(server, "Alex", 0.5, 64, 10.5, 0);

        boolean followed = false;
        for (int t = 0; t < 3000 && !followed; t++) {
            server.tickServer();
            assertNull(steve.m_5448_());
            if (looksAt(steve, alex)) {
                // He walks a quarter round the pillar: a stare follows him.
                double x = alex.m_20185_() == 0.5 ? 10.5 : 0.5, z = alex.m_20185_() == 0.5 ? 0.5 : 10.5;
                alex.m_6021_(x, 64, z);
                server.runTicks(15);
                followed = looksAt(steve, alex);
            }
        }
        assertTrue(followed, "his head never followed the player");
    }

    @Test
    void withNoTargetHisHeadTurnsAndWalkBurstsMoveHim() {
        TorveRixEntity steve = summon(level, 1000.5, 64, 0.5);
        float firstYaw = steve.f_20885_;
        boolean turned = false, walked = false;
        for (int t = 0; t < 3000 && !(turned && walked); t++) {
            server.tickServer();
            assertNull(steve.m_5448_());
            turned |= Math.abs(wrap(steve.f_20885_ - firstYaw)) > 20;
            walked |= steve.m_20275_(1000.5, 64, 0.5) > 25;
        }
        assertTrue(turned, "his head never turned");
        assertTrue(walked, "no walk burst moved him 5 blocks");
    }

    /** His head points at the player's eyes, within 3 degrees of yaw and pitch. */
    private static boolean looksAt(TorveRixEntity steve, ServerPlayer player) {
        double dx = player.m_20185_() - steve.m_20185_(), dz = player.m_20189_() - steve.m_20189_();
        double dy = player.m_20188_() - steve.m_20188_();
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI);
        return Math.abs(wrap(steve.f_20885_ - yaw(dx, dz))) < 3 && Math.abs(steve.m_146909_() - pitch) < 3;
    }
}
