/*
 * Drives the stalker's unprompted appearances on the server. Every tick in the overworld or the
 * recreated forest it advances torch blackouts and tunnel upkeep. Every 20th tick, once the story
 * allows encounters, it adds each player's position to a footstep trail and runs attempt, which
 * walks a fixed sequence of venues and spawns at most one Green Steve. The venues pick spots from
 * random rings around the player, the footstep trail, the last broken block and the home bed, and
 * most of them reject spots in front of the player or in the player's line of sight. Per-player
 * state lives in static UUID-keyed maps: nextAttempt throttles attempts, while nextVisible and
 * lastSighting drive the appearance and pity clocks, and commitHimVisible resets all three after a
 * spawn. seedPlayerClocks restarts those clocks on request, and the block-break handler feeds the
 * recent-mining checks.
 */
package com.torverix.entity;

import com.torverix.Config;
import com.torverix.TorveRixStory;
import com.torverix.ModEntities;
import com.torverix.entity.ai.TorveRixBuildTracker;
import com.torverix.entity.ai.TorveRixDialogue;
import com.torverix.entity.ai.TorveRixTorchBlackout;
import com.torverix.entity.ai.TorveRixTunnels;
import com.torverix.world.ModDimensions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The "he stalks you" loop. Once a second every player in the overworld or
 * the recreated forest is considered: he never stacks a live Green Steve
 * within {@code NO_OTHER_STEVE_RANGE}, and at most {@code MAX_AMBIENT_ACTORS}
 * ambient Steves may exist in range. When a visible appearance is due, one
 * of several venues is tried in order (tunnel ambush, follower, cave watcher,
 * tunnel guest, creeper scene, home raider, window, apparition, tree/mine
 * act, distant watcher). A pity clock forces a watcher after a long unseen
 * stretch.
 */
@Mod.EventBusSubscriber(
        modid = "torverix")
public final class TorveRixStalkerSpawner {
    /**
     * Private constructor, since every member is static and is reached through the event
     * subscriptions or static calls.
     */
    private TorveRixStalkerSpawner() {
    }

    /**
     * Single stalkable-policy helper shared by everything that engages with
     * a player: present, alive, not a spectator and not in creative.
     */
    public static boolean isStalkable(Player p) {
        // Null is tested first, so the later calls never run on a null player; attempt, the
        // seeding methods and onBlockBroken all use this one gate.
        return p != null && p.m_6084_() && !p.m_5833_() && !p.m_7500_();
    }

    /**
     * Added to nextAttempt at the start of every attempt that passes the throttle, so an attempt
     * that spawns nothing is retried 200 ticks (10s) later.
     */
    private static final int RETRY_TICKS = 200;
    // Appearance clock: 60..105s.
    private static final int APPEAR_MIN_TICKS = 1200;
    /**
     * Pairs with the random value of 0..900 used in commitHimVisible and seedPlayerClocks: 1200 +
     * 0..900 spans 1200..2100 ticks.
     */
    private static final int APPEAR_MAX_TICKS = 2100;
    // Unseen time after which a watcher sighting is forced — 600s.
    private static final long PITY_TICKS = 600L * 20L;
    // Visible cadence: 4..8 minutes, with a chance of a fast 60..90s follow-up.
    private static final int VISIBLE_MIN_TICKS = 4800;
    /**
     * scheduleNextVisible draws 4800 plus a random value of 0..4800, which gives 4800..9600 ticks
     * and matches this upper bound.
     */
    private static final int VISIBLE_MAX_TICKS = 9600;
    /**
     * Percent chance, outside test mode, that a newly scheduled window is the short follow-up
     * instead of the 4..8 minute one.
     */
    private static final int DOUBLE_TAP_CHANCE_PCT = 15;
    /**
     * DOUBLE_MIN_TICKS plus a random value of 0..600 gives 1200..1800 ticks, the 60..90s
     * follow-up.
     */
    private static final int DOUBLE_MIN_TICKS = 1200;
    private static final int DOUBLE_SPAN_TICKS = 600;
    // TEST-MODE appearance clock: uniform 10..20s.
    private static final int TEST_VISIBLE_MIN_TICKS = 200;
    /**
     * Test mode draws 200 plus a random value of 0..200, so the window is 200..400 ticks.
     */
    private static final int TEST_VISIBLE_SPAN_TICKS = 200;
    /**
     * Each chance is compared against a random value in 0..99, so 45 means a 45% roll. A venue
     * only rolls when no earlier venue in attempt has spawned.
     */
    private static final int FOLLOW_FOREST_CHANCE_PCT = 45;
    private static final int FOLLOW_CAVE_CHANCE_PCT = 35;
    private static final int APPARITION_CHANCE_PCT = 30;
    private static final int DUG_ENTRANCE_CHANCE_PCT = 50;
    /**
     * Used twice: underground, as the chance that a tunnel is carved for a candidate, and as the
     * chance that a carved tunnel is left empty.
     */
    private static final int HIS_TUNNEL_EMPTY_PCT = 50;
    private static final int WATCHER_CHANCE_PCT = 45;
    private static final int CAVE_WATCHER_CHANCE_PCT = 35;
    private static final int TUNNEL_GUEST_CHANCE_PCT = 30;
    private static final int CREEPER_CHANCE_PCT = 20;
    private static final int WINDOW_CHANCE_PCT = 25;
    private static final int RAIDER_CHANCE_PCT = 18;

    /**
     * Per-player tick before which attempt returns at once. When no entry exists, the attempt runs
     * immediately.
     */
    private static final Map<UUID, Long> nextAttempt = new HashMap<>();
    /**
     * Tick of the last committed spawn, or of first contact. isPityDue measures unseen time from
     * this value.
     */
    private static final Map<UUID, Long> lastSighting = new HashMap<>();
    /**
     * Tick from which the player is due a visible appearance. A missing entry reads as 0, so a
     * player with no schedule is due at once.
     */
    private static final Map<UUID, Long> nextVisible = new HashMap<>();

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase on the server side counts; the instanceof check below also binds the
        // typed level used for the rest of the method.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // Other dimensions get neither the upkeep nor the stalking.
        if (level.m_46472_() != Level.f_46428_
                && level.m_46472_() != ModDimensions.RECREATED_FOREST_LEVEL) return;
        long now = level.m_46467_();
        // Torch blackouts and tunnel upkeep run every tick, outside the story gate.
        TorveRixTorchBlackout.tick(level, now);
        TorveRixTunnels.tick(level, now);
        // Limits the per-player work to once every 20 ticks, which also keeps footstep samples one
        // second apart.
        if (now % 20L != 0L) return;
        // The story gate holds back both footstep recording and attempts until encounters are
        // allowed.
        if (!TorveRixStory.encountersAllowed(level)) return;

        // Footsteps are recorded for every player in the level before attempt applies its throttle
        // and stalkable checks, so the trail has no gaps while attempts are skipped.
        for (Player player : level.m_6907_()) {
            recordFootstep(player, now);
            attempt(level, player, now);
        }
    }

    /**
     * The first venue that spawns a Steve commits the clocks and returns. Almost every venue needs
     * himDue, which is true once nextVisible has passed or the pity clock is due. The raider's
     * distance test and the candidate loop run whether or not he is due, and pity alone forces the
     * watcher.
     */
    private static void attempt(ServerLevel level, Player player, long now) {
        UUID id = player.m_20148_();
        Long next = nextAttempt.get(id);
        if (next != null && now < next) return;
        // The slot is reserved before the stalkable check, so even a rejected player waits
        // RETRY_TICKS. A spawn later overwrites it with the longer appearance wait.
        nextAttempt.put(id, now + RETRY_TICKS);
        if (!isStalkable(player)) return;
        // Pity clock counts from first contact.
        lastSighting.putIfAbsent(id, now);
        // Any Green Steve at all inside this box vetoes the attempt. The box is a one-block box
        // grown by NO_OTHER_STEVE_RANGE on every side, so it is 97 blocks across.
        if (!level.m_6443_(TorveRixEntity.class,
                new AABB(player.m_20183_()).m_82400_(NO_OTHER_STEVE_RANGE), e -> true).isEmpty()) {
            return;
        }
        // Only ambient actors count toward the cap, searched in a box 513 blocks across. With
        // MAX_AMBIENT_ACTORS at 2, a third is not spawned while two exist in that box.
        if (level.m_6443_(TorveRixEntity.class,
                new AABB(player.m_20183_()).m_82400_(256.0),
                TorveRixEntity::isAmbientActor).size() >= MAX_AMBIENT_ACTORS) return;

        boolean pityDue = isPityDue(id, now);
        // Pity makes him due even when nextVisible has not yet passed.
        boolean himDue = now >= nextVisible.getOrDefault(id, 0L) || pityDue;
        RandomSource random = level.m_213780_();
        // Underground means the player's block position has no sky access. The surface-only venues
        // use the negation of this flag.
        boolean underground = !level.m_45527_(player.m_20183_());
        // Forest: a forest-tagged biome or a dense tree canopy nearby.
        boolean forest = !underground
                && (level.m_204166_(player.m_20183_()).m_203656_(BiomeTags.f_207611_)
                        || treeFilledNear(level, player.m_20183_(), 16));

        // Ambush at the mouth of the tunnel the player just dug, else at the
        // top of the staircase they came down.
        if (himDue && underground && hasRecentMining(player, 200)) {
            // The ambush needs a block broken within the last 200 ticks (10s). The tunnel mouth is
            // tried first, and the staircase only when no footstep qualifies as a mouth.
            BlockPos ambushSpot = tunnelEntranceSpot(level, player);
            boolean staircaseVenue = false;
            if (ambushSpot == null) {
                ambushSpot = staircaseTopSpot(level, player);
                // This flag is set only when the staircase search supplied the spot, which lets
                // the entity tell which of the two venues it is at.
                staircaseVenue = ambushSpot != null;
            }
            if (ambushSpot != null) {
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                // If the entity can't be created, the code falls through to the remaining venues
                // instead of returning.
                if (steve != null) {
                    steve.m_7678_(ambushSpot.m_123341_() + 0.5, ambushSpot.m_123342_(),
                            ambushSpot.m_123343_() + 0.5,
                            random.m_188501_() * 360.0F, 0.0F);
                    steve.setAmbientActor(true);
                    steve.setAmbushActor(true);
                    steve.setAmbushVenueStaircase(staircaseVenue);
                    level.m_7967_(steve);
                    // This resets the sighting time, the wait before the next attempt and the next
                    // visible window.
                    commitHimVisible(level, id, now, random);
                    return;
                }
            }
        }
        // Follower peekaboo: behind the player, in the forest or in a cave.
        if (himDue && forest && random.m_188503_(100) < FOLLOW_FOREST_CHANCE_PCT
                && spawnFollower(level, player, random, true)) {
            // spawnFollower has already placed the Steve when it returns true, so only the clocks
            // are left to commit.
            commitHimVisible(level, id, now, random);
            return;
        }
        // The cave follower rolls on its own after the forest branch fails, and it searches at the
        // player's height instead of on the surface.
        if (himDue && underground && random.m_188503_(100) < FOLLOW_CAVE_CHANCE_PCT
                && spawnFollower(level, player, random, false)) {
            commitHimVisible(level, id, now, random);
            return;
        }
        // Close cave watcher, 8-12 blocks off behind the player.
        if (himDue && underground && random.m_188503_(100) < CAVE_WATCHER_CHANCE_PCT) {
            BlockPos closeWatch = closeCaveWatcherSpot(level, player, random);
            if (closeWatch != null) {
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                if (steve != null) {
                    steve.m_7678_(closeWatch.m_123341_() + 0.5, closeWatch.m_123342_(),
                            closeWatch.m_123343_() + 0.5,
                            random.m_188501_() * 360.0F, 0.0F);
                    steve.setAmbientActor(true);
                    steve.setWatcherActor(true);
                    level.m_7967_(steve);
                    commitHimVisible(level, id, now, random);
                    return;
                }
            }
        }
        // Tunnel guest: stands on an older footstep 8-24 blocks back along
        // the player's recent dig.
        if (himDue && underground && hasRecentMining(player, 600)
                && random.m_188503_(100) < TUNNEL_GUEST_CHANCE_PCT) {
            // The guest needs mining within 600 ticks (30s), a wider window than the ambush's 200.
            BlockPos guestSpot = tunnelGuestSpot(level, player);
            if (guestSpot != null) {
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                if (steve != null) {
                    steve.m_7678_(guestSpot.m_123341_() + 0.5, guestSpot.m_123342_(),
                            guestSpot.m_123343_() + 0.5,
                            random.m_188501_() * 360.0F, 0.0F);
                    steve.setAmbientActor(true);
                    steve.setWatcherActor(true);
                    level.m_7967_(steve);
                    commitHimVisible(level, id, now, random);
                    return;
                }
            }
        }
        // Creeper scene on the surface.
        if (himDue && !underground && random.m_188503_(100) < CREEPER_CHANCE_PCT
                && spawnCreeperScene(level, player, random)) {
            commitHimVisible(level, id, now, random);
            return;
        }
        // Raider: the player is more than 40 blocks from home, he shows up at the bed.
        BlockPos homeBed = TorveRixBuildTracker.homeBedOrNull(player);
        // This check runs on the surface and underground alike, and the distance is computed
        // before himDue is tested; only the spawn itself needs himDue.
        if (homeBed != null && !TorveRixBuildTracker.isHome(player)) {
            double bdx = player.m_20185_() - (homeBed.m_123341_() + 0.5);
            double bdz = player.m_20189_() - (homeBed.m_123343_() + 0.5);
            // The squared horizontal distance to the bed's center is compared with 1600, which is
            // 40². For example, 30 blocks east and 30 south gives 1800, which passes.
            if (himDue && bdx * bdx + bdz * bdz > 1600.0 && random.m_188503_(100) < RAIDER_CHANCE_PCT) {
                // den is null when no standable cell lies in the box around the bed, and the venue
                // is then skipped.
                BlockPos den = raiderSpot(level, homeBed);
                if (den != null) {
                    TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                    if (steve != null) {
                        steve.m_7678_(den.m_123341_() + 0.5, den.m_123342_(), den.m_123343_() + 0.5,
                                random.m_188501_() * 360.0F, 0.0F);
                        steve.setAmbientActor(true);
                        steve.setRaiderActor(true);
                        level.m_7967_(steve);
                        commitHimVisible(level, id, now, random);
                        return;
                    }
                }
            }
        }
        // Window: the player is home and the bed is under a roof.
        if (himDue && TorveRixBuildTracker.isHome(player)
                && random.m_188503_(100) < WINDOW_CHANCE_PCT) {
            BlockPos bedAnchor = TorveRixBuildTracker.homeBedOrNull(player);
            // The bed must have no sky access, which is how the code reads "under a roof".
            if (bedAnchor != null && !level.m_45527_(bedAnchor)) {
                // A coin flip picks the first venue. A failed close search falls back to the far
                // one, but a failed far search is not followed by a close one.
                boolean closeVenue = random.m_188499_();
                BlockPos perch = windowPerchSpot(level, player, random, closeVenue);
                if (perch == null && closeVenue) {
                    perch = windowPerchSpot(level, player, random, false);
                }
                if (perch != null) {
                    TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                    if (steve != null) {
                        steve.m_7678_(perch.m_123341_() + 0.5, perch.m_123342_(),
                                perch.m_123343_() + 0.5,
                                random.m_188501_() * 360.0F, 0.0F);
                        steve.setAmbientActor(true);
                        steve.setWindowActor(true);
                        level.m_7967_(steve);
                        commitHimVisible(level, id, now, random);
                        // First-ever window: the greeting, once.
                        if (TorveRixStory.markSaidBrother(level)) {
                            TorveRixDialogue.send(player, "Hello brother.");
                        }
                        return;
                    }
                }
            }
        }
        // Apparition: close behind the player, out of sight.
        if (himDue && random.m_188503_(100) < APPARITION_CHANCE_PCT) {
            // Only the x and z parts of the look vector take part in the behind test.
            Vec3 look = player.m_20252_(1.0F);
            for (int i = 0; i < 28; i++) {
                double ang = random.m_188500_() * Math.PI * 2.0;
                // A positive dot product with the look's horizontal parts puts the direction in
                // front, so only directions 90 degrees or more away from the view are kept.
                if (Math.cos(ang) * look.f_82479_ + Math.sin(ang) * look.f_82481_ > 0.0) continue;
                // The distance is 8..12 blocks underground and 9..15 on the surface.
                double dist = underground ? 8.0 + random.m_188500_() * 4.0
                        : 9.0 + random.m_188500_() * 6.0;
                int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
                int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
                BlockPos spot = underground
                        ? caveSpot(level, x, player.m_20183_().m_123342_(), z)
                        : surfaceSpot(level, x, z);
                if (spot == null || spotVisibleTo(level, player, spot)) continue;
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                // Unlike the earlier venues, a failed entity creation here ends the whole attempt.
                if (steve == null) return;
                steve.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                        random.m_188501_() * 360.0F, 0.0F);
                steve.setAmbientActor(true);
                steve.setApparitionActor(true);
                level.m_7967_(steve);
                commitHimVisible(level, id, now, random);
                return;
            }
        }

        // Candidate spots in a wider ring. Underground, half the time he
        // carves his own tunnel near the player and stands inside it.
        for (int i = 0; i < CANDIDATES; i++) {
            double ang = random.m_188500_() * Math.PI * 2.0;
            double dist = underground ? 20.0 + random.m_188500_() * 16.0
                    : 26.0 + random.m_188500_() * 22.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            BlockPos spot;
            TorveRixTunnels.Tunnel hisTunnel = null;
            if (underground) {
                // Falls back to the plain cave spot where no tunnel was carved.
                if (Config.worldChanges && random.m_188503_(100) < HIS_TUNNEL_EMPTY_PCT) {
                    hisTunnel = hisTunnelSpot(level, player, random);
                    spot = hisTunnel == null ? null : hisTunnel.innerStand;
                } else {
                    spot = null;
                }
                if (spot == null) {
                    spot = caveSpot(level, x, player.m_20183_().m_123342_(), z);
                }
            } else {
                spot = surfaceSpot(level, x, z);
            }
            // Any spot the collision ray reaches from the player's eyes is skipped.
            if (spot == null || spotVisibleTo(level, player, spot)) continue;

            // Tree act near logs on the surface; mine act underground or
            // after recent mining.
            boolean treeAct = Config.worldChanges && !underground
                    && hasLogNear(level, spot, 16);
            // Underground with worldChanges on, mineAct is always true, so the first hidden
            // candidate decides the outcome.
            boolean mineAct = Config.worldChanges && (underground
                    // 20s window after the last broken block.
                    || hasRecentMining(player, 400));
            // A candidate that qualifies for neither act is skipped, and the loop moves on to the
            // next one.
            if (treeAct || mineAct) {
                // A carved tunnel is left empty half the time.
                if (himDue && (hisTunnel == null || random.m_188503_(100) >= HIS_TUNNEL_EMPTY_PCT)) {
                    TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                    if (steve == null) return;
                    steve.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                            random.m_188501_() * 360.0F, 0.0F);
                    steve.setAmbientActor(true);
                    // Only a Steve standing in a carved tunnel gets the miner flag, and it is
                    // bound to that tunnel by its entity id.
                    if (hisTunnel != null) {
                        steve.setTunnelMinerActor(true);
                        TorveRixTunnels.bindActor(steve.m_19879_(), hisTunnel);
                    }
                    level.m_7967_(steve);
                    commitHimVisible(level, id, now, random);
                    return;
                }
                // Reached when a spot qualified but he is not due, or the tunnel was left empty.
                // The attempt ends with a 1200..2100 tick wait and skips the watcher below, while
                // nextVisible and lastSighting stay unchanged.
                nextAttempt.put(id, now + APPEAR_MIN_TICKS + random.m_188503_(901));
                return;
            }
        }

        // Stays null when neither the roll nor pity selects the watcher, and then nothing spawns
        // this attempt.
        BlockPos watchSpot = null;
        // Pity forces the watcher regardless of the chance roll.
        if ((himDue && random.m_188503_(100) < WATCHER_CHANCE_PCT) || isPityDue(id, now)) {
            // Prefer a hidden spot, take a visible one over nothing.
            watchSpot = watcherSpot(level, player, random, true);
            if (watchSpot == null) {
                watchSpot = watcherSpot(level, player, random, false);
            }
        }
        if (watchSpot != null) {
            TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
            if (steve == null) return;
            steve.m_7678_(watchSpot.m_123341_() + 0.5, watchSpot.m_123342_(), watchSpot.m_123343_() + 0.5,
                    random.m_188501_() * 360.0F, 0.0F);
            // The distant watcher carries only the ambient flag and no venue role.
            steve.setAmbientActor(true);
            level.m_7967_(steve);
            commitHimVisible(level, id, now, random);
        }
    }

    // Creeper scene: a hidden surface spot behind the player with a creeper
    // found or spawned nearby. Returns false if no clean spot resolved.
    private static boolean spawnCreeperScene(ServerLevel level, Player player,
            RandomSource random) {
        // Looks for a surface spot 12..20 blocks away, at 90 degrees or more from the view and
        // hidden from the player's eyes. A spot with no creeper resolved near it is skipped, and
        // the first spot that has one gets the creeper-scene Steve.
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 28; i++) {
            double ang = random.m_188500_() * Math.PI * 2.0;
            if (Math.cos(ang) * look.f_82479_ + Math.sin(ang) * look.f_82481_ > 0.0) continue;
            double dist = 12.0 + random.m_188500_() * 8.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            BlockPos spot = surfaceSpot(level, x, z);
            if (spot == null || spotVisibleTo(level, player, spot)) continue;
            Creeper creeper = creeperNearOrNull(level, spot, random);
            if (creeper == null) continue;
            TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
            // Returning false lets attempt move on to its later venues.
            if (steve == null) return false;
            steve.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    random.m_188501_() * 360.0F, 0.0F);
            steve.setAmbientActor(true);
            steve.setCreeperActor(true);
            level.m_7967_(steve);
            return true;
        }
        return false;
    }

    // A living creeper within 10 of the spot, else spawn one within 2 blocks.
    private static Creeper creeperNearOrNull(ServerLevel level, BlockPos spot,
            RandomSource random) {
        // The box is grown by 10 on every axis around the spot, and the first living creeper in
        // the returned list is used.
        List<Creeper> near = level.m_6443_(Creeper.class,
                new AABB(spot).m_82400_(10.0), c -> c.m_6084_());
        if (!near.isEmpty()) return near.get(0);
        // Offsets of −2..2 on x and z (a random value of 0..4, minus 2), resolved to the surface
        // height of that column.
        BlockPos cSpot = surfaceSpot(level, spot.m_123341_() + random.m_188503_(5) - 2,
                spot.m_123343_() + random.m_188503_(5) - 2);
        // Returns null when that column is not standable or the creeper cannot be created, and the
        // caller then tries another spot.
        if (cSpot == null) return null;
        Creeper creeper = EntityType.f_20558_.m_20615_(level);
        if (creeper == null) return null;
        creeper.m_7678_(cSpot.m_123341_() + 0.5, cSpot.m_123342_(), cSpot.m_123343_() + 0.5,
                random.m_188501_() * 360.0F, 0.0F);
        level.m_7967_(creeper);
        return creeper;
    }

    // Window venues. Close: a standable spot beside a glass block or pane
    // near the home bed, within 14 blocks, hidden by collision but with a
    // visual line to the player. Far: a surface spot 10-18 blocks out with
    // a visual line; the last half of the tries accept a visible spot.
    private static BlockPos windowPerchSpot(ServerLevel level, Player player,
            RandomSource random, boolean close) {
        // The close search scans a 19×9×19 box around the bed (±9 horizontally, ±4 vertically) for
        // the two block types the code matches as glass.
        if (close) {
            BlockPos bed = TorveRixBuildTracker.homeBedOrNull(player);
            if (bed == null) return null;
            BlockPos min = bed.m_7918_(-9, -4, -9);
            BlockPos max = bed.m_7918_(9, 4, 9);
            for (BlockPos p : BlockPos.m_121940_(min, max)) {
                BlockState state = level.m_8055_(p);
                if (!state.m_60713_(Blocks.f_50058_)
                        && !state.m_60713_(Blocks.f_50185_)) continue;
                // For each matching block, its four horizontal neighbours at the same level and
                // one block lower are tried as perches. The order is fixed, so the first match in
                // scan order wins, not a random one.
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    for (int dy : new int[]{0, -1}) {
                        BlockPos perch = p.m_7918_(d[0], dy, d[1]);
                        if (!standableNow(level, perch)) continue;
                        if (level.m_8055_(perch).m_60713_(Blocks.f_50058_)
                                || level.m_8055_(perch).m_60713_(Blocks.f_50185_)) continue;
                        double dx = perch.m_123341_() + 0.5 - player.m_20185_();
                        double perchDy = perch.m_123342_() - player.m_20183_().m_123342_();
                        double dz = perch.m_123343_() + 0.5 - player.m_20189_();
                        // The squared 3D distance from the perch to the player, using the player's
                        // block y, is capped at 196, which is 14².
                        if (dx * dx + perchDy * perchDy + dz * dz > 14 * 14) continue;
                        // The perch must be hidden by collision yet reached by the visual-shape
                        // ray. Only blocks whose visual shape differs from their collision shape,
                        // like the glass the search is anchored on, can stand between the two
                        // results.
                        if (spotVisibleTo(level, player, perch.m_7949_())) continue;
                        if (!playerGlassSight(level, perch, player)) continue;
                        return perch.m_7949_();
                    }
                }
            }
            return null;
        }
        // The far search makes 28 tries at 10..18 blocks, in any direction.
        for (int i = 0; i < 28; i++) {
            double ang = random.m_188500_() * Math.PI * 2.0;
            double dist = 10.0 + random.m_188500_() * 8.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            BlockPos spot = surfaceSpot(level, x, z);
            if (spot == null) continue;
            if (!playerGlassSight(level, spot, player)) continue;
            // The first 14 tries need a collision-hidden spot. Tries 14..27 accept a visible spot
            // as long as the visual ray is clear.
            if (i < 14 && spotVisibleTo(level, player, spot)) continue;
            return spot;
        }
        return null;
    }

    // Visual-shape ray from a standing eye at {@code from} to the player's
    // eyes; true if nothing is hit.
    private static boolean playerGlassSight(ServerLevel level, BlockPos from,
            Player player) {
        // The eye is placed at the block center, 1.6 above the perch's floor.
        Vec3 eye = new Vec3(from.m_123341_() + 0.5, from.m_123342_() + 1.6,
                from.m_123343_() + 0.5);
        Vec3 target = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        ClipContext clip = new ClipContext(
                eye, target,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                player);
        HitResult hit = level.m_45547_(clip);
        // Only MISS versus any hit matters; the player is passed as the entity of the clip
        // context.
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    // A random standable spot within 7 blocks of the bed.
    private static BlockPos raiderSpot(ServerLevel level, BlockPos bed) {
        // The box is 15×5×15 (±7 horizontally, ±2 vertically). Every standable cell is collected,
        // and one is drawn uniformly with the level's random.
        BlockPos min = bed.m_7918_(-7, -2, -7);
        BlockPos max = bed.m_7918_(7, 2, 7);
        List<BlockPos> spots = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(min, max)) {
            if (standableNow(level, p)) {
                spots.add(p.m_7949_());
            }
        }
        if (spots.isEmpty()) return null;
        return spots.get(level.m_213780_().m_188503_(spots.size()));
    }

    // Per-player trail of {tick, x, y, z}, sampled once a second.
    private static final Map<UUID, Deque<long[]>> FOOTSTEPS = new HashMap<>();
    /**
     * 60 samples taken once a second span at most 59 × 20 = 1180 ticks between the oldest and the
     * newest.
     */
    private static final int FOOTSTEP_HISTORY = 60;

    private static void recordFootstep(Player player, long now) {
        Deque<long[]> steps = FOOTSTEPS.computeIfAbsent(player.m_20148_(),
                k -> new ArrayDeque<>());
        steps.addLast(new long[]{now, player.m_20183_().m_123341_(),
                player.m_20183_().m_123342_(), player.m_20183_().m_123343_()});
        // Trimming from the front drops the oldest samples first, so the deque stays ordered
        // oldest to newest.
        while (steps.size() > FOOTSTEP_HISTORY) {
            steps.removeFirst();
        }
    }

    // The oldest standable footstep 4-26 blocks away, at least 3s old and
    // not in front of the player.
    private static BlockPos tunnelEntranceSpot(ServerLevel level, Player player) {
        Deque<long[]> steps = FOOTSTEPS.get(player.m_20148_());
        if (steps == null) return null;
        long now = level.m_46467_();
        Vec3 look = player.m_20252_(1.0F);
        BlockPos best = null;
        long bestAge = -1L;
        for (long[] s : steps) {
            long age = now - s[0];
            // Samples aged 0, 20 and 40 ticks fail this check, so the three newest footsteps never
            // qualify.
            if (age < 60L) continue;
            double dx = s[1] + 0.5 - player.m_20185_();
            double dz = s[3] + 0.5 - player.m_20189_();
            // dy compares the footstep's block y with the player's exact y, and up to 6 blocks
            // either way is allowed.
            double dy = s[2] - player.m_20186_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (horiz < 4.0 || horiz > 26.0 || Math.abs(dy) > 6.0) continue;
            // The normalized horizontal direction is dotted with the look's x and z, and the
            // threshold is 0.3. The look vector keeps its vertical part, so looking steeply up or
            // down shrinks those parts and lets more spots pass.
            if (horiz > 0.5 && dx / horiz * look.f_82479_ + dz / horiz * look.f_82481_ > 0.3) continue;
            BlockPos p = new BlockPos((int) s[1], (int) s[2], (int) s[3]);
            // The oldest qualifying step wins. The trail is iterated oldest first, so an equal age
            // cannot replace the earlier pick.
            if (!standableNow(level, p) || age <= bestAge) continue;
            bestAge = age;
            best = p;
        }
        return best;
    }

    // The highest sky-lit footstep at least 6 blocks above the player,
    // within 40 blocks horizontally, 4..45s old.
    private static BlockPos staircaseTopSpot(ServerLevel level, Player player) {
        Deque<long[]> steps = FOOTSTEPS.get(player.m_20148_());
        if (steps == null) return null;
        long now = level.m_46467_();
        BlockPos top = null;
        for (long[] s : steps) {
            long age = now - s[0];
            // 80..900 ticks is 4..45s.
            if (age < 80L || age > 900L) continue;
            double dy = s[2] - player.m_20186_();
            // The footstep must be at least 6 blocks above the player's feet.
            if (dy < 6.0) continue;
            double dx = s[1] + 0.5 - player.m_20185_();
            double dz = s[3] + 0.5 - player.m_20189_();
            if (dx * dx + dz * dz > 1600.0) continue;
            BlockPos p = new BlockPos((int) s[1], (int) s[2], (int) s[3]);
            // Among qualifying steps the highest y wins, and on a tie the older step is kept.
            if (standableNow(level, p) && level.m_45527_(p) && (top == null || p.m_123342_() > top.m_123342_())) {
                top = p;
            }
        }
        return top;
    }

    // Two air blocks over a solid, fluid-free floor.
    private static boolean standableNow(ServerLevel level, BlockPos p) {
        // caveSpot and surfaceSpot write out this same test inline.
        return level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                && !level.m_8055_(p.m_7495_()).m_60795_() && level.m_8055_(p.m_7495_()).m_60819_().m_76178_();
    }

    /**
     * Draws a direction uniformly from the unit square and normalizes it. The front threshold of
     * 0.1 also admits directions slightly forward of sideways. Forest followers stand on the
     * surface 18..26 blocks out and need a log within 5 blocks, while cave followers use caveSpot
     * 12..20 blocks out. The method returns true only after spawning the peekaboo Steve.
     */
    private static boolean spawnFollower(ServerLevel level, Player player, RandomSource random, boolean forest) {
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 28; i++) {
            double dx = random.m_188500_() * 2.0 - 1.0;
            double dz = random.m_188500_() * 2.0 - 1.0;
            double len = Math.sqrt(dx * dx + dz * dz);
            // A length below 0.01 would make the normalization unstable, so that sample is
            // discarded.
            if (len < 0.01) continue;
            dx /= len;
            dz /= len;
            if (dx * look.f_82479_ + dz * look.f_82481_ > 0.1) continue;
            double dist = forest ? 18.0 + random.m_188500_() * 8.0 : 12.0 + random.m_188500_() * 8.0;
            int x = Mth.m_14107_(player.m_20185_() + dx * dist);
            int z = Mth.m_14107_(player.m_20189_() + dz * dist);
            BlockPos spot = forest ? surfaceSpot(level, x, z)
                    : caveSpot(level, x, player.m_20183_().m_123342_(), z);
            if (spot == null || spotVisibleTo(level, player, spot)) continue;
            if (forest && !hasLogNear(level, spot, 5)) continue;
            TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
            if (steve == null) return false;
            steve.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    random.m_188501_() * 360.0F, 0.0F);
            steve.setAmbientActor(true);
            steve.setPeekabooActor(true);
            level.m_7967_(steve);
            return true;
        }
        return false;
    }

    // Carves a 6-10 block tunnel from a standable mouth 5-11 blocks away,
    // not straight ahead of the player; its inner end must be hidden.
    private static TorveRixTunnels.Tunnel hisTunnelSpot(ServerLevel level, Player player, RandomSource random) {
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 16; i++) {
            double ang = random.m_188500_() * Math.PI * 2.0;
            double dist = 5.0 + random.m_188500_() * 6.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            int y = player.m_20183_().m_123342_();
            BlockPos mouth = new BlockPos(x, y, z);
            // The mouth is taken only at the player's block y, and a cell that is not standable
            // there is dropped without any vertical search.
            if (!standableNow(level, mouth)) continue;
            double fx = mouth.m_123341_() + 0.5 - player.m_20185_();
            double fz = mouth.m_123343_() + 0.5 - player.m_20189_();
            double flen = Math.sqrt(fx * fx + fz * fz);
            // A threshold of 0.4 admits more of the forward arc than the 0.3 used for footsteps.
            if (flen > 0.5 && fx / flen * look.f_82479_ + fz / flen * look.f_82481_ > 0.4) continue;
            // The tunnel length is 6..10 blocks.
            int len = 6 + random.m_188503_(5);
            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            // Directions are tried in the fixed order +x, −x, +z, −z, and the first carve result
            // whose inner stand is hidden from the player is returned.
            for (int[] d : dirs) {
                TorveRixTunnels.Tunnel tunnel = TorveRixTunnels.carve(level, mouth, d[0], d[1], len);
                if (tunnel != null && !spotVisibleTo(level, player, tunnel.innerStand)) {
                    return tunnel;
                }
            }
        }
        return null;
    }

    /**
     * 28 tries, strictly behind the player (dot product of 0 or less), 8..12 blocks away. The
     * first hidden cave cell found is returned.
     */
    private static BlockPos closeCaveWatcherSpot(ServerLevel level, Player player, RandomSource random) {
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 28; i++) {
            double ang = random.m_188500_() * Math.PI * 2.0;
            if (Math.cos(ang) * look.f_82479_ + Math.sin(ang) * look.f_82481_ > 0.0) continue;
            double dist = 8.0 + random.m_188500_() * 4.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(ang) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(ang) * dist);
            BlockPos spot = caveSpot(level, x, player.m_20183_().m_123342_(), z);
            if (spot != null && !spotVisibleTo(level, player, spot)) {
                return spot;
            }
        }
        return null;
    }

    // The oldest hidden standable footstep 8-24 blocks away, 10..60s old
    // and not in front of the player.
    private static BlockPos tunnelGuestSpot(ServerLevel level, Player player) {
        Deque<long[]> steps = FOOTSTEPS.get(player.m_20148_());
        if (steps == null) return null;
        long now = level.m_46467_();
        Vec3 look = player.m_20252_(1.0F);
        BlockPos best = null;
        long bestAge = -1L;
        for (long[] s : steps) {
            long age = now - s[0];
            // 200..1200 ticks is 10..60s.
            if (age < 200L || age > 1200L) continue;
            double dx = s[1] + 0.5 - player.m_20185_();
            double dz = s[3] + 0.5 - player.m_20189_();
            double dy = s[2] - player.m_20186_();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            if (horiz < 8.0 || horiz > 24.0 || Math.abs(dy) > 4.0) continue;
            if (horiz > 0.5 && dx / horiz * look.f_82479_ + dz / horiz * look.f_82481_ > 0.3) continue;
            BlockPos p = new BlockPos((int) s[1], (int) s[2], (int) s[3]);
            // Unlike tunnelEntranceSpot, the footstep must also be hidden from the player's eyes,
            // and ties keep the older step.
            if (standableNow(level, p) && !spotVisibleTo(level, player, p) && age > bestAge) {
                bestAge = age;
                best = p;
            }
        }
        return best;
    }

    // Scans from 8 above to 8 below the player's height for a standable cell.
    private static BlockPos caveSpot(ServerLevel level, int x, int playerY, int z) {
        // The scan runs downward, so the highest standable cell wins. With the player at y 30,
        // rows 38 down to 22 are checked.
        for (int dy = 8; dy >= -8; dy--) {
            BlockPos p = new BlockPos(x, playerY + dy, z);
            if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                    && !level.m_8055_(p.m_7495_()).m_60795_() && level.m_8055_(p.m_7495_()).m_60819_().m_76178_()) {
                return p;
            }
        }
        return null;
    }

    private static BlockPos surfaceSpot(ServerLevel level, int x, int z) {
        // A heightmap that ignores leaves puts the spot on the ground under a canopy instead of on
        // top of the leaves.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos p = new BlockPos(x, y, z);
        if (p.m_123342_() <= level.m_141937_()) return null;
        // Only the heightmap height is tested; if the standable test fails there, the method
        // returns null without searching further.
        if (level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                && !level.m_8055_(p.m_7495_()).m_60795_() && level.m_8055_(p.m_7495_()).m_60819_().m_76178_()) {
            return p;
        }
        return null;
    }

    // Collision ray from the player's eyes to one block above the spot.
    public static boolean spotVisibleTo(ServerLevel level, Player player, BlockPos spot) {
        // The ray runs from the player's eyes to the center of the block above the spot. Only
        // collision shapes block it, and fluids are ignored.
        Vec3 from = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
        Vec3 to = new Vec3(spot.m_123341_() + 0.5, spot.m_123342_() + 1.0, spot.m_123343_() + 0.5);
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                player));
        // A MISS means the path is clear, so true means the spot is visible.
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    // 24 random samples around and above the center; any log counts.
    private static boolean hasLogNear(ServerLevel level, BlockPos center, int radius) {
        // Uses the level's shared random, so repeated calls sample different blocks and can give
        // different answers for the same center.
        RandomSource random = level.m_213780_();
        for (int i = 0; i < 24; i++) {
            // The x and z offsets fall in −radius..radius and the y offset in 0..6 above the
            // center. For example, radius 16 draws from 33 values on each horizontal axis.
            BlockPos p = center.m_7918_(random.m_188503_(radius * 2 + 1) - radius, random.m_188503_(7),
                    random.m_188503_(radius * 2 + 1) - radius);
            if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) {
                return true;
            }
        }
        return false;
    }

    // Same sampling as hasLogNear, but needs at least 3 log hits.
    private static boolean treeFilledNear(ServerLevel level, BlockPos center, int radius) {
        RandomSource random = level.m_213780_();
        int hits = 0;
        for (int i = 0; i < 24; i++) {
            BlockPos p = center.m_7918_(random.m_188503_(radius * 2 + 1) - radius, random.m_188503_(7),
                    random.m_188503_(radius * 2 + 1) - radius);
            if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) {
                hits++;
            }
        }
        // Needs at least 3 of the 24 samples, while hasLogNear stops at the first hit.
        return hits >= 3;
    }

    private static boolean isPityDue(UUID id, long now) {
        // A player with no record is never pity-due. For example, a last sighting at tick 1000
        // becomes due at tick 13000, 12000 ticks later.
        Long last = lastSighting.get(id);
        return last != null && now - last >= PITY_TICKS;
    }

    private static void scheduleNextVisible(UUID id, long now, RandomSource random) {
        long window;
        // Test mode overrides both normal windows with 200..400 ticks.
        if (Config.testMode) {
            window = TEST_VISIBLE_MIN_TICKS + random.m_188503_(201);
        } else if (random.m_188503_(100) < DOUBLE_TAP_CHANCE_PCT) {
            window = DOUBLE_MIN_TICKS + random.m_188503_(601);
        } else {
            window = VISIBLE_MIN_TICKS + random.m_188503_(4801);
        }
        // Overwrites any earlier schedule, and himDue turns true once the world time reaches this
        // value.
        nextVisible.put(id, now + window);
    }

    /**
     * Resetting lastSighting restarts the pity clock, and the next attempt waits 1200..2100 ticks.
     */
    private static void commitHimVisible(ServerLevel level, UUID id, long now, RandomSource random) {
        lastSighting.put(id, now);
        nextAttempt.put(id, now + APPEAR_MIN_TICKS + random.m_188503_(901));
        scheduleNextVisible(id, now, random);
    }

    // A spot 18-38 blocks away, not in front of the player; surface or cave
    // depending on sky access at the player's height there.
    private static BlockPos watcherSpot(ServerLevel level, Player player, RandomSource random, boolean hidden) {
        // 28 tries, 18..38 blocks away, beside or behind the player (dot product of 0 or less).
        // Sky access at the player's y in that column decides between the surface and a cave
        // search. When hidden is false, the first resolved spot is returned even if the player can
        // see it.
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 28; i++) {
            double dx = random.m_188500_() * 2.0 - 1.0;
            double dz = random.m_188500_() * 2.0 - 1.0;
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.01) continue;
            dx /= len;
            dz /= len;
            if (dx * look.f_82479_ + dz * look.f_82481_ > 0.0) continue;
            double dist = 18.0 + random.m_188500_() * 20.0;
            int x = Mth.m_14107_(player.m_20185_() + dx * dist);
            int z = Mth.m_14107_(player.m_20189_() + dz * dist);
            BlockPos probe = new BlockPos(x, player.m_20183_().m_123342_(), z);
            BlockPos spot = level.m_45527_(probe) ? surfaceSpot(level, x, z)
                    : caveSpot(level, x, player.m_20183_().m_123342_(), z);
            if (spot != null && (!hidden || !spotVisibleTo(level, player, spot))) {
                return spot;
            }
        }
        return null;
    }

    /**
     * Resets all three clocks as a sighting would. In test mode the attempt wait is 200..400 ticks
     * instead. A player who is not stalkable is skipped and keeps the old state.
     */
    public static void seedPlayerClocks(Player player, ServerLevel level) {
        if (!isStalkable(player)) return;
        long now = level.m_46467_();
        RandomSource random = level.m_213780_();
        UUID id = player.m_20148_();
        lastSighting.put(id, now);
        nextAttempt.put(id,
                now + (Config.testMode ? 200 + random.m_188503_(201) : APPEAR_MIN_TICKS + random.m_188503_(901)));
        scheduleNextVisible(id, now, random);
    }

    /**
     * Seeds every stalkable player in the given level. seedPlayerClocks checks stalkability again,
     * so the check here only saves the call.
     */
    public static void seedClocksAfterFirstAppearance(ServerLevel level) {
        for (Player p : level.m_6907_()) {
            if (!isStalkable(p)) continue;
            seedPlayerClocks(p, level);
        }
    }

    /**
     * Half-size of the veto box, so it reaches 48 blocks each way on every axis.
     */
    private static final double NO_OTHER_STEVE_RANGE = 48.0;
    /**
     * Limit on ambient actors inside the 256-block search box around the player.
     */
    private static final int MAX_AMBIENT_ACTORS = 2;
    /**
     * Number of ring candidates tried in attempt's tree/mine loop.
     */
    private static final int CANDIDATES = 14;
    /**
     * Last broken block per player, stored as block-center coordinates. onBlockBroken writes the
     * three maps together.
     */
    private static final Map<UUID, Double> lastBreakX = new HashMap<>();
    private static final Map<UUID, Double> lastBreakY = new HashMap<>();
    private static final Map<UUID, Double> lastBreakZ = new HashMap<>();
    /**
     * World tick of that break, read by hasRecentMining.
     */
    private static final Map<UUID, Long> lastBreakTick = new HashMap<>();
    private static final boolean CREATIVE_ALLOWED_IN_TEST = false;

    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // A null player ends the handler before any tracker is touched.
        if (player == null || player.m_9236_().m_5776_()) return;
        if (!isStalkable(player)) return;
        // The broken position goes to forgetBed before the mining record is written, for any
        // stalkable player who breaks a block.
        TorveRixBuildTracker.forgetBed(event.getPos());
        UUID id = player.m_20148_();
        // The time is read from the level of the player who broke the block.
        lastBreakTick.put(id, player.m_9236_().m_46467_());
        lastBreakX.put(id, event.getPos().m_123341_() + 0.5);
        // Adding 0.5 centers each coordinate, so a break at (10, 64, -3) is stored as (10.5, 64.5,
        // -2.5).
        lastBreakY.put(id, event.getPos().m_123342_() + 0.5);
        lastBreakZ.put(id, event.getPos().m_123343_() + 0.5);
    }

    public static boolean hasRecentMining(Player player, int windowTicks) {
        Long last = lastBreakTick.get(player.m_20148_());
        // The window is inclusive: a break at tick 1000 with a 200-tick window still counts at
        // tick 1200.
        return last != null && player.m_9236_().m_46467_() - last <= windowTicks;
    }

    public static Vec3 lastBreakPosOrNull(Player player) {
        UUID id = player.m_20148_();
        Double x = lastBreakX.get(id);
        Double y = lastBreakY.get(id);
        Double z = lastBreakZ.get(id);
        // Returns null unless all three coordinates exist, and onBlockBroken always writes them
        // together.
        return x != null && y != null && z != null ? new Vec3(x, y, z) : null;
    }
}
