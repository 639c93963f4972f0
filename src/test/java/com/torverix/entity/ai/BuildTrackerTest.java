/*
 * Checks home tracking as a player places and breaks blocks. A placed bed becomes both the
 * player's home bed and the story's built house, and the player counts as home within 12 blocks of
 * it until it is broken. Each of the three houseBlocks moves the house without becoming the home
 * bed, while the block placed at (0, 64, 3) leaves the house where it was. A bed placed in the
 * recreated forest level becomes the home bed but does not move the overworld house.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torverix.TorveRixStory;
import com.torverix.entity.SceneTest;
import com.torverix.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Home tracking from the blocks a player places and breaks, as the host posts them. */
class BuildTrackerTest extends SceneTest {

    @Test
    void aPlacedBedIsHomeWithinTwelveBlocksUntilItIsBroken() {
        ServerPlayer player = server.m_6846_().login("Settler");
        BlockPos bed = new BlockPos(5, 64, 5);
        assertTrue(player.placeBlock(bed, Blocks.f_50028_.m_49966_()));
        assertEquals(bed, TorveRixBuildTracker.homeBedOrNull(player));
        assertEquals(bed, TorveRixStory.playerBuiltHouseOrNull(level), "the story's house");
        // The bed at block x 5 has its center at 5.5, so offsets of 11.9 and 12.1 from it sit just
        // inside and just outside the 12-block radius.
        player.m_6021_(5.5 + 11.9, 64, 5.5);
        assertTrue(TorveRixBuildTracker.isHome(player), "11.9 blocks off");
        player.m_6021_(5.5 + 12.1, 64, 5.5);
        assertFalse(TorveRixBuildTracker.isHome(player), "12.1 blocks off");

        assertTrue(player.breakBlock(bed));
        // Only the home bed is checked after the break; the story's house is not.
        assertNull(TorveRixBuildTracker.homeBedOrNull(player), "the broken bed is still home");
    }

    @Test
    void aDoorChestOrFurnaceMovesTheHouseAndABedOutsideTheOverworldIsHomeButNotTheHouse() {
        ServerPlayer player = server.m_6846_().login("Builder");
        Block[] houseBlocks = {Blocks.f_50154_, Blocks.f_50087_, Blocks.f_50094_};
        // Each block goes one step further along x (10, 11, 12), and each must move the house to
        // itself, so the last house is at (12, 64, 0).
        for (int i = 0; i < houseBlocks.length; i++) {
            BlockPos at = new BlockPos(10 + i, 64, 0);
            assertTrue(player.placeBlock(at, houseBlocks[i].m_49966_()));
            assertEquals(at, TorveRixStory.playerBuiltHouseOrNull(level), houseBlocks[i] + " moved no house");
        }
        // None of the three is a bed, so the home bed must still be unset.
        assertNull(TorveRixBuildTracker.homeBedOrNull(player), "a furnace became the home bed");
        // The result of this placement is not asserted; only that the house stays at the last
        // house block.
        player.placeBlock(new BlockPos(0, 64, 3), Blocks.f_50076_.m_49966_());
        assertEquals(new BlockPos(12, 64, 0), TorveRixStory.playerBuiltHouseOrNull(level), "bricks moved the house");

        ServerLevel forest = server.m_129880_(ModDimensions.RECREATED_FOREST_LEVEL);
        // The player is put in the forest level, so the bed below is placed there and not in the
        // overworld.
        player.m_8999_(forest, 0.5, 64, 0.5, 0, 0);
        BlockPos forestBed = new BlockPos(2, 64, 2);
        assertTrue(player.placeBlock(forestBed, Blocks.f_50028_.m_49966_()));
        assertEquals(forestBed, TorveRixBuildTracker.homeBedOrNull(player));
        // The house is read from the overworld level, where it must still be at (12, 64, 0).
        assertEquals(new BlockPos(12, 64, 0), TorveRixStory.playerBuiltHouseOrNull(level), "a forest bed moved the house");
    }
}
