/*
 * Checks the torch blackout: a watcher Steve caught in an open cave hall puts out the torches near
 * him, vanishes, and the torches come back afterwards. The test clears a hall at y 20 to 21,
 * places three torches within 10 blocks of where he is summoned and one about 15 blocks off, then
 * logs in a player looking at him. It then waits in stages with ticksUntil and checks torch state
 * and his vanishing at each stage.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torverix.entity.SceneTest;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The torch blackout around a Green Steve who vanishes in the dark, put back from the level tick. */
class TorchBlackoutTest extends SceneTest {

    @Test
    void aCaveWatcherCaughtInTheOpenPutsOutTheTorchesAroundHimAndTheyComeBackLater() {
        box(-20, 20, -40, 20, 21, -3, AIR); // a cave hall with nowhere to duck
        BlockState torch = Blocks.f_50081_.m_49966_();
        // From his spot at (0.5, -20.5) these lie about 3.9, 5.7 and 8.5 blocks away.
        List<BlockPos> near = List.of(new BlockPos(3, 20, -23), new BlockPos(-4, 20, -17), new BlockPos(0, 20, -29));
        // About 15.5 blocks from him, outside the blackout.
        BlockPos far = new BlockPos(0, 20, -36);
        for (BlockPos p : near) level.m_7731_(p, torch, 3);
        level.m_7731_(far, torch, 3);
        server.m_6846_().login("Torchbearer").m_8999_(level, 0.5, 20, -10.5, 180, 0); // looks at him (-z)
        TorveRixEntity steve = summon(0.5, 20, -20.5);
        steve.setAmbientActor(true);
        steve.setWatcherActor(true);

        // Each check here counts a result above 0 as its condition met within the limit given.
        assertTrue(ticksUntil(10, () -> near.stream().allMatch(p -> level.m_8055_(p).m_60795_())) > 0,
                "the torches within 10 blocks stayed lit");
        assertEquals(torch, level.m_8055_(far), "a torch 15 blocks off went out");
        assertTrue(ticksUntil(40, steve::m_213877_) > 0, "he did not vanish in the dark");
        // The count starts only after he has vanished, so 60 to 101 ticks is measured from his
        // going.
        int back = ticksUntil(120, () -> near.stream().allMatch(p -> level.m_8055_(p) == torch));
        assertTrue(back >= 60 && back <= 101, "torches back " + back + " ticks after he went");
    }
}
