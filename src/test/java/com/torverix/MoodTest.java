/*
 * Drives TorveRixMood through chat lines from logged-in players on one shared server and reads
 * each player's mood by UUID. The traced rules start from neutral 50: a line not about him changes
 * nothing, an insult takes 10, and a further line within 1.5 s of a change is ignored. An apology
 * adds 6, so 40 becomes 46, and kindness never lifts the mood past 50. A lowered mood also creeps
 * back one point after about 30 s, even when it is read every second.
 */
package com.torverix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torverix.entity.TorveRixMood;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

class MoodTest {
    private static MinecraftServer server;

    /**
     * The server is shared by both tests, and each test logs in its own player name so their moods
     * are kept under different ids.
     */
    @BeforeAll
    static void start() {
        server = new MinecraftServer(TestGame.freshGameDir().resolve("world"));
        ModLoader.get();
        server.start();
    }

    @Test
    void chatAboutHimMovesTheMoodWithinItsRules() throws Exception {
        ServerPlayer player = server.m_6846_().login("Alex");
        UUID id = player.m_20148_();

        player.chat("what a lovely day");
        assertEquals(50f, TorveRixMood.moodOf(id));

        player.chat("green steve is a stupid freak");
        assertEquals(40f, TorveRixMood.moodOf(id));
        player.chat("I hate you steve");
        assertEquals(40f, TorveRixMood.moodOf(id), "a line within 1.5 s of a change is ignored");

        // 1600 ms is past the 1.5 s window, so the next line counts again.
        Thread.sleep(1600);
        player.chat("sorry steve, you are cool");
        assertEquals(46f, TorveRixMood.moodOf(id));
        Thread.sleep(1600);
        player.chat("you are my best friend, steve");
        assertEquals(50f, TorveRixMood.moodOf(id), "kindness stops at neutral");
    }

    @Test
    void aLoweredMoodReadOftenStillDecaysTowardNeutral() throws Exception {
        ServerPlayer player = server.m_6846_().login("Sam");
        UUID id = player.m_20148_();
        player.chat("steve, you are trash");
        assertEquals(40f, TorveRixMood.moodOf(id));
        // 31 one-second reads put the total wait past 30 s; the expected 41 is one point up from
        // 40.
        for (int i = 0; i < 31; i++) { // read every second, as his goals do while he watches
            Thread.sleep(1000);
            TorveRixMood.moodOf(id);
        }
        assertEquals(41f, TorveRixMood.moodOf(id), "one point back after 30 s");
    }
}
