/*
 * Plays the desert temple trap beat on servers that StoryWorld starts from a string of settings
 * lines. The results are checked from outside through blocks, entities, player health and
 * position, kick reasons and TorveRixStory's saved flags. In the main scene the player steps on
 * the plate, the TNT below is removed and Green Steve appears. He crouches at the rim of an opened
 * shaft, drops down and strikes the player, and the player is then moved into a bedrock vault with
 * eight creepers and kicked. Other tests show that plates without TNT in range, plates off the
 * overworld, spectators and story mode off start nothing. They also show that outside test mode
 * the scene does not replay, and that leaving mid-scene ends it. Explosions by the plate are
 * cancelled during the scene and go through once it has ended.
 */
package com.torverix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torverix.TorveRixStory;
import com.torverix.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The desert temple trap scene and the vault, as the host plays them (story mode, test mode). */
class DesertTempleTrapTest {
    /**
     * Plate used by most tests: the TNT is checked three blocks below it, and the shaft rim lies
     * fourteen above.
     */
    private static final BlockPos PLATE = new BlockPos(40, 64, 40);
    private MinecraftServer server;

    /** A scene cut short by a failed assertion is played out, so its static state does not reach the next test. */
    @AfterEach
    void stop() {
        // Null when the test failed before StoryWorld.start returned; 300 ticks matches the
        // longest wait the tests give one scene.
        if (server == null) return;
        server.runTicks(300);
        server.stop();
    }

    @Test
    void aTrapPlateIsDisarmedAndGreenSteveDropsDownTheShaftToStrike() {
        server = StoryWorld.start("");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        StoryWorld.buildTrap(level, PLATE);
        // The block one below and two along x from the plate, used as the target of the test
        // explosions.
        BlockPos grass = PLATE.m_7918_(2, -1, 0);

        StoryWorld.stepOn(alex, PLATE);
        server.tickServer();
        // Checked after a single tick, so disarming and the plate step both happen on the first
        // tick after stepping on.
        assertTrue(level.m_8055_(PLATE.m_7918_(0, -3, 0)).m_60795_(), "the TNT is removed");
        assertTrue(level.m_8055_(PLATE.m_7918_(0, -1, 0)).m_60713_(Blocks.f_50064_), "cut sandstone under the plate");
        assertTrue(TorveRixStory.plateStepDone(level));
        // A power-3 explosion beside the plate must leave the block in place while the scene runs;
        // the same blast after the kick removes it.
        level.m_254849_(null, grass.m_123341_() + 0.5, 64, grass.m_123343_() + 0.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.m_8055_(grass).m_60713_(Blocks.f_50440_), "an explosion by the plate is cancelled during the scene");

        // The loop stops at the first loss of health or after 300 ticks; crouchedAtRim is
        // rewritten on each crouching tick, so it holds the last crouching tick before the drop.
        boolean crouchedAtRim = false;
        TorveRixEntity steve = null;
        float health = alex.getHealth();
        for (int t = 0; t < 300 && alex.getHealth() == health; t++) {
            server.tickServer();
            steve = greenSteve(level);
            if (steve != null && steve.m_20089_() == Pose.CROUCHING) {
                assertTrue(level.m_8055_(PLATE.m_7918_(0, 13, 0)).m_60795_(), "the shaft is open");
                // The rim is 14 above the plate, so y 78 for PLATE, and within one block of the
                // plate's centre at x + 0.5, z + 0.5, i.e. 40.5, 40.5.
                crouchedAtRim = steve.m_20186_() == PLATE.m_123342_() + 14
                        && horizontal(steve, PLATE.m_123341_() + 0.5, PLATE.m_123343_() + 0.5) < 1.0;
            }
        }
        assertTrue(crouchedAtRim, "he crouches at the rim of the shaft");
        // The strike costs exactly 6 health, within 1e-4.
        assertEquals(health - 6.0F, alex.getHealth(), 1.0E-4, "he strikes the player");
        assertEquals(alex.m_20186_(), steve.m_20186_(), 0.5, "after dropping down to the player");
        double apart = horizontal(steve, alex.m_20185_(), alex.m_20189_());
        assertTrue(apart < 2.0);
        // One more tick for the knockback: the horizontal distance must grow by more than half a
        // block from the value just measured.
        server.tickServer();
        assertTrue(horizontal(steve, alex.m_20185_(), alex.m_20189_()) > apart + 0.5, "the strike knocks the player back");

        // The kick ends the scene, and with it the shield around the plate.
        StoryWorld.runUntilKicked(server, alex);
        level.m_254849_(null, grass.m_123341_() + 0.5, 64, grass.m_123343_() + 0.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.m_8055_(grass).m_60795_(), "once the scene is over the plate is no longer shielded");
    }

    @Test
    void theVaultHoldsEightIgnitedCreepersWhoseBlastsAreCancelledThenKicks() {
        server = StoryWorld.start("");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        StoryWorld.buildTrap(level, PLATE);
        StoryWorld.stepOn(alex, PLATE);
        // Ticks until the player's height drops to 0 or below, which happens once they are moved
        // into the vault, or until 300 ticks pass.
        for (int t = 0; t < 300 && alex.m_20186_() > 0; t++) server.tickServer();

        // The vault spot is fixed at 0.5, -60, 0.5 wherever the plate was; the four bedrock
        // samples lie below, beside and above that spot.
        assertEquals(0.5, alex.m_20185_());
        assertEquals(-60.0, alex.m_20186_());
        assertEquals(0.5, alex.m_20189_());
        for (BlockPos shell : List.of(new BlockPos(0, -61, 0), new BlockPos(3, -60, 0), new BlockPos(-2, -60, -3), new BlockPos(0, -56, 0))) {
            assertTrue(level.m_8055_(shell).m_60713_(Blocks.f_50752_), "bedrock at " + shell);
        }
        List<Creeper> creepers = creepers(level);
        assertEquals(8, creepers.size());
        assertTrue(TorveRixStory.beatTwoDone(level));
        assertTrue(TorveRixStory.trapScenePlayed(level));

        // The kick reason must contain "Connection Terminated" and end with the forced-exit tag;
        // on failure the reason itself is shown.
        String reason = StoryWorld.runUntilKicked(server, alex);
        assertTrue(reason.contains("Connection Terminated") && reason.endsWith("[Game Glitched - Forced Exit]"), reason);
        // Checked after the kick on the creepers found before it: each must have a positive swell.
        assertTrue(creepers.stream().allMatch(c -> c.getSwell() > 0), "the creepers were ignited");
        // 40 more ticks let them go off; the block at x 4, just past the bedrock checked at x 3,
        // must still be stone.
        server.runTicks(40);
        assertTrue(creepers(level).isEmpty(), "the creepers went off");
        assertTrue(level.m_8055_(new BlockPos(4, -60, 0)).m_60713_(Blocks.STONE), "their blasts were cancelled");
    }

    @Test
    void withWorldRecreationOffTheStoryEndsAtTheVaultAndTheNextLoginWakesThePlayerAtHome() {
        // Settings are passed as key = value lines; here world recreation and post-story
        // encounters are both off.
        server = StoryWorld.start("worldRecreation = false\npostStoryEncounters = false\n");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        BlockPos bed = new BlockPos(10, 64, -12);
        // The bed placed by the player is where the next login puts them, at x + 0.5, z + 0.5 of
        // the bed block.
        alex.placeBlock(bed, Blocks.f_50028_.m_49966_());
        StoryWorld.buildTrap(level, PLATE);
        StoryWorld.stepOn(alex, PLATE);

        assertTrue(StoryWorld.runUntilKicked(server, alex).endsWith("[Game Glitched - Forced Exit]"));
        assertTrue(TorveRixStory.isStoryFinished(level));
        assertFalse(TorveRixStory.forestPending(level));
        // Without world recreation the player's level key after the kick is still the one they
        // started in.
        assertEquals(Level.f_46428_, alex.m_9236_().m_46472_(), "no forest");

        // Logging in again with the same name on the same server: the player must be back at the
        // bed and receive a message starting "You wake up in your bed."
        ServerPlayer back = server.m_6846_().login("Alex");
        assertEquals(Level.f_46428_, back.m_9236_().m_46472_());
        assertEquals(bed.m_123341_() + 0.5, back.m_20185_());
        assertEquals(bed.m_123343_() + 0.5, back.m_20189_());
        assertTrue(back.receivedMessages().stream().anyMatch(m -> m.startsWith("You wake up in your bed.")));
        assertFalse(TorveRixStory.encountersAllowed(level), "post-story encounters are off");
    }

    @Test
    void onlyAnOverworldPlateWithTntOneToFiveBlocksBelowStartsTheSceneAndOnlyForAPlayerInTheGame() {
        server = StoryWorld.start("");
        ServerLevel level = server.m_129783_();
        ServerLevel forest = server.m_129880_(ModDimensions.RECREATED_FOREST_LEVEL);
        ServerPlayer alex = server.m_6846_().login("Alex");
        // Three plates that must not start a scene: bare has no TNT, deep has TNT six below, and
        // elsewhere is in the forest dimension with TNT two below; PLATE itself is then tried by a
        // spectator.
        BlockPos bare = new BlockPos(20, 64, 0), deep = new BlockPos(30, 64, 0), elsewhere = new BlockPos(40, 64, 0);
        level.m_7731_(bare, Blocks.STONE_PRESSURE_PLATE.m_49966_(), 2);
        level.m_7731_(deep, Blocks.STONE_PRESSURE_PLATE.m_49966_(), 2);
        level.m_7731_(deep.m_7918_(0, -6, 0), Blocks.f_50077_.m_49966_(), 2);
        forest.m_7731_(elsewhere, Blocks.STONE_PRESSURE_PLATE.m_49966_(), 2);
        forest.m_7731_(elsewhere.m_7918_(0, -2, 0), Blocks.f_50077_.m_49966_(), 2);
        StoryWorld.buildTrap(level, PLATE);

        for (BlockPos plate : List.of(bare, deep)) {
            StoryWorld.stepOn(alex, plate);
            // 20 ticks after each step give a scene time to start before the checks further down.
            server.runTicks(20);
        }
        alex.m_8999_(forest, elsewhere.m_123341_() + 0.5, 64, elsewhere.m_123343_() + 0.5, 0.0F, 0.0F);
        server.runTicks(20);
        alex.m_8999_(level, 0.5, 64, 0.5, 0.0F, 0.0F);
        // Back in the overworld at the origin, but as a spectator, so stepping on the armed trap
        // must leave it armed.
        alex.setGameMode(Player.GameMode.SPECTATOR);
        StoryWorld.stepOn(alex, PLATE);
        server.runTicks(20);
        assertFalse(TorveRixStory.plateStepDone(level), "no scene started");
        assertTrue(level.m_8055_(PLATE.m_7918_(0, -3, 0)).m_60713_(Blocks.f_50077_), "a spectator leaves the trap armed");
        assertNull(greenSteve(level));
        assertTrue(level.m_8055_(deep.m_7918_(0, -6, 0)).m_60713_(Blocks.f_50077_), "TNT six below is no trap");
        assertTrue(forest.m_8055_(elsewhere.m_7918_(0, -2, 0)).m_60713_(Blocks.f_50077_), "only the overworld has the trap");

        BlockPos corner = new BlockPos(50, 64, 0);
        level.m_7731_(corner, Blocks.STONE_PRESSURE_PLATE.m_49966_(), 2);
        // TNT five below and offset by one in x and minus one in z, so the search reaches at least
        // that far around the plate's column.
        level.m_7731_(corner.m_7918_(1, -5, -1), Blocks.f_50077_.m_49966_(), 2);
        alex.setGameMode(Player.GameMode.SURVIVAL);
        StoryWorld.stepOn(alex, corner);
        server.runTicks(20);
        assertTrue(TorveRixStory.plateStepDone(level), "TNT five below, one column aside, is a trap");
        assertTrue(level.m_8055_(corner.m_7918_(1, -5, -1)).m_60795_());
        assertNotNull(greenSteve(level));
        StoryWorld.runUntilKicked(server, alex);
    }

    @Test
    void withStoryModeOffTheTrapPlateIsLeftToTheGame() {
        // With storyMode = false the whole 300 ticks pass with no disarm, no saved plate step and
        // no kick.
        server = StoryWorld.start("storyMode = false\n");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        StoryWorld.buildTrap(level, PLATE);
        StoryWorld.stepOn(alex, PLATE);
        server.runTicks(300);
        assertTrue(level.m_8055_(PLATE.m_7918_(0, -3, 0)).m_60713_(Blocks.f_50077_), "the trap is not disarmed");
        assertFalse(TorveRixStory.plateStepDone(level), "no scene started");
        assertNull(alex.kickReason());
    }

    @Test
    void outsideTestModeTheSceneDoesNotReplayAfterBeatTwo() {
        // testMode off, so the scene may play only once per world; worldRecreation off as well.
        server = StoryWorld.start("testMode = false\nworldRecreation = false\n");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        StoryWorld.buildTrap(level, PLATE);
        StoryWorld.stepOn(alex, PLATE);
        StoryWorld.runUntilKicked(server, alex);

        ServerPlayer back = server.m_6846_().login("Alex");
        BlockPos second = new BlockPos(-40, 64, 40);
        // A second trap elsewhere: its TNT is still removed, but no other part of the scene plays.
        StoryWorld.buildTrap(level, second);
        StoryWorld.stepOn(back, second);
        server.runTicks(300);
        assertTrue(level.m_8055_(second.m_7918_(0, -3, 0)).m_60795_(), "the trap is still disarmed");
        assertNull(greenSteve(level), "but Green Steve does not come again");
        assertNull(back.kickReason());
        // 64 is the height of the plate the player stepped on, so they were not moved to the
        // vault.
        assertEquals(64.0, back.m_20186_(), "nor is the player taken to the vault");
    }

    @Test
    void aPlayerLeavingMidSceneEndsIt() {
        server = StoryWorld.start("");
        ServerLevel level = server.m_129783_();
        ServerPlayer alex = server.m_6846_().login("Alex");
        StoryWorld.buildTrap(level, PLATE);
        StoryWorld.stepOn(alex, PLATE);
        // Waits at most 40 ticks for Green Steve to appear.
        for (int t = 0; t < 40 && greenSteve(level) == null; t++) server.tickServer();
        TorveRixEntity steve = greenSteve(level);
        assertNotNull(steve);

        // Logging out mid-scene: within 100 ticks he is removed, beat two stays unmarked and the
        // plate is no longer shielded.
        server.m_6846_().logout(alex);
        server.runTicks(100);
        assertTrue(steve.m_213877_(), "Green Steve is removed");
        assertFalse(TorveRixStory.beatTwoDone(level));
        BlockPos grass = PLATE.m_7918_(2, -1, 0);
        level.m_254849_(null, grass.m_123341_() + 0.5, 64, grass.m_123343_() + 0.5, 3.0F, Level.ExplosionInteraction.TNT);
        assertTrue(level.m_8055_(grass).m_60795_(), "the plate is no longer shielded");
    }

    /**
     * Returns the first Green Steve in the level, or null; the tests expect at most one at a time.
     */
    private static TorveRixEntity greenSteve(ServerLevel level) {
        for (Entity e : level.entities()) if (e instanceof TorveRixEntity steve) return steve;
        return null;
    }

    private static List<Creeper> creepers(ServerLevel level) {
        List<Creeper> found = new ArrayList<>();
        for (Entity e : level.entities()) if (e instanceof Creeper c) found.add(c);
        return found;
    }

    /**
     * Distance in the plane of the x and z arguments, ignoring height; offsets of 3 and 4 give 5.
     */
    private static double horizontal(Entity e, double x, double z) {
        return Math.hypot(e.m_20185_() - x, e.m_20189_() - z);
    }
}
