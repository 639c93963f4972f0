/*
 * Exercises a summoned Green Steve's hunt of a survival player: the patience before it begins, the
 * chase and strikes, and what ends or prevents it. Each scene sits at its own x (0, 200, 400, 600)
 * so walls and actors from one do not reach the next, and Encounters clears players and actors
 * after each test. awaitHunt is the shared step before every end-of-hunt check: it ticks up to 40
 * times until m_5448_ holds the player.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player.GameMode;
import net.minecraft.world.level.block.Blocks;

/** A /summon'ed Green Steve hunts a survival player he can see: patience, target, chase, strikes, and the hunt's end. */
class HuntTest extends Encounters {

    @Test
    void hisPatienceWearsDownThenHeRunsToThePlayerAndStrikesAtMostOnceEvery20Ticks() {
        ServerPlayer alex = player(server, "Alex", 0.5, 64, 0.5, 0);
        TorveRixEntity steve = summon(level, 8.5, 64, 0.5);
        // The attribute value read here is the expected health loss of a single strike, compared
        // against each hit below.
        float damage = (float) steve.m_21051_(Attributes.f_22281_).m_22115_();

        // Nine ticks must pass with m_5448_ still null; the loop then allows at most 31 more (t
        // runs from 9 to 39 in the check), 40 in all.
        server.runTicks(9);
        assertNull(steve.m_5448_(), "test-mode patience lasts at least 10 ticks");
        int t = 9;
        while (steve.m_5448_() == null && t++ < 40) server.tickServer();
        assertSame(alex, steve.m_5448_(), "patience ran out: he hunts the player");

        List<Integer> hits = new ArrayList<>();
        // health is re-read after each drop, so each hit is measured against the health left by
        // the previous one.
        float health = alex.getHealth();
        for (int i = 0; i < 100; i++) {
            server.tickServer();
            if (alex.getHealth() < health) {
                // The 1e-4 tolerance absorbs float rounding in the subtraction.
                assertEquals(damage, health - alex.getHealth(), 1e-4, "a strike takes the attack damage");
                assertTrue(steve.m_20270_(alex) < 1.6f, "he strikes once he has run to the player");
                hits.add(i);
                health = alex.getHealth();
            }
        }
        assertTrue(hits.size() >= 3, "strikes: " + hits);
        // Consecutive hits must be at least 20 ticks apart: hits at ticks 3, 23 and 43 pass, but 3
        // and 22 would fail.
        for (int i = 1; i < hits.size(); i++) assertTrue(hits.get(i) - hits.get(i - 1) >= 20, "strikes at ticks " + hits);
    }

    @Test
    void theHuntEndsAfter120TicksOutOfSightOrAtOnceBeyond48Blocks() {
        ServerPlayer bea = player(server, "Bea", 200.5, 64, 0.5, 0);
        TorveRixEntity steve = summon(level, 212.5, 64, 0.5);
        awaitHunt(steve, bea);
        // Walled in: he cannot see her any more.
        fill(level, 199, 64, -1, 201, 66, 1, STONE);
        // The stone box is 3x3x3 around her; her own two-block column is then refilled with
        // f_50016_, leaving her enclosed.
        fill(level, 200, 64, 0, 200, 65, 0, Blocks.f_50016_);
        int unseen = 0;
        // The cap of 200 makes a hunt that never ends fail the assertion instead of looping
        // forever.
        while (steve.m_5448_() != null && unseen < 200) {
            server.tickServer();
            unseen++;
        }
        assertNull(steve.m_5448_());
        // The 119..121 window allows one tick either side of 120.
        assertTrue(unseen >= 119 && unseen <= 121, "the hunt ended after " + unseen + " ticks out of sight");
        steve.m_146870_();

        ServerPlayer cy = player(server, "Cy", 400.5, 64, 0.5, 0);
        steve = summon(level, 410.5, 64, 0.5);
        awaitHunt(steve, cy);
        // 47 blocks west of his current x, on his z, keeps her inside 48; the 49 blocks below is
        // past it, and the hunt must end within a single tick.
        cy.m_6021_(steve.m_20185_() - 47, 64, 0.5);
        server.runTicks(5);
        assertSame(cy, steve.m_5448_(), "47 blocks away in sight: still hunted");
        cy.m_6021_(steve.m_20185_() - 49, 64, 0.5);
        server.tickServer();
        assertNull(steve.m_5448_(), "beyond 48 blocks the hunt ends");
    }

    @Test
    void creativeAndSpectatorPlayersAreNeverHunted() {
        ServerPlayer dan = player(server, "Dan", 600.5, 64, 0.5, 0);
        TorveRixEntity steve = summon(level, 604.5, 64, 0.5);
        // In each mode, m_5448_ must stay null on every one of 100 ticks.
        for (GameMode mode : new GameMode[] {GameMode.CREATIVE, GameMode.SPECTATOR}) {
            dan.setGameMode(mode);
            for (int i = 0; i < 100; i++) {
                server.tickServer();
                assertNull(steve.m_5448_(), mode + " player hunted");
            }
        }
        dan.setGameMode(GameMode.SURVIVAL);
        dan.m_6021_(steve.m_20185_() - 4, 64, steve.m_20189_()); // idle walks may have taken him off
        awaitHunt(steve, dan);
        // Turning spectator mid-hunt must end it within one tick.
        dan.setGameMode(GameMode.SPECTATOR);
        server.tickServer();
        assertNull(steve.m_5448_(), "a hunt ends when the player turns spectator");
    }

    private static void awaitHunt(TorveRixEntity steve, ServerPlayer player) {
        for (int t = 0; t < 40 && steve.m_5448_() == null; t++) server.tickServer();
        assertSame(player, steve.m_5448_(), "hunted");
    }
}
