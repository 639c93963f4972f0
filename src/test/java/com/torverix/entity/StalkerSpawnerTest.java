/*
 * Checks where and when the stalker spawner places Green Steve around a logged-in survival player,
 * using SceneTest's fresh server per test, which has encounters on at once. Each test shapes the
 * terrain with box or cave, moves or modifies the player, then ticks with awaitSteve until a
 * matching entity appears, and asserts its flags and position. The rules test runs several phases
 * on one server in order, each phase relying on the entities the previous one left or removed.
 */
package com.torverix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;

/**
 * The stalker spawner as the host joins it: encounters allowed, a survival player logged in on the flat overworld
 * (looking +z), the server ticking, the player's digging and building posted by the host.
 */
class StalkerSpawnerTest extends SceneTest {

    @Test
    void onOpenFlatGroundAWatcherAppears18To38BlocksBehindThePlayer() {
        ServerPlayer player = server.m_6846_().login("Walker");
        // 3000 ticks is the 150 s named in the message; the first entity of any kind is taken.
        TorveRixEntity steve = awaitSteve(3000, s -> true);
        assertNotNull(steve, "no Green Steve came in 150 s");
        assertTrue(steve.isAmbientActor());
        double dx = steve.m_20185_() - player.m_20185_(), dz = steve.m_20189_() - player.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Allows about a block of slack around the 18 to 38 blocks in the test name.
        assertTrue(dist >= 17.3 && dist <= 38.7, "distance " + dist);
        // The player looks toward +z, so a dz above 0.71 would count as ahead of the player.
        assertTrue(dz <= 0.71, "in front of the player: dz " + dz);
        // On the flat overworld the spawn must stand on the ground, at exactly y 64.
        assertEquals(64.0, steve.m_20186_());
    }

    @Test
    void underARoofOfRockHeAppearsInACaveSpotOutOfThePlayersSight() {
        ServerPlayer player = server.m_6846_().login("Caver");
        cave(player);
        TorveRixEntity steve = awaitSteve(400, s -> true);
        assertNotNull(steve, "no Green Steve in the cave");
        assertTrue(steve.isAmbientActor());
        // The spot must fail the m_45527_ check that the message calls under the sky, and it must
        // also fail the spawner's own visibility test.
        assertFalse(level.m_45527_(steve.m_20183_()), "under the sky");
        assertFalse(TorveRixStalkerSpawner.spotVisibleTo(level, player, steve.m_20183_()), "in the player's sight");
    }

    @Test
    void afterTheTunnelIsDugTheAmbushWaitsAtAnOldFootstep() {
        ServerPlayer player = server.m_6846_().login("Digger");
        // Opens a two-high pocket at y 20 so the dig starts inside solid rock.
        box(0, 20, 0, 0, 21, 0, AIR);
        player.m_8999_(level, 0.5, 20, 0.5, 0, 0);
        // Each step breaks both blocks of the next slice, moves the player in and waits 20 ticks.
        // After 11 steps the player stands at z 11.5, so the asserted footstep must be at z 7.5 or
        // less.
        for (int z = 1; z <= 11; z++) { // one slice a second, +z
            assertTrue(player.breakBlock(new BlockPos(0, 20, z)) && player.breakBlock(new BlockPos(0, 21, z)));
            player.m_6021_(0.5, 20, z + 0.5);
            server.runTicks(20);
        }
        // One tick only, so the ambush must already be due when the dig ends.
        TorveRixEntity steve = awaitSteve(1, s -> true);
        assertNotNull(steve, "no ambush after the dig");
        assertTrue(steve.isAmbushActor() && steve.isAmbientActor());
        assertEquals(0.5, steve.m_20185_());
        assertEquals(20.0, steve.m_20186_());
        assertTrue(steve.m_20189_() <= player.m_20189_() - 4, "not at a footstep 4+ back: z " + steve.m_20189_());
    }

    @Test
    void atHomeWithTheBedUnderARoofTheWindowVenueGreetsHelloBrotherTheFirstTimeOnly() {
        ServerPlayer player = server.m_6846_().login("Homebody");
        // Places a bed-type block and, two above it, a block that acts as the roof over the bed.
        assertTrue(player.placeBlock(new BlockPos(3, 64, 0), Blocks.f_50028_.m_49966_()));
        assertTrue(player.placeBlock(new BlockPos(3, 66, 0), Blocks.f_50705_.m_49966_()));
        TorveRixEntity steve = awaitSteve(40000, TorveRixEntity::isWindowActor);
        assertNotNull(steve, "no window venue in 2000 s");
        assertTrue(steve.isAmbientActor());
        assertEquals(1, player.receivedMessages().stream().filter("<Green Steve> Hello brother."::equals).count());
        // A second window actor must come, and the greeting count stays at one.
        assertNotNull(awaitSteve(40000, s -> s.isWindowActor() && s != steve), "no second window venue");
        assertEquals(1, player.receivedMessages().stream().filter("<Green Steve> Hello brother."::equals).count(),
                "greeted again");
    }

    @Test
    void awayFromHomeTheRaiderAppearsWithinSevenBlocksOfTheBed() {
        ServerPlayer player = server.m_6846_().login("Traveller");
        assertTrue(player.placeBlock(new BlockPos(3, 64, 0), Blocks.f_50028_.m_49966_()));
        // Moves the player 57 blocks from the bed, so that the player is away from home.
        player.m_6021_(60.5, 64, 0.5);
        TorveRixEntity steve = awaitSteve(40000, TorveRixEntity::isRaiderActor);
        assertNotNull(steve, "no raider in 2000 s");
        BlockPos at = steve.m_20183_();
        // The raider must be within 7 blocks of the bed horizontally and within 2 blocks of its
        // height.
        assertTrue(Math.abs(at.m_123341_() - 3) <= 7 && Math.abs(at.m_123343_()) <= 7 && Math.abs(at.m_123342_() - 64) <= 2,
                "raider at " + at);
    }

    @Test
    void noneForCreativeOrSpectatorNorNearAnotherSteveNorPastTwoAmbientActors() {
        ServerPlayer player = server.m_6846_().login("Ruled");
        cave(player); // where he otherwise comes at the first try
        // Creative, then spectator, each ticked longer than the cave case needs, with no spawn
        // allowed.
        player.setGameMode(Player.GameMode.CREATIVE);
        server.runTicks(420);
        player.setGameMode(Player.GameMode.SPECTATOR);
        server.runTicks(400);
        assertEquals(List.of(), steves(), "came for a creative or spectator player");

        player.setGameMode(Player.GameMode.SURVIVAL);
        // Summoned 30 blocks behind the player, inside the 48-block exclusion named in the
        // message.
        TorveRixEntity other = summon(0.5, 20, -30.5);
        server.runTicks(600);
        assertEquals(List.of(other), steves(), "came while another stood within 48 blocks");

        other.m_146870_();
        List<TorveRixEntity> actors = new ArrayList<>();
        // Both actors stand 55 blocks off, beyond the 48-block exclusion, so only the two-actor
        // limit can keep a third away.
        for (int z : new int[] {0, 4}) { // two window actors in rock pockets 55 blocks off
            box(55, 20, z, 55, 21, z, AIR);
            TorveRixEntity actor = summon(55.5, 20, z + 0.5);
            actor.setAmbientActor(true);
            actor.setWindowActor(true);
            actors.add(actor);
        }
        server.runTicks(600);
        assertEquals(actors, steves(), "a third ambient actor came");

        // With one actor removed, the limit no longer applies and a new one must come within 420
        // ticks.
        actors.get(0).m_146870_();
        assertNotNull(awaitSteve(420, s -> !actors.contains(s)), "none came with one ambient actor left");
    }

    /** The player in a pocket at y=20 under solid rock; 12 blocks behind, a hall (x -20..20, z -40..-12, 2 high). */
    private void cave(ServerPlayer player) {
        // The hall is cleared first, then the pocket at the origin, so the player's pocket stays
        // sealed from the hall by at least 11 blocks of rock.
        box(-20, 20, -40, 20, 21, -12, AIR);
        box(0, 20, 0, 0, 21, 0, AIR);
        player.m_8999_(level, 0.5, 20, 0.5, 0, 0);
    }
}
