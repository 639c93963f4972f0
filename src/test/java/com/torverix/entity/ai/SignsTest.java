/*
 * Checks that hostile sign text read near an ambient-actor Steve lowers the mood TorveRixMood
 * keeps for a player. Each test places a player, summons a Steve given the ambient-actor role,
 * writes one line on a chosen face of one or more signs, ticks the server and reads the player's
 * mood with moodOf. The mood starts at 50, and one hostile sign in reach takes it to 40. Since it
 * is exactly 40 after 60 ticks, a sign that stays in reach does not keep lowering it.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixEntity;
import com.torverix.entity.TorveRixMood;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;

/**
 * Signs read near him: TorveRixMood.readSignsAround is reached from his acts, which only an ambient
 * actor plays, so the summoned Steve is given that role as the stalker spawner gives it.
 */
class SignsTest extends Encounters {
    /**
     * Written as the only line on every sign; the tests never check what makes this text count as
     * hostile.
     */
    private static final String HOSTILE = "green steve is a freak";

    @Test
    void aHostileSignWithin2BlocksOfHimLowersTheWatchedPlayersMood() {
        ServerPlayer alex = player(server, "Alex", 0.5, 64, 0.5, 180); // looks away, along -Z
        // He stands 10 blocks behind her, on the side she looks away from.
        actor(0.5, 10.5);
        // The sign's block is 1.5 blocks across in x from his position at x 0.5 (2 blocks by block
        // column), at his height: just inside reach.
        sign(new BlockPos(2, 64, 10), HOSTILE, true);
        server.runTicks(60);
        assertEquals(40f, TorveRixMood.moodOf(alex.m_20148_()));
    }

    @Test
    void onlySignsWithin2BlocksAcrossAnd1UpOrDownAreReadBothFaces() {
        ServerPlayer bea = player(server, "Bea", 200.5, 64, 0.5, 180);
        actor(200.5, 10.5);
        // The block at x 203 is 3 columns from his x 200 at the same height, one column too far.
        sign(new BlockPos(203, 64, 10), HOSTILE, true);
        // This one is 2 blocks up, one more than the reach allows.
        sign(new BlockPos(200, 66, 12), HOSTILE, true);
        server.runTicks(60);
        assertEquals(50f, TorveRixMood.moodOf(bea.m_20148_()), "3 blocks across or 2 up is out of his reach");
        // This one is 1 column across and 1 up, inside reach, with the text on its back face only.
        sign(new BlockPos(199, 65, 9), HOSTILE, false);
        server.runTicks(40);
        assertEquals(40f, TorveRixMood.moodOf(bea.m_20148_()), "the back of a sign is read too");
    }

    private static TorveRixEntity actor(double x, double z) {
        TorveRixEntity steve = summon(level, x, 64, z);
        steve.setAmbientActor(true);
        return steve;
    }

    /**
     * The block placed first must carry a SignBlockEntity, or the cast throws; front picks which
     * face gets the text.
     */
    private static void sign(BlockPos pos, String text, boolean front) {
        level.m_7731_(pos, Blocks.f_50095_.m_49966_(), 3);
        ((SignBlockEntity) level.m_7702_(pos)).m_276956_(new SignText().m_276913_(0, Component.m_237113_(text)), front);
    }
}
