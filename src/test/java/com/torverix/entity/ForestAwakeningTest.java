/*
 * Drives the story's forest stretch end to end on a real server: a player builds a house, steps on
 * the trap, is kicked by the vault, and the assertions follow what the story leaves in the
 * recreated forest dimension. Each test starts a fresh world through StoryWorld, so no state
 * carries between tests except through the config folder. Helpers chain in a fixed order:
 * buildHouse must run before intoTheVault so the copy has a chest to find, and untilComing must
 * follow a fresh login after the kick. The later tests reuse inTheForestAfterComing to reach the
 * ending, then check the kick, the flag file and the return.
 */
package com.torverix.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.torverix.TorveRixStory;
import com.torverix.world.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

/** The world recreation, beats three and four and the return, as the host plays them after the vault. */
class ForestAwakeningTest {
    /**
     * Where StoryWorld.buildTrap puts the trap and where stepOn drops the player; it lies well
     * away from HOME, so the trap does not touch the house.
     */
    private static final BlockPos PLATE = new BlockPos(40, 64, 40);
    /** The middle of the player's house; the chest is the last thing they place in it. */
    private static final BlockPos HOME = new BlockPos(12, 64, -20);
    /**
     * The chest spot, taken relative to HOME; the return test expects the player to wake at its x
     * and z plus 0.5.
     */
    private static final BlockPos CHEST = HOME.m_7918_(-2, 0, -1);
    /**
     * The exact chat line untilComing waits for; other tests also check that it never reached the
     * wrong player.
     */
    private static final String COMING = "<Green Steve> I am coming.";
    private MinecraftServer server;

    @AfterEach
    void stop() {
        // Null when StoryWorld.start threw before assigning, so there is nothing to stop.
        if (server != null) server.stop();
    }

    @Test
    void theVaultKickLeavesThePlayerInTheRecreatedForestWithTreesAndACopyOfTheirHouse() {
        // An empty string leaves StoryWorld.start to add only testMode = true under [story].
        server = StoryWorld.start("");
        ServerPlayer alex = server.m_6846_().login("Alex");
        buildHouse(alex);
        intoTheVault(alex);

        ServerLevel forest = forest();
        assertEquals(ModDimensions.RECREATED_FOREST_LEVEL, alex.m_9236_().m_46472_());
        assertEquals(new Vec3(0.5, 64, 0.5), alex.m_20182_(), "on the surface at 0, 0");
        assertTrue(forest.m_204166_(alex.m_20183_()).m_203565_(Biomes.f_48205_));
        assertTrue(TorveRixStory.forestPending(forest));
        assertEquals(alex.m_20149_(), TorveRixStory.forestPlayerUuid(forest));
        // The forest records the kicked player's UUID and a landing point, and the assertion at 54
        // shows the player standing at its block centre.
        assertEquals(new BlockPos(0, 64, 0), TorveRixStory.forestDestinationOrNull(forest));
        int oak = 0, birch = 0;
        // Scans a 91 by 91 area, seven layers high, around the landing point, counting two log
        // kinds that the assertion message names oak and birch.
        for (BlockPos pos : BlockPos.m_121940_(new BlockPos(-45, 64, -45), new BlockPos(45, 70, 45))) {
            if (forest.m_8055_(pos).m_60713_(Blocks.f_49999_)) oak++;
            if (forest.m_8055_(pos).m_60713_(Blocks.f_50001_)) birch++;
        }
        assertTrue(oak > 0 && birch > 0, "oak and birch trees around: " + oak + ", " + birch);

        // The returned position holds the same block kind as the chest placed last in buildHouse,
        // so every offset below is taken from the copied chest. For example, copy plus (4,0,3)
        // maps back to CHEST plus (4,0,3), which is HOME plus (2,0,2), where buildHouse placed the
        // third block; copy plus (5,1,1) maps to HOME plus (3,1,0), a wall.
        BlockPos copy = TorveRixStory.duplicatedHouseOrNull(forest);
        assertTrue(Math.abs(copy.m_123341_()) <= 24 && Math.abs(copy.m_123343_() - 160) <= 24, "160 blocks ahead: " + copy);
        assertTrue(forest.m_8055_(copy).m_60713_(Blocks.f_50087_), "the house is found by the last block placed");
        // Slot 0 of the copied chest must hold the stack of 5 that buildHouse put in the original.
        ItemStack kept = ((ChestBlockEntity) forest.m_7702_(copy)).m_8020_(0);
        assertEquals(5, kept.m_41613_(), "with the chest's items");
        assertTrue(forest.m_8055_(copy.m_7918_(4, 0, 3)).m_60713_(Blocks.f_50028_));
        assertTrue(forest.m_8055_(copy.m_7918_(0, 0, 2)).m_60713_(Blocks.f_50094_));
        assertTrue(forest.m_8055_(copy.m_7918_(2, 0, -2)).m_60713_(Blocks.f_50154_));
        assertTrue(forest.m_8055_(copy.m_7918_(5, 1, 1)).m_60713_(Blocks.f_50705_), "walls");
        assertTrue(forest.m_8055_(copy.m_7918_(2, 3, 1)).m_60713_(Blocks.f_50705_), "roof");
    }

    @Test
    void aPlayerWhoPlacedNoHouseGetsTheStarterCabin() {
        server = StoryWorld.start("");
        intoTheVault(server.m_6846_().login("Bea"));

        ServerLevel forest = forest();
        // Without a house, the returned position is the cabin's middle, not a chest. The offsets
        // checked below match buildHouse's layout around HOME: floor at -1, the first placed block
        // at (0,0,-3), the chest at (-2,0,-1) and the roof at height 3.
        BlockPos cabin = TorveRixStory.duplicatedHouseOrNull(forest);
        assertTrue(forest.m_8055_(cabin.m_7918_(0, -1, 0)).m_60713_(Blocks.f_50652_));
        assertTrue(forest.m_8055_(cabin.m_7918_(0, 0, -3)).m_60713_(Blocks.f_50154_));
        assertTrue(forest.m_8055_(cabin.m_7918_(2, 0, 2)).m_60713_(Blocks.f_50028_));
        assertTrue(forest.m_8055_(cabin.m_7918_(-2, 0, -1)).m_60713_(Blocks.f_50087_));
        assertTrue(forest.m_8055_(cabin.m_7918_(-2, 0, 1)).m_60713_(Blocks.f_50094_));
        assertTrue(forest.m_8055_(cabin.m_7918_(0, 3, 0)).m_60713_(Blocks.f_50705_));
    }

    @Test
    void afterARestartTheNextLoginIsInTheForestWhereGreenSteveSaysHeIsComingAndPeeksFromBehind() {
        server = StoryWorld.start("");
        intoTheVault(server.m_6846_().login("Alex"));
        // Stops the server and reopens the same world folder, so the forest state has to survive
        // saving and loading.
        server.stop();
        server = new MinecraftServer(server.getWorldPath());
        server.start();

        ServerPlayer alex = server.m_6846_().login("Alex");
        assertEquals(ModDimensions.RECREATED_FOREST_LEVEL, alex.m_9236_().m_46472_());
        int ticks = untilComing(alex);
        TorveRixEntity steve = null;
        // If more than one TorveRixEntity is present, the last one iterated is the one checked.
        for (Entity e : forest().entities()) if (e instanceof TorveRixEntity s) steve = s;
        assertNotNull(steve);
        assertTrue(steve.isPeekabooActor());
        double dx = steve.m_20185_() - alex.m_20185_(), dz = steve.m_20189_() - alex.m_20189_();
        double dist = Math.hypot(dx, dz);
        // Allows one block of slack around the 18 to 26 blocks named in the message.
        assertTrue(dist >= 17.0 && dist <= 27.0, "18 to 26 blocks away: " + dist);
        Vec3 look = alex.m_20252_(1.0F);
        // The horizontal offset is dotted with the look vector and divided by the distance.
        // Straight ahead would give about 1 and straight behind -1; anything under 0.2 passes as
        // not in front.
        assertTrue((dx * look.f_82479_ + dz * look.f_82481_) / dist < 0.2, "behind the player");
        assertTrue(TorveRixStory.beatThreeDone(forest()));
        // The range is checked only after the spawn checks, so a failure there reports the
        // position first.
        assertTrue(ticks >= 1800 && ticks <= 2400, "1800 to 2400 ticks after the login, not " + ticks);
    }

    @Test
    void theForestBeatWaitsForItsOwnPlayer() {
        server = StoryWorld.start("");
        intoTheVault(server.m_6846_().login("Alex"));

        // A second player logs in after Alex has been kicked, while the forest is still pending
        // for Alex.
        ServerPlayer bea = server.m_6846_().login("Bea");
        // 2500 ticks exceeds the 2400-tick upper bound the restart test allows, so the beat would
        // already have fired if any player could trigger it.
        server.runTicks(2500);
        assertEquals(Level.f_46428_, bea.m_9236_().m_46472_());
        assertFalse(bea.receivedMessages().contains(COMING));
        assertFalse(TorveRixStory.beatThreeDone(forest()));
        // Alex logging in afterwards still lands in the forest, so the pending state stayed tied
        // to Alex.
        assertEquals(ModDimensions.RECREATED_FOREST_LEVEL, server.m_6846_().login("Alex").m_9236_().m_46472_());
    }

    @Test
    void comingWithinFourBlocksOfTheCopiedHouseEndsTheStoryWithHelloBrother() throws Exception {
        ServerPlayer alex = inTheForestAfterComing();
        ServerLevel forest = forest();
        BlockPos copy = TorveRixStory.duplicatedHouseOrNull(forest);
        // Puts the player 7 blocks from the copy's block centre along z, outside the four-block
        // range, for 200 ticks.
        alex.m_7678_(copy.m_123341_() + 0.5, copy.m_123342_(), copy.m_123343_() - 6.5, 0.0F, 0.0F);
        server.runTicks(200);
        assertFalse(alex.receivedMessages().contains("<Green Steve> Hello brother."), "not from 7 blocks off");

        // Now (2, 1) blocks from the copy's block centre, about 2.2 blocks away, which is inside
        // the range.
        alex.m_7678_(copy.m_123341_() + 2.5, copy.m_123342_(), copy.m_123343_() + 1.5, 0.0F, 0.0F);
        for (int t = 0; t < 300 && !alex.receivedMessages().contains("<Green Steve> Hello brother."); t++) server.tickServer();
        assertTrue(alex.receivedMessages().contains("<Green Steve> Hello brother."));
        boolean atTheDoor = false;
        for (Entity e : forest.entities()) {
            atTheDoor |= e instanceof TorveRixEntity s && !s.isPeekabooActor() && s.m_20275_(copy.m_123341_(), copy.m_123342_(), copy.m_123343_()) < 36;
        }
        assertTrue(atTheDoor, "Green Steve appears at the house");
        // Counted before the kick, in the cube around the player's block, so the count at 153
        // shows the explosion left terrain unchanged.
        int blocks = solidAround(forest, alex.m_20183_());
        float health = alex.getHealth();

        // The kick reason must carry both the termination text and the closing tag, and the health
        // loss is read after the kick.
        String reason = StoryWorld.runUntilKicked(server, alex);
        assertTrue(reason.contains("Connection Terminated") && reason.endsWith("[Story Complete - Game Crashed]"), reason);
        assertTrue(health - alex.getHealth() > 8.0F, "an explosion goes off at the player");
        assertEquals(blocks, solidAround(forest, alex.m_20183_()), "that breaks no blocks");
        // The ending leaves a flag file in the Forge config folder whose whole content is
        // "pending".
        Path flag = FMLPaths.CONFIGDIR.get().resolve("torverix/ending_popup.flag");
        assertEquals("pending", Files.readString(flag));
    }

    @Test
    void theNextLoginWakesThePlayerAtTheirOverworldHouseAndEncountersBegin() {
        ServerPlayer alex = inTheForestAfterComing();
        ServerLevel overworld = server.m_129783_();
        // Encounters in the overworld stay off until the story ends, and the final assertion shows
        // the ending turns them on.
        assertFalse(TorveRixStory.encountersAllowed(overworld));
        BlockPos copy = TorveRixStory.duplicatedHouseOrNull(forest());
        alex.m_7678_(copy.m_123341_() + 2.5, copy.m_123342_(), copy.m_123343_() + 1.5, 0.0F, 0.0F);
        StoryWorld.runUntilKicked(server, alex);

        ServerPlayer back = server.m_6846_().login("Alex");
        assertEquals(Level.f_46428_, back.m_9236_().m_46472_());
        // The new login lands in the overworld at the chest's block centre, not at the forest
        // landing point.
        assertEquals(CHEST.m_123341_() + 0.5, back.m_20185_());
        assertEquals(CHEST.m_123343_() + 0.5, back.m_20189_());
        assertTrue(back.receivedMessages().stream().anyMatch(m -> m.startsWith("You wake up in your bed.")));
        assertTrue(TorveRixStory.encountersAllowed(overworld));
    }

    /** Walls, floor and roof of planks and cobblestone; the player places door, bed, furnace and, last, a chest with 5 cobblestone. */
    private static void buildHouse(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Walks a 7 by 5 by 7 box around HOME: layer -1 becomes floor, layer 3 and the outer ring
        // at distance 3 become walls and roof, and the inside stays as the flat world left it.
        for (BlockPos pos : BlockPos.m_121940_(HOME.m_7918_(-3, -1, -3), HOME.m_7918_(3, 3, 3))) {
            int dy = pos.m_123342_() - HOME.m_123342_();
            boolean wall = Math.abs(pos.m_123341_() - HOME.m_123341_()) == 3 || Math.abs(pos.m_123343_() - HOME.m_123343_()) == 3;
            if (dy == -1) level.m_7731_(pos.m_7949_(), Blocks.f_50652_.m_49966_(), 2);
            else if (dy == 3 || wall) level.m_7731_(pos.m_7949_(), Blocks.f_50705_.m_49966_(), 2);
        }
        // Clears the wall block above the first placed spot, opening the wall at z minus 3 for
        // what goes there.
        level.m_7731_(HOME.m_7918_(0, 1, -3), Blocks.f_50016_.m_49966_(), 2);
        // Placed through the player rather than set directly, so the story sees player placements;
        // the chest placed last at 188 is what duplicatedHouseOrNull locates in the copy.
        player.placeBlock(HOME.m_7918_(0, 0, -3), Blocks.f_50154_.m_49966_());
        player.placeBlock(HOME.m_7918_(2, 0, 2), Blocks.f_50028_.m_49966_());
        player.placeBlock(HOME.m_7918_(-2, 0, 1), Blocks.f_50094_.m_49966_());
        player.placeBlock(CHEST, Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) level.m_7702_(CHEST)).m_6836_(0, new ItemStack(Blocks.f_50652_, 5));
    }

    /** The trap scene and the vault: the player ends up kicked. */
    private void intoTheVault(ServerPlayer player) {
        StoryWorld.buildTrap(server.m_129783_(), PLATE);
        StoryWorld.stepOn(player, PLATE);
        // Returns only after the kick, so the caller has to log in again to get a live player.
        StoryWorld.runUntilKicked(server, player);
    }

    /** Through the vault with a house, back in, and on to "I am coming.". */
    private ServerPlayer inTheForestAfterComing() {
        server = StoryWorld.start("");
        ServerPlayer alex = server.m_6846_().login("Alex");
        buildHouse(alex);
        intoTheVault(alex);
        // The kicked player object is replaced by the new login, which is the one the forest beat
        // acts on.
        alex = server.m_6846_().login("Alex");
        untilComing(alex);
        return alex;
    }

    private int untilComing(ServerPlayer player) {
        int t = 0;
        // Gives up after 3000 ticks and lets the assertion fail; otherwise it returns the ticks
        // spent, which the restart test checks against its window.
        while (!player.receivedMessages().contains(COMING) && t < 3000) {
            server.tickServer();
            t++;
        }
        assertTrue(player.receivedMessages().contains(COMING), "Green Steve says he is coming");
        return t;
    }

    private ServerLevel forest() {
        return server.m_129880_(ModDimensions.RECREATED_FOREST_LEVEL);
    }

    private static int solidAround(ServerLevel level, BlockPos at) {
        int n = 0;
        // Counts positions in the 11-block cube around the given block whose state fails m_60795_;
        // the ending test compares this count before and after the explosion.
        for (BlockPos pos : BlockPos.m_121940_(at.m_7918_(-5, -5, -5), at.m_7918_(5, 5, 5))) if (!level.m_8055_(pos).m_60795_()) n++;
        return n;
    }
}
