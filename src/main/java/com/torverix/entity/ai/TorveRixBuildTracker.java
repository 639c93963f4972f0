/*
 * Tracks, per player UUID, the time and position of each block-placement streak and the position
 * of the last bed placed, all in static maps written only by the placement event handler.
 * onBlockPlaced starts a new streak when no placement is recorded or 100 or more ticks have
 * passed, and saves the player's X, Y and Z at that moment; streakTravel and streakRise then
 * measure movement since that start. Beds, doors, chests and furnaces placed on a ServerLevel in
 * the Level.f_46428_ dimension are reported to TorveRixStory.setPlayerBuiltHouse. isHome tests
 * distance to the remembered bed, and forgetBed drops that bed for every player holding it.
 */
package com.torverix.entity.ai;

import com.torverix.TorveRixStory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "torverix")
public final class TorveRixBuildTracker {

    private static final int STREAK_WINDOW_TICKS = 100;

    /**
     * Written at the end of every handled placement, so the streak check at 103 always compares
     * against the previous placement, not the current one.
     */
    private static final Map<UUID, Long> lastPlace = new HashMap<>();
    private static final Map<UUID, Double> streakStartX = new HashMap<>();
    private static final Map<UUID, Double> streakStartY = new HashMap<>();
    private static final Map<UUID, Double> streakStartZ = new HashMap<>();

    /**
     * One bed position per player; placing another bed replaces the earlier one.
     */
    private static final Map<UUID, BlockPos> HOME_BED = new HashMap<>();
    
    public static final double HOME_RANGE = 12.0;

    private TorveRixBuildTracker() {}

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // When m_5776_() is true nothing is recorded, not even lastPlace.
        if (player.m_9236_().m_5776_()) return;

        Level level = player.m_9236_();
        long now = level.m_46467_();
        UUID id = player.m_20148_();

        Long last = lastPlace.get(id);
        // Example: last placement at tick 1000; a placement at 1099 gives 99, so the streak
        // continues; one at 1100 gives 100, so the start position resets to where the player
        // stands now.
        boolean streakExpired = last == null || (now - last) >= STREAK_WINDOW_TICKS;
        if (streakExpired) {
            streakStartX.put(id, player.m_20185_());
            streakStartY.put(id, player.m_20186_());
            streakStartZ.put(id, player.m_20189_());
        }

        // Beds are checked first; doors, chests and furnaces only reach the else branch, so they
        // report a house but never change HOME_BED.
        if (
        		event.getPlacedBlock().m_60734_() instanceof BedBlock) {
        	HOME_BED.put(id, event.getPos().m_7949_());
        	if(level instanceof ServerLevel slevel) {
        		// Only placements in the Level.f_46428_ dimension reach TorveRixStory. Beds in
        		// other dimensions still update HOME_BED.
        		if(level.m_46472_() == Level.f_46428_) {
        			TorveRixStory.setPlayerBuiltHouse(slevel, event.getPos().m_7949_());
        		}
        	}
        }else if( event.getPlacedBlock().m_60734_() instanceof DoorBlock || event.getPlacedBlock().m_60734_() instanceof ChestBlock || event.getPlacedBlock().m_60734_() instanceof AbstractFurnaceBlock) {
        	// Same ServerLevel and dimension gate as the bed branch.
        	if(level instanceof ServerLevel slevel) {
        		if(level.m_46472_() == Level.f_46428_) {
        			TorveRixStory.setPlayerBuiltHouse(slevel, event.getPos().m_7949_());
        		}
        	}
        }

        // Must run after the streak check above, or every placement would see a gap of zero and no
        // streak would ever restart.
        lastPlace.put(id, now);
    }

    public static long ticksSinceLastPlace(Player player) {
        Long last = lastPlace.get(player.m_20148_());
        // Long.MAX_VALUE before any placement, so a test such as ticksSinceLastPlace >= N holds
        // for every N.
        if (last == null) return Long.MAX_VALUE;
        Level level = player.m_9236_();
        return level.m_46467_() - last;
    }

    public static double streakTravel(Player player) {
        UUID id = player.m_20148_();
        Double sx = streakStartX.get(id);
        Double sz = streakStartZ.get(id);
        // Returns 0 until the first placement has set a start position.
        if (sx == null || sz == null) return 0.0D;
        double dx = player.m_20185_() - sx;
        double dz = player.m_20189_() - sz;
        // Horizontal distance only: start X/Z (0, 0) and current (3, 4) gives 5.0.
        return Math.sqrt(dx * dx + dz * dz);
    }

    public static double streakRise(Player player) {
        Double sy = streakStartY.get(player.m_20148_());
        // Positive when the current Y is above the streak's start Y, negative below it.
        return sy == null ? 0.0D : player.m_20186_() - sy;
    }

    public static BlockPos homeBedOrNull(Player player) {
        BlockPos p = HOME_BED.get(player.m_20148_());
        return p == null ? null : p.m_7949_();
    }

    public static boolean isHome(Player player) {
        BlockPos bed = homeBedOrNull(player);
        if (bed == null) return false;
        // Returns false whenever m_5776_() is true, even when a bed is known.
        if (player.m_9236_().m_5776_()) return false;
        // Measures from the centre of the bed block on X and Z but compares whole block Y values;
        // bed at (10, 64, 10), player at (22.5, 64, 10.5) gives 144, equal to 12 squared, so still
        // home; at 22.6 it is not.
        double dx = (bed.m_123341_() + 0.5D) - player.m_20185_();
        double dy = bed.m_123342_() - player.m_20183_().m_123342_();
        double dz = (bed.m_123343_() + 0.5D) - player.m_20189_();
        return (dx * dx + dy * dy + dz * dz) <= (HOME_RANGE * HOME_RANGE);
    }

    public static void forgetBed(BlockPos pos) {
        // Removes every entry equal to pos, so all players whose bed sits there lose it.
        HOME_BED.values().removeIf(value -> value.equals(pos));
    }
}
