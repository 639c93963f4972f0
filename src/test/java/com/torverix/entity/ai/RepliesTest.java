/*
 * Tests the login notices and the chat replies on a running server. newPlayer logs in a player at
 * its own 40-block slot along x. awaitReply chats a single line up to 400 times and returns the
 * first reply, either a chat component carrying the speaker tag or a new sign within 7 blocks of
 * the player's feet, along with how many lines it took. settings rewrites the common config file
 * and reloads configs, and restoreSettings writes Encounters.SETTINGS back after each test, so
 * turning world changes off or story mode on does not carry into the next test.
 */
package com.torverix.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/** TorveRixReplies: the login notices, and his rare replies to chat, said in green or written on a sign. */
class RepliesTest extends Encounters {
    private static final String NOTICE = "[Green Steve] He changes the world around you - felled trees, tunnels, signs, moved things.";
    private static final String CHANGES_ON = "That is the full experience. Set \"worldChanges = false\" in settings to turn it off.";
    private static final String CHANGES_OFF = "World changes are currently OFF - he only watches, he never touches a block.";
    /**
     * Each list is the pool of reply texts for one tone; the tests require only membership, so any
     * reply outside its line's pool fails.
     */
    private static final List<String> BAD = List.of("i heard that", "keep talking", "i remember", "careful", "say it again",
            "you will take that back");
    private static final List<String> NICE = List.of("thank you", "i like you too", "friends. for now", "i won't forget that",
            "you are kind", "stay kind");
    private static final List<String> NEUTRAL = List.of("i hear you", "i am still here", "behind you", "nice house", "hello again",
            "keep the lights on", "i saw that too", "do not look back", "keep building", "you are not alone");
    private static final String QUIET_LINE = "heading out to the river";

    /**
     * Static and never reset, so every newPlayer call in this class gets a fresh name and spot.
     */
    private static int players;

    /** His reply: the text, and either the green chat line or the sign it is written on. */
    private record Reply(String text, Component said, BlockPos sign, int lines) {
    }

    @AfterEach
    void restoreSettings() throws IOException {
        settings(SETTINGS);
    }

    @Test
    void loginNoticesThenARareReplySaidInGreenOrWrittenOnAnOakSignNearby() {
        ServerPlayer first = newPlayer();
        // Under the default settings, the first player's messages must be exactly the two notices,
        // in this order.
        assertEquals(List.of(NOTICE, CHANGES_ON), first.receivedMessages());

        Reply said = null, written = null;
        // Up to 30 players, stopping as soon as both a chat reply and a sign reply have been seen;
        // every reply must come within 400 lines.
        for (int i = 0; i < 30 && (said == null || written == null); i++) {
            ServerPlayer p = i == 0 ? first : newPlayer();
            Reply reply = awaitReply(p, QUIET_LINE);
            assertNotNull(reply, "400 chat lines and no reply");
            assertTrue(NEUTRAL.contains(reply.text()), reply.text());
            if (reply.said() != null) {
                said = reply;
                // The cast assumes a chat reply arrives as a MutableComponent.
                assertTrue(((MutableComponent) reply.said()).getStyles().contains(ChatFormatting.GREEN), "said in green");
            } else {
                written = reply;
                BlockPos at = reply.sign(), feet = p.m_20183_();
                assertEquals(Blocks.f_50095_, level.m_8055_(at).m_60734_(), "an oak sign");
                // The sign must stand at the player's foot level.
                assertEquals(feet.m_123342_(), at.m_123342_());
                double away = Math.hypot(at.m_123341_() - feet.m_123341_(), at.m_123343_() - feet.m_123343_());
                // The 7.1 limit admits a diagonal such as 5 blocks along both x and z, which is
                // about 7.07 blocks away.
                assertTrue(away >= 2 && away <= 7.1, "sign " + away + " blocks off");
                SignText text = ((SignBlockEntity) level.m_7702_(at)).m_277157_(true);
                assertEquals(DyeColor.GREEN, text.getColor());
            }
        }
        assertNotNull(said, "never a reply in chat");
        assertNotNull(written, "never a reply on a sign");
    }

    @Test
    void aboutOneLineIn40GetsAReplyWhoseToneFollowsTheLinesSentiment() {
        String[] lines = {"this place is trash", "what a beautiful sunset", QUIET_LINE};
        List<List<String>> pools = List.of(BAD, NICE, NEUTRAL);
        int chatted = 0;
        for (int i = 0; i < 3; i++) {
            // Each reply uses a fresh player, because afterAReplyHeStaysSilentForMinutes shows the
            // same player gets no second reply; chatted sums the lines each reply took.
            for (int n = 0; n < 4; n++) {
                Reply reply = awaitReply(newPlayer(), lines[i]);
                assertNotNull(reply);
                assertTrue(pools.get(i).contains(reply.text()), "\"" + lines[i] + "\" got \"" + reply.text() + "\"");
                chatted += reply.lines();
            }
        }
        // 12 replies at 1 in 40 take about 480 lines; fewer than 60 or over 1500 is all but impossible.
        assertTrue(chatted >= 60 && chatted <= 1500, chatted + " lines for 12 replies");
    }

    @Test
    void afterAReplyHeStaysSilentForMinutes() {
        ServerPlayer p = newPlayer();
        assertNotNull(awaitReply(p, QUIET_LINE));
        // The second wait chats up to 400 more lines, and any reply among them fails.
        assertNull(awaitReply(p, QUIET_LINE), "a second reply within the cooldown");
    }

    @Test
    void noticesAndRepliesFollowTheSettings() throws IOException {
        // The worldChanges key comes before the [story] header, so under TOML it sits in the root
        // table, not under [story].
        settings("worldChanges = false\n" + SETTINGS);
        ServerPlayer watcherOnly = newPlayer();
        assertEquals(List.of(NOTICE, CHANGES_OFF), watcherOnly.receivedMessages());
        for (int i = 0; i < 10; i++) {
            ServerPlayer p = i == 0 ? watcherOnly : newPlayer();
            // All ten replies must be chat lines; a sign reply has said set to null and fails.
            assertNotNull(awaitReply(p, QUIET_LINE).said(), "world changes off: no signs");
        }

        settings("[story]\nstoryMode = true\ntestMode = true\n"); // the story has not reached him yet
        ServerPlayer early = newPlayer();
        assertEquals(List.of(), early.receivedMessages(), "no notices before encounters are allowed");
        assertNull(awaitReply(early, QUIET_LINE), "no replies before encounters are allowed");
    }

    /** A fresh player, each at its own spot, looking along +Z. */
    private static ServerPlayer newPlayer() {
        // Slots are 40 blocks apart along x (P3 at x 120.5, for example), far wider than the
        // 7-block sign search, so one player's signs never show up in another's search.
        int n = players++;
        ServerPlayer p = server.m_6846_().login("P" + n);
        p.m_7678_(n * 40 + 0.5, 64, 0.5, 0, 0);
        return p;
    }

    /** Chats the line up to 400 times until he replies; the reply (a green chat line or a new sign), or null. */
    private static Reply awaitReply(ServerPlayer p, String line) {
        // Signs already present are skipped, so only a sign placed in reply counts.
        List<BlockPos> oldSigns = signsNear(p);
        for (int i = 0; i < 400; i++) {
            // Only components received after this line's chat are scanned, and they are copied
            // before the loop so it does not run over the live list.
            int before = p.receivedComponents().size();
            p.chat(line);
            for (Component c : new ArrayList<>(p.receivedComponents().subList(before, p.receivedComponents().size()))) {
                // substring(14) drops the 14-character "<Green Steve> " prefix; i + 1 is the
                // number of lines sent so far.
                if (c.getString().startsWith("<Green Steve> ")) return new Reply(c.getString().substring(14), c, null, i + 1);
            }
            for (BlockPos pos : signsNear(p)) {
                if (oldSigns.contains(pos)) continue;
                SignText text = ((SignBlockEntity) level.m_7702_(pos)).m_277157_(true);
                List<String> lines = new ArrayList<>();
                // All four sign lines are read; each must be at most 12 characters, and the
                // non-empty ones are joined with spaces into the reply text.
                for (int l = 0; l < 4; l++) {
                    String s = text.m_277138_(l, false).getString();
                    assertTrue(s.length() <= 12, "sign line \"" + s + "\" longer than 12");
                    if (!s.isEmpty()) lines.add(s);
                }
                return new Reply(String.join(" ", lines), null, pos, i + 1);
            }
        }
        return null;
    }

    private static List<BlockPos> signsNear(ServerPlayer p) {
        List<BlockPos> signs = new ArrayList<>();
        BlockPos feet = p.m_20183_();
        // The search covers a flat 15 by 15 square at foot level only, so a sign at any other
        // height is not found.
        for (BlockPos pos : BlockPos.m_121940_(feet.m_7918_(-7, 0, -7), feet.m_7918_(7, 0, 7))) {
            if (level.m_7702_(pos) instanceof SignBlockEntity) signs.add(pos.m_7949_());
        }
        return signs;
    }

    private static void settings(String toml) throws IOException {
        Files.writeString(FMLPaths.CONFIGDIR.get().resolve("torverix-common.toml"), toml);
        // The config is reloaded right after the file is written, so the next login sees the new
        // settings.
        ModLoader.get().loadConfigs();
    }
}
