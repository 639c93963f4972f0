package com.torverix.entity.ai;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class TorveRixAdvancements {

    public static final String PILLAR_TRAP = "pillar_trap";
    
    public static final String WATER_TRAP = "water_trap";

    private TorveRixAdvancements() {}

    /** Grant all criteria of an advancement so it fires. Safe no-op if already earned. */
    public static void grant(Player player, String advancementPath) {
        // Any player that is not a ServerPlayer returns here, so a client-side player object never
        // gets a grant.
        if (!(player instanceof ServerPlayer sp)) return;

        Advancement adv = getAdvancement(player, advancementPath);
        if (adv == null) return;

        AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
        // Returning early when progress already reports done means no criterion is awarded a
        // second time.
        if (progress.m_8193_()) return;

        for (String criterion : progress.m_8219_()) {
            sp.m_8960_().m_135988_(adv, criterion);
        }
    }

    /** Whether the player has earned an advancement. */
    public static boolean has(Player player, String advancementPath) {
        if (!(player instanceof ServerPlayer sp)) return false;

        Advancement adv = getAdvancement(player, advancementPath);
        if (adv == null) return false;

        return sp.m_8960_().m_135996_(adv).m_8193_();
    }

    /**
     * Resolves the id torverix:<advancementPath>. Null means either no server or an unknown id,
     * and callers treat both the same way.
     */
    private static Advancement getAdvancement(Player player, String advancementPath) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return null;

        // The path must be a valid resource path, or the ResourceLocation constructor throws.
        return server.m_129889_().m_136041_(
                new ResourceLocation("torverix", advancementPath));
    }
}
