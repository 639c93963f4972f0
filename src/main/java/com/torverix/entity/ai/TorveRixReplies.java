package com.torverix.entity.ai;

import com.torverix.Config;
import com.torverix.TorveRixStory;
import com.torverix.entity.TorveRixMood;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * He answers. Now and then, from somewhere unseen, he replies to chat with a short line whose tone
 * follows what was said. With world changes on, the reply is sometimes written on a sign placed near
 * the player instead of said. Deliberately slow: at most one reply every 6-12 minutes per player.
 */
@Mod.EventBusSubscriber(modid = "torverix")
public final class TorveRixReplies {

    private static final int CHANCE_ONE_IN = 40;                 // one chat message in 40 gets a reply
    // 6-12 minutes between replies to the same player.
    private static final long COOLDOWN_MIN_MS = 6L * 60_000L;
    private static final long COOLDOWN_MAX_MS = 12L * 60_000L;
    /**
     * Keyed by player id, this holds the wall-clock time in milliseconds before which he stays
     * silent.
     */
    private static final Map<UUID, Long> NEXT_REPLY = new HashMap<>();
    private static final String[] BAD_LINES = {"i heard that", "keep talking", "i remember", "careful", "say it again",
            "you will take that back"};
    private static final String[] NICE_LINES = {"thank you", "i like you too", "friends. for now",
            "i won't forget that", "you are kind", "stay kind"};
    private static final String[] NEUTRAL_LINES = {"i hear you", "i am still here", "behind you", "nice house",
            "hello again", "keep the lights on", "i saw that too", "do not look back", "keep building",
            "you are not alone"};

    private TorveRixReplies() {}

    /** On login, tell the player what he does to the world and whether world changes are on. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        var player = event.getEntity();
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level && TorveRixStory.encountersAllowed(level)) {
            player.m_213846_(Component.m_237113_(
                    "[Green Steve] He changes the world around you - felled trees, tunnels, signs, moved things.")
                    .m_130940_(ChatFormatting.YELLOW));
            player.m_213846_(Component.m_237113_(Config.worldChanges
                    ? "That is the full experience. Set \"worldChanges = false\" in settings to turn it off."
                    : "World changes are currently OFF - he only watches, he never touches a block.")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        var player = event.getPlayer();
        if (player == null || player.m_9236_().m_5776_() || !player.m_6084_()) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level && TorveRixStory.encountersAllowed(level)) {
            UUID id = player.m_20148_();
            long now = System.currentTimeMillis();
            Long next = NEXT_REPLY.get(id);
            if (next != null && now < next) {
                return; // he just spoke; leave it be
            }
            // The cooldown is checked first, so no roll is spent while he is waiting.
            if (player.m_217043_().m_188503_(CHANCE_ONE_IN) != 0) {
                return; // silent most of the time - a reply is a treat, not a chatbot
            }
            // The cooldown starts as soon as the roll succeeds, before the line is sent. Example:
            // 360000 plus up to 359999 ms means 6 minutes to just under 12.
            NEXT_REPLY.put(id, now + COOLDOWN_MIN_MS
                    + player.m_217043_().m_188503_((int) (COOLDOWN_MAX_MS - COOLDOWN_MIN_MS)));
            reply(player, event.getRawText());
        }
    }

    private static void reply(Player player, String said) {
        String line = pickLine(player, said);
        // With world changes on, half the replies try a sign first; otherwise he just says it.
        if (Config.worldChanges && player.m_217043_().m_188503_(SIGN_ONE_IN) == 0 && trySignReply(player, line)) {
            return;
        }
        TorveRixDialogue.send(player, line);
    }

    /** Picks a line whose tone follows the sentiment of what was said. */
    private static String pickLine(Player player, String said) {
        int sentiment = TorveRixMood.sentiment(said);
        // A negative sentiment picks a bad line, a positive one a nice line, and exactly zero a
        // neutral one.
        String[] pool = sentiment < 0 ? BAD_LINES : (sentiment > 0 ? NICE_LINES : NEUTRAL_LINES);
        return pool[player.m_217043_().m_188503_(pool.length)];
    }

    // --- sign replies ---

    private static final int SIGN_ONE_IN = 2;   // half the replies try a sign
    private static final int SIGN_LINE_WIDTH = 12; // a word longer than one line is skipped, never cut
    private static final int SIGN_LINES = 4;

    private static boolean trySignReply(Player player, String line) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        var lines = signLines(line);
        if (lines.isEmpty()) {
            return false;
        }

        BlockPos center = player.m_20183_();
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 40; i++) {
            double ang = level.m_213780_().m_188500_() * Math.PI * 2.0;
            // Spots lie on a ring 3 to 6 blocks out, at the player's foot height only.
            double dist = 3.0 + level.m_213780_().m_188500_() * 3.0;
            int x = center.m_123341_() + Mth.m_14107_(Math.cos(ang) * dist);
            int z = center.m_123343_() + Mth.m_14107_(Math.sin(ang) * dist);
            BlockPos spot = new BlockPos(x, center.m_123342_(), z);

            // Skip spots in front of the player - the sign appears out of view.
            double dx = spot.m_123341_() + 0.5 - player.m_20185_();
            double dz = spot.m_123343_() + 0.5 - player.m_20189_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // horiz > 0.5 avoids dividing by almost zero; the player's own block is never treated
            // as in front. A dot product above 0.2 is within about 78 degrees of the look. The
            // look's horizontal part shrinks when the player looks up or down, so fewer spots then
            // count as in front.
            if (horiz > 0.5 && (dx / horiz * look.f_82479_ + dz / horiz * look.f_82481_) > 0.2) {
                continue;
            }
            if (standable(level, spot)) {
                // The first standable spot decides the outcome: if placing fails there, no other
                // spot is tried.
                return placeSign(player, level, spot, lines);
            }
        }
        return false;
    }

    private static boolean placeSign(Player player, ServerLevel level, BlockPos spot, List<String> lines) {
        // Turns the player's yaw half round and rounds it to one of 16 steps; the mask wraps the
        // result. Example: yaw 190 gives 16.4 + 0.5, floored to 16, masked to 0.
        int rot = Mth.m_14107_((player.m_146908_() + 180.0F) * 16.0F / 360.0F + 0.5) & 15;
        BlockState state = Blocks.f_50095_.m_49966_().m_61124_(StandingSignBlock.f_56987_, rot);
        if (!level.m_7731_(spot, state, 3)) {
            return false;
        }
        if (level.m_7702_(spot) instanceof SignBlockEntity sign) {
            var text = new SignText();
            // signLines never returns more than SIGN_LINES lines, so this cap is only a second
            // guard.
            for (int i = 0; i < lines.size() && i < SIGN_LINES; i++) {
                text = text.m_276913_(i, Component.m_237113_(lines.get(i)));
            }
            text = text.m_276901_(DyeColor.GREEN);
            sign.m_276956_(text, true);
        }
        return true;
    }

    private static boolean standable(ServerLevel level, BlockPos p) {
        return level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                && !level.m_8055_(p.m_7495_()).m_60795_()
                && level.m_8055_(p.m_7495_()).m_60819_().m_76178_();
    }

    /** The line wrapped into 4 lines of at most 12 characters, word by word - never cutting a
        word. A word longer than a line, or text needing more lines, skips the sign entirely. */
    private static List<String> signLines(String line) {
        List<String> out = new ArrayList<>();
        if (line == null) {
            return out;
        }
        // Example: "i won't forget that" becomes "i won't" (7), then "forget that" (6 + 1 + 4 =
        // 11).
        for (String word : line.trim().split("\\s+")) {
            if (word.length() > SIGN_LINE_WIDTH) {
                return List.of();
            }
            // The 1 is the space joining the word to the line.
            if (!out.isEmpty() && out.get(out.size() - 1).length() + 1 + word.length() <= SIGN_LINE_WIDTH) {
                out.set(out.size() - 1, out.get(out.size() - 1) + " " + word);
            } else if (out.size() < SIGN_LINES) {
                out.add(word);
            } else {
                return List.of(); // does not fit the sign - skip it rather than cut it off
            }
        }
        return out;
    }
}
