/*
 * Picks a taunt line after the player escapes by pillar or by water, and sends green chat messages
 * prefixed with CHAT_NAME. pickAftermathLine builds a line pool for the chosen variant and adds
 * the long speech only when TorveRixAdvancements.has reports the opposite trap's advancement, so a
 * player's first escape of each kind only ever draws the short lines. The static lastLine is
 * shared by every player and is used to make an immediate repeat less likely. send passes the
 * prefixed text to player.m_213846_ as a green Component.
 */
package com.torverix.entity.ai;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class TorveRixDialogue {

    public static final String CHAT_NAME = "<Green Steve>";

    private static final String PILLAR_BASE        = "nice try";

    private static final String PILLAR_SPEECH      =
        "You can build as high as you want..... climb as far as your little arms can carry you..... "
        + "I will still be standing right here..... waiting..... when you come down.";

    private static final String WATER_BASE_1       = "That isn't gonna work on me";

    private static final String WATER_BASE_2       = "Nice try but I'm not gonna follow you into water";

    private static final String WATER_SPEECH       =
        "You can dive into the deepest water..... hide inside a boat..... drift as far as it takes you..... "
        + "I will be on the shore..... watching..... and you will come back to land..... eventually.";

    /**
     * Shared across all players, so repeat avoidance compares against whichever player was
     * answered last.
     */
    private static String lastLine = "";

    private TorveRixDialogue() {}

    /**
     * Pick an aftermath line for the fail type that just happened. The speech
     * line joins the pool once the player has earned the other trap's
     * advancement. Rerolls once if the pick matches the previous line.
     */
    public static String pickAftermathLine(Player player, boolean waterVariant) {
        List<String> pool = new ArrayList<>();
        if (waterVariant) {
        	pool.add(WATER_BASE_1);
        	pool.add(WATER_BASE_2);
            if (TorveRixAdvancements.has(player, TorveRixAdvancements.PILLAR_TRAP)) {
                 pool.add(WATER_SPEECH);
            }
        } else {
            pool.add(PILLAR_BASE);
            if (TorveRixAdvancements.has(player, TorveRixAdvancements.WATER_TRAP)) {
                pool.add(PILLAR_SPEECH);
            }
        }
        // A single-line pool skips the random draw but still records lastLine.
        if (pool.size() == 1) { lastLine = pool.get(0); return lastLine; }
        String choice = pool.get(player.m_217043_().m_188503_(pool.size()));
        // Only one reroll; with a two-line pool where the first draw repeats lastLine, the reroll
        // still repeats it half the time.
        if (choice.equals(lastLine) && pool.size() > 1) choice = pool.get(player.m_217043_().m_188503_(pool.size()));
        lastLine = choice;
        return choice;
    }

    public static void send(Player player, String message) {
        // Nothing is sent for a null player or when m_6084_() is false.
        if (player == null || !player.m_6084_()) return;
        player.m_213846_(
            Component.m_237113_(CHAT_NAME + " " + message)
                .m_130940_(ChatFormatting.GREEN));
    }
}
