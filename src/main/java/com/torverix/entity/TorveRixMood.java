package com.torverix.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Remembers how players treated Green Steve. Each player stores a mood that is moved by chat and
 * sign lines mentioning him: hostile words lower it, kind words raise it (but never past neutral),
 * and it decays toward neutral as time passes without further words.
 *
 * Kept in memory only.
 */
@Mod.EventBusSubscriber(modid = "torverix")
public final class TorveRixMood {

    /** Mood scale — 0 hostile, 100 friendly, 50 neutral stranger. */
    public static final float MOOD_MIN = 0f;
    public static final float MOOD_MAX = 100f;
    public static final float MOOD_MIDDLE = 50f;

    /** Mood swing per hostile/kind statement. A single insult stings harder than one nice word helps. */
    private static final float BAD_HIT = 10f;
    /**
     * From 50, one insult gives 40, and two kind lines bring it back to 46 and then 50 (capped).
     * It takes two kind lines to undo one insult.
     */
    private static final float NICE_HIT = 6f;

    /** Ignore further statements from the same player within this many millis of the last adjustment. */
    private static final long ADJUST_COOLDOWN_MS = 1_500L;

    /** 1 point recovered per this many millis, toward neutral only. */
    private static final long DECAY_MILLIS_PER_POINT = 30_000L;

    private TorveRixMood() {}

    /**
     * Matching is by substring, so "kill" also hits "skill" and "you" hits "your".
     */
    private static final String[] BAD_WORDS = {
            "hate", "ugly", "stupid", "dumb", "idiot", "kill", "die", "death", "destroy",
            "creep", "freak", "loser", "fake", "lame", "trash", "garbage", "worthless",
            "get out", "go away", "shut up", "burn", "nightmare"
    };
    private static final String[] NICE_WORDS = {
            "nice", "cool", "good", "great", "love", "like", "friend", "best", "awesome",
            "amazing", "sorry", "beautiful", "kind", "thank", "thanks", "legend", "goat"
    };
    /** Words only count when the line is about Steve (or directed at him). */
    private static final String[] ABOUT_HIM = {"steve", "green", "you", "him"};

    private static final Map<UUID, Float> MOODS = new HashMap<>();
    private static final Map<UUID, Long> LAST_TOUCH = new HashMap<>();
    private static final Map<UUID, Long> LAST_ADJUST = new HashMap<>();

    /** Feed one chat/sign line from this player; silently ignored when it says nothing about him. */
    public static void reportSpeech(UUID player, String message) {
        if (player == null || message == null || message.isBlank()) return;
        long now = System.currentTimeMillis();
        Long lastAdjust = LAST_ADJUST.get(player);
        // The cooldown counts only from the last line that changed the mood. Lines that changed
        // nothing do not restart it.
        if (lastAdjust != null && now - lastAdjust < ADJUST_COOLDOWN_MS) return;

        String lower = message.toLowerCase();
        if (!mentionsHim(lower)) return;
        // Hostile words are checked first, so a line with both kinds of words counts as hostile.
        if (saysBad(lower)) adjust(player, -BAD_HIT, now);
        else if (saysNice(lower)) adjust(player, NICE_HIT, now);
    }

    /**
     * Stateless sentiment read: -1 hostile, +1 kind, 0 neutral. Unlike {@link #reportSpeech} this
     * does not need to be "about Steve".
     */
    public static int sentiment(String message) {
        // Ignores the cooldown and the about-him rule, and changes no stored state.
        if (message == null || message.isBlank()) return 0;
        String lower = message.toLowerCase();
        if (saysBad(lower)) return -1;
        if (saysNice(lower)) return 1;
        return 0;
    }

    /** Current time-decayed mood; the neutral {@value #MOOD_MIDDLE} for strangers. */
    public static float moodOf(UUID player) {
        if (player == null) return MOOD_MIDDLE;
        long now = System.currentTimeMillis();
        // Storing the decayed value moves LAST_TOUCH on by the whole steps used, so partial decay
        // time is kept. If it is read 59 s after a touch, one point decays and 29 s carry over.
        float mood = rawMood(player, now);
        Long last = LAST_TOUCH.get(player);
        MOODS.put(player, mood);
        LAST_TOUCH.put(player, last == null ? now : now - (now - last) % DECAY_MILLIS_PER_POINT);
        return mood;
    }

    /**
     * Read any signs within 2 blocks horizontally and 1 block vertically of the mob, and feed their
     * text through this mood model attributed to the given player.
     */
    public static void readSignsAround(Mob actor, UUID player) {
        Level level = actor.m_9236_();
        if (level.f_46443_ || player == null) return;
        BlockPos center = actor.m_20183_();
        // The inclusive corners give a 5×3×5 box of 75 positions.
        BlockPos min = center.m_7918_(-2, -1, -2);
        BlockPos max = center.m_7918_(2, 1, 2);
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            BlockState state = level.m_8055_(pos);
            if (!(state.m_60734_() instanceof SignBlock)) continue;
            // Both the block and its block entity must be signs.
            if (!(level.m_7702_(pos) instanceof SignBlockEntity sign)) continue;
            readSign(sign, player);
        }
    }

    /** Feed both faces of a sign's four lines through this mood model, attributed to one player. */
    private static void readSign(SignBlockEntity sign, UUID player) {
        for (boolean front : new boolean[] { true, false }) {
            SignText text = sign.m_277157_(front);
            for (int i = 0; i < 4; i++) {
                String line = text.m_277138_(i, false).getString();
                // A sign shares the player's cooldown. Only the first line that moves the mood
                // counts; the other lines are skipped for 1.5 s.
                if (!line.isBlank()) reportSpeech(player, line);
            }
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        reportSpeech(event.getPlayer().m_20148_(), event.getRawText());
    }

    private static float rawMood(UUID player, long now) {
        float mood = MOODS.getOrDefault(player, MOOD_MIDDLE);
        Long last = LAST_TOUCH.get(player);
        if (last != null) {
            // Steps are whole 30 s periods. After 75 000 ms that is 2 steps, so a mood of 40
            // becomes 42.
            long steps = (now - last) / DECAY_MILLIS_PER_POINT;
            if (steps > 0 && mood != MOOD_MIDDLE) {
                // decays one point per step until it meets the middle, then rests there
                float toward = Math.min(steps, Math.abs(MOOD_MIDDLE - mood));
                mood += (MOOD_MIDDLE > mood) ? toward : -toward;
            }
        }
        return Mth.m_14036_(mood, MOOD_MIN, MOOD_MAX);
    }

    private static void adjust(UUID player, float delta, long now) {
        float decayed = rawMood(player, now);
        float next = decayed + delta;
        // kindness can only restore the mood up to neutral
        float ceiling = (delta > 0) ? MOOD_MIDDLE : MOOD_MAX;
        next = Mth.m_14036_(next, MOOD_MIN, ceiling);
        MOODS.put(player, next);
        LAST_TOUCH.put(player, now);
        // LAST_TOUCH drives decay, and LAST_ADJUST drives the cooldown.
        LAST_ADJUST.put(player, now);
    }

    private static boolean mentionsHim(String lower) {
        for (String word : ABOUT_HIM) {
            if (lower.contains(word)) return true;
        }
        return false;
    }

    private static boolean saysBad(String lower) {
        for (String word : BAD_WORDS) {
            if (lower.contains(word)) return true;
        }
        return false;
    }

    private static boolean saysNice(String lower) {
        for (String word : NICE_WORDS) {
            if (lower.contains(word)) return true;
        }
        return false;
    }
}
