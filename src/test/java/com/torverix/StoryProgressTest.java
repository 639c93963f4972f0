/*
 * Checks TorveRixStory's story data on one world across a server stop and a restart. The mark
 * methods act as latches that answer true on the first call and false once their step is set.
 * Every value written before the stop has to read back on a new server opened on the same world
 * folder. This covers the forest step with its player, dimension and destination, both house
 * positions, the vault player and the post-story return. Clearing the forest step at the end
 * resets its flag and its stored player.
 */
package com.torverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.torverix.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModLoader;

class StoryProgressTest {

    @Test
    void latchesAnswerOnceAndEveryFieldOutlivesARestart() {
        Path world = TestGame.freshGameDir().resolve("world");
        ModLoader.get();
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerLevel level = server.m_129783_();

        assertTrue(TorveRixStory.markPlateStep(level));
        assertFalse(TorveRixStory.markPlateStep(level));
        assertTrue(TorveRixStory.markBeatTwoDone(level));
        assertFalse(TorveRixStory.markBeatTwoDone(level));
        // markTrapSceneDone is checked only for its first answer.
        assertTrue(TorveRixStory.markTrapSceneDone(level));
        assertTrue(TorveRixStory.markSaidBrother(level));
        assertFalse(TorveRixStory.markSaidBrother(level));
        TorveRixStory.markForestPending(level, "player-1", ModDimensions.RECREATED_FOREST_LEVEL, new BlockPos(3, 70, -4));
        TorveRixStory.setDuplicatedHouse(level, new BlockPos(160, 64, 0));
        TorveRixStory.setPlayerBuiltHouse(level, new BlockPos(10, 64, 12));
        TorveRixStory.markVaultPending(level, "player-1");
        // A second vault call with another player: after the reload vaultPlayerUuid still gives
        // player-1, so the first stored player is kept.
        TorveRixStory.markVaultPending(level, "player-2");
        TorveRixStory.preparePostStoryReturn(level);
        // The first server is stopped before a second one opens the same world folder, so every
        // read below must come from what was saved.
        server.stop();

        MinecraftServer again = new MinecraftServer(world);
        again.start();
        ServerLevel reloaded = again.m_129783_();
        assertTrue(TorveRixStory.plateStepDone(reloaded));
        assertTrue(TorveRixStory.beatTwoDone(reloaded));
        // Beat three was never marked, so it reads false after the reload.
        assertFalse(TorveRixStory.beatThreeDone(reloaded));
        assertTrue(TorveRixStory.trapScenePlayed(reloaded));
        // A false answer on the reloaded world shows the latch itself was saved, not only a
        // getter's value.
        assertFalse(TorveRixStory.markSaidBrother(reloaded));
        assertTrue(TorveRixStory.forestPending(reloaded));
        assertEquals("player-1", TorveRixStory.forestPlayerUuid(reloaded));
        // Compared by reference, so the reload must give back the ModDimensions constant itself.
        assertTrue(TorveRixStory.forestDimension(reloaded) == ModDimensions.RECREATED_FOREST_LEVEL);
        assertEquals(new BlockPos(3, 70, -4), TorveRixStory.forestDestinationOrNull(reloaded));
        assertEquals(new BlockPos(160, 64, 0), TorveRixStory.duplicatedHouseOrNull(reloaded));
        assertEquals(new BlockPos(10, 64, 12), TorveRixStory.playerBuiltHouseOrNull(reloaded));
        assertEquals("player-1", TorveRixStory.vaultPlayerUuid(reloaded));
        assertTrue(TorveRixStory.isPostStoryReturnPending(reloaded));
        // A pending post-story return does not mark the story finished; the two are separate
        // flags.
        assertFalse(TorveRixStory.isStoryFinished(reloaded));

        TorveRixStory.clearForestPending(reloaded);
        assertFalse(TorveRixStory.forestPending(reloaded));
        assertEquals("", TorveRixStory.forestPlayerUuid(reloaded));
        again.stop();
    }
}
