/*
 * Runs a scripted story sequence on the server for one player: a forest destination, a delayed
 * first message, then a timed encounter near a duplicated house. prepareForestWakeup picks the
 * recreated forest level when it is loaded, or else searches the current level for matching
 * biomes. It then finds a standing height, plants trees, duplicates the house 160 blocks along +Z
 * and records the pending state in TorveRixStory. onPlayerLoggedIn and onLevelTick reload that
 * saved state into the static timer and player id. The tick handler counts down to
 * triggerComingMessage, then steps tickHouseEncounter through stages 0 to 4 while beat three is
 * done and beat four is not.
 */
package com.torverix.entity;

import com.torverix.TorveRixStory;
import com.torverix.ModEntities;
import com.torverix.entity.ai.TorveRixDialogue;
import com.torverix.world.HouseDuplicationHelper;
import com.torverix.world.ModDimensions;
import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "torverix")
public final class ForestAwakeningHandler {

    private ForestAwakeningHandler() {
    }

    /**
     * This state is static, so it is shared by every player and level and is lost on restart.
     * wakeupTimer is -1 when idle and counts down while positive. onPlayerLoggedIn and onLevelTick
     * rebuild it from the saved TorveRixStory flags.
     */
    private static int wakeupTimer = -1;
    /**
     * Set by prepareForestWakeup, by onPlayerLoggedIn and by the recovery in onLevelTick. Null
     * stops the countdown from running, and makes triggerComingMessage fall back to any live
     * non-spectator player.
     */
    private static UUID pendingPlayerId = null;

    // Scripted house encounter state
    private static int houseSceneStage = 0;
    /**
     * Ticks left in the current house stage. It drops by one per tickHouseEncounter call, and only
     * while a player is within range of the house.
     */
    private static int houseSceneTimer = 0;
    /**
     * Numeric id of the doorway actor, with 0 meaning none. Stages 2 and 3 look it up again on
     * every tick and get null if it is gone.
     */
    private static int sceneSteveEntityId = 0;

    /**
     * Chooses the landing spot and builds the scenery around it. It then saves the pending state
     * and resets the timers, so a previous scene or countdown cannot carry over into this one.
     */
    public static void prepareForestWakeup(ServerLevel level, ServerPlayer player) {
        ServerLevel targetLevel = level;
        BlockPos dest;

        // A non-null result means the custom forest level exists, and the landing is fixed at the
        // origin column (0, 0). Otherwise the biome search below runs in the current level.
        ServerLevel customForest = level.m_7654_().m_129880_(ModDimensions.RECREATED_FOREST_LEVEL);
        if (customForest != null) {
            targetLevel = customForest;
            BlockPos center = BlockPos.f_121853_;
            // Chunks within 48 blocks of the centre are requested first, so the heightmap and
            // block scans below read terrain in those chunks.
            ensureChunksLoaded(targetLevel, center, 48);
            
            // Find safe walkable ground by scanning downward from the surface to avoid spawning inside blocks
            int rawSurfaceY = targetLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0);
            // findSafeSurfaceFloor returns the Y one above the first solid block found while
            // scanning down. The player's feet land on that block, not inside it.
            int safeY = findSafeSurfaceFloor(targetLevel, 0, rawSurfaceY, 0);
            dest = new BlockPos(0, safeY, 0);
            
            // Generate more oak and birch trees at the forest landing zone
            populateOakAndBirchTrees(targetLevel, dest);
            
            // Duplicate house exactly 160 blocks ahead
            HouseDuplicationHelper.duplicatePlayerHouse(level, player, targetLevel, new BlockPos(0, 0, 160));

            // Clear out any vanilla spawned animals to ensure no pigs are around
            List<Animal> animals = targetLevel.m_45976_(Animal.class, new AABB(new BlockPos(0, 70, 80)).m_82400_(120.0));
            for (Animal animal : animals) {
                animal.m_146870_();
            }
        } else {
            // Fallback to procedural forest locator
            Pair<BlockPos, Holder<Biome>> found = level.m_215069_(
                    h -> h.m_203565_(Biomes.f_48205_) || h.m_203565_(Biomes.f_48149_) || h.m_203565_(Biomes.f_186762_),
                    player.m_20183_(), 10000, 64, 64
            );
            // With no biome match, the target is m_220360_() of the level shifted 1200 blocks on X
            // and on Z.
            BlockPos targetPos = found != null ? found.getFirst() : level.m_220360_().m_7918_(1200, 0, 1200);
            ensureChunksLoaded(targetLevel, targetPos, 48);
            int rawSurfaceY = targetLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, targetPos.m_123341_(), targetPos.m_123343_());
            int safeY = findSafeSurfaceFloor(targetLevel, targetPos.m_123341_(), rawSurfaceY, targetPos.m_123343_());
            dest = new BlockPos(targetPos.m_123341_(), safeY, targetPos.m_123343_());
            
            // Populate trees here too
            populateOakAndBirchTrees(targetLevel, dest);
            
            // Duplicate bed house exactly 160 blocks ahead
            HouseDuplicationHelper.duplicatePlayerHouse(level, player, targetLevel, dest.m_7918_(0, 0, 160));
        }

        // The +0.5 offsets centre the player in the landing block column. Yaw is kept and pitch is
        // set to 0. f_19789_ is zeroed right after each such move in this class.
        player.m_8999_(targetLevel, dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5, player.m_146908_(), 0.0f);
        player.f_19789_ = 0.0f;

        // The string form of the player id is saved here. onLevelTick parses it back with
        // UUID.fromString, and onPlayerLoggedIn compares it with equals.
        TorveRixStory.markForestPending(level, player.m_20149_(), targetLevel.m_46472_(), dest);
        pendingPlayerId = player.m_20148_();
        // -1 leaves the countdown idle until a login or the tick recovery picks a new random
        // delay.
        wakeupTimer = -1;
        houseSceneStage = 0;
        houseSceneTimer = 0;

        LOG("Forest awakening prepared in {} at ({}, {}, {}). House placed 160 blocks ahead.",
                targetLevel.m_46472_().m_135782_(), dest.m_123341_(), dest.m_123342_(), dest.m_123343_());
    }

    /**
     * Covers spawns after the one-off clear in prepareForestWakeup. Any Animal subtype that
     * finishes spawning in the recreated forest level is cancelled, and both cancel calls are set.
     */
    @SubscribeEvent
    public static void onEntitySpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel() != null && event.getLevel().m_6018_().m_46472_() == ModDimensions.RECREATED_FOREST_LEVEL) {
            if (event.getEntity() instanceof Animal) {
                event.setSpawnCancelled(true);
                event.setCanceled(true);
            }
        }
    }

    // Dynamically scans downward from surface coordinates to confirm a solid block floor is present
    private static int findSafeSurfaceFloor(ServerLevel level, int x, int startY, int z) {
        int minY = level.m_141937_() + 10;
        int checkY = Math.max(minY + 20, Math.min(startY, level.m_151558_() - 2));
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos(x, checkY, z);

        while (mutable.m_123342_() > minY) {
            BlockState state = level.m_8055_(mutable);
            if (!state.m_60795_() && state.m_280296_() && state.m_60819_().m_76178_()) {
                return mutable.m_123342_() + 1; // Solid floor is here! Spawn feet on top of it.
            }
            mutable.m_122173_(Direction.DOWN);
        }
        return 70; // Fallback
    }

    /**
     * The >> 4 shift turns block coordinates into chunk coordinates and rounds negatives down. A
     * centre x of 0 with radius 48 spans chunks −3 to 3, so 7 × 7 = 49 chunks are requested with
     * the load flag set. Radius 32 gives −2 to 2, or 25 chunks.
     */
    private static void ensureChunksLoaded(ServerLevel level, BlockPos center, int radiusBlocks) {
        int minChunkX = (center.m_123341_() - radiusBlocks) >> 4;
        int maxChunkX = (center.m_123341_() + radiusBlocks) >> 4;
        int minChunkZ = (center.m_123343_() - radiusBlocks) >> 4;
        int maxChunkZ = (center.m_123343_() + radiusBlocks) >> 4;
        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                level.m_6522_(cx, cz, ChunkStatus.f_62326_, true);
            }
        }
    }

    /**
     * The post-story return is checked first and returns early. Only if it is absent does the
     * forest-pending resume run. Both read their flags from the level the player logged into.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel here)) {
            return;
        }

        // Handle reset: warp back to the Overworld home
        if (TorveRixStory.isPostStoryReturnPending(here)) {
            ServerLevel overworld = here.m_7654_().m_129783_();
            // If no player-built house is recorded, the fallback is m_220360_() of the overworld.
            BlockPos home = TorveRixStory.playerBuiltHouseOrNull(overworld);
            if (home == null) {
                home = overworld.m_220360_();
            }
            ensureChunksLoaded(overworld, home, 32);
            
            int safeY = findSafeSurfaceFloor(overworld, home.m_123341_(), overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, home.m_123341_(), home.m_123343_()), home.m_123343_());
            player.m_8999_(overworld, home.m_123341_() + 0.5, safeY, home.m_123343_() + 0.5, player.m_146908_(), 0.0f);
            player.f_19789_ = 0.0f;
            
            player.m_21219_();

            // Wipe the story persistent flag
            TorveRixStory.clearPostStoryReturn(here);

            // Send restoration lore
            player.m_213846_(Component.m_237113_("You wake up in your bed. It feels like a distant nightmare... but you are not alone.")
                    .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            
            // The return ends here, so a player coming back after the story never reaches the
            // forest-pending logic on the same login.
            TorveRixStalkerSpawner.seedClocksAfterFirstAppearance(overworld);
            return;
        }

        // From here on, the code resumes an unfinished forest awakening after a relog.
        if (!TorveRixStory.forestPending(here)) {
            return;
        }
        String expected = TorveRixStory.forestPlayerUuid(here);
        // A null or empty saved id lets any player resume. Otherwise only the player whose id
        // string matches does.
        if (expected != null && !expected.isEmpty() && !player.m_20149_().equals(expected)) {
            return;
        }

        pendingPlayerId = player.m_20148_();
        ResourceKey<Level> dimKey = TorveRixStory.forestDimension(here);
        // If the saved dimension is not loaded, the level the player is in is used instead.
        ServerLevel targetLevel = here.m_7654_().m_129880_(dimKey);
        if (targetLevel == null) {
            targetLevel = here;
        }

        BlockPos forestDest = TorveRixStory.forestDestinationOrNull(here);
        if (forestDest != null) {
            ensureChunksLoaded(targetLevel, forestDest, 48);
            // The player is moved back if any one check fails: they are in another level, sit
            // below twenty blocks above the floor, or fail the m_123331_ test. That test compares
            // against 4096, which is 64 squared.
            if (player.m_9236_() != targetLevel || player.m_20186_() < targetLevel.m_141937_() + 20 || player.m_20183_().m_123331_(forestDest) > 4096.0) {
                player.m_8999_(targetLevel, forestDest.m_123341_() + 0.5, forestDest.m_123342_(), forestDest.m_123343_() + 0.5, player.m_146908_(), 0.0f);
                player.f_19789_ = 0.0f;
            }
        }

        player.m_21219_();

        ServerLevel overworld = here.m_7654_().m_129783_();
        // Creepers inside the small box around (0, −60, 0) in the overworld are removed on every
        // login that reaches this point, wherever the player is.
        List<Creeper> creepers = overworld.m_45976_(Creeper.class, new AABB(new BlockPos(0, -60, 0)).m_82400_(8.0));
        for (Creeper creeper : creepers) {
            creeper.m_146870_();
        }

        // Trigger "I'm coming." message after 90 seconds to 120 seconds (1800 to 2400 ticks)
        wakeupTimer = 1800 + here.m_213780_().m_188503_(600);
        houseSceneStage = 0;
        houseSceneTimer = 0;

        LOG("Player {} logged into {}. Awakening timer set to {} ticks (~{} seconds).",
                player.m_7755_().getString(), targetLevel.m_46472_().m_135782_(), wakeupTimer, wakeupTimer / 20);
    }

    /**
     * Only the END phase on the server side is handled, and only in the overworld or the recreated
     * forest, so the method runs up to twice per server tick.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) {
            return;
        }
        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != Level.f_46428_ && level.m_46472_() != ModDimensions.RECREATED_FOREST_LEVEL) {
            return;
        }

        // Allow story progression even if a forest destination timer hasn't started yet
        if (wakeupTimer < 0 && TorveRixStory.forestPending(level)) {
            String uuidStr = TorveRixStory.forestPlayerUuid(level);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                try {
                    // UUID.fromString throws IllegalArgumentException on a malformed saved string.
                    // The catch turns that into a quiet skip for this tick.
                    ServerPlayer p = (ServerPlayer) level.m_46003_(UUID.fromString(uuidStr));
                    if (p != null && p.m_6084_()) {
                        pendingPlayerId = p.m_20148_();
                        wakeupTimer = 1800 + level.m_213780_().m_188503_(600);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        // Count down the wakeup timer only while the pending player is active, and only in their
        // own level, so the countdown runs once per server tick
        if (wakeupTimer > 0) {
            // The pending player is looked up across the whole server. The level check on the next
            // line then keeps only the player's own level counting.
            ServerPlayer player = pendingPlayerId != null ? level.m_7654_().m_6846_().m_11259_(pendingPlayerId) : null;
            if (player != null && player.m_9236_() == level && player.m_6084_() && !player.m_5833_()) {
                wakeupTimer--;
                // The message fires when the count reaches exactly zero. triggerComingMessage then
                // sets the timer to −1, or to 40 for a retry.
                if (wakeupTimer == 0) {
                    triggerComingMessage(level);
                }
            }
        }
        
        // Scripted house encounter check
        if (TorveRixStory.beatThreeDone(level) && !TorveRixStory.beatFourDone(level)) {
            tickHouseEncounter(level);
        }
    }

    /**
     * Uses the pending player if they are online, and otherwise the first live non-spectator in
     * the server's player list, which may be in any level. With nobody available it sets the timer
     * to 40, so the message is tried again after 40 more counted ticks.
     */
    private static void triggerComingMessage(ServerLevel level) {
        ServerPlayer player = null;
        if (pendingPlayerId != null) {
            player = level.m_7654_().m_6846_().m_11259_(pendingPlayerId);
        }
        if (player == null) {
            for (ServerPlayer sp : level.m_7654_().m_6846_().m_11314_()) {
                if (!sp.m_5833_() && sp.m_6084_()) {
                    player = sp;
                    break;
                }
            }
        }
        if (player == null) {
            wakeupTimer = 40;
            return;
        }

        // Green Steve says "I am coming.".
        TorveRixDialogue.send(player, "I am coming.");

        // Loud spine-tingling audio cues
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.AMBIENT, 0.7f, 0.5f);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11689_.m_203334_(), SoundSource.AMBIENT, 1.0f, 0.8f);

        // Spawn peekaboo stalker actor and mark Beat 3 done
        spawnForestStalker(player.m_284548_(), player);
        // The pending flag is cleared on the level that reached zero, and beat three is marked
        // done. On the next tick, onLevelTick starts calling tickHouseEncounter.
        TorveRixStory.clearForestPending(level);
        TorveRixStory.markBeatThreeDone(level);
        TorveRixStory.markSaidComing(level);

        // Set timer to -1 so we do not send this multiple times
        wakeupTimer = -1;
        LOG("Beat 3 completed: '<Green Steve> I am coming.' sent. Peekaboo stalker spawned in trees.");
    }

    /**
     * Makes up to 24 tries at a random bearing and stops at the first success. If all 24 fail, no
     * actor spawns and nothing retries. The dot product skips bearings that point ahead of where
     * the player looks. Straight ahead gives about 1 and is skipped, while a bearing at right
     * angles gives 0 and is kept.
     */
    private static void spawnForestStalker(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.m_213780_();
        Vec3 look = player.m_20252_(1.0F);
        for (int i = 0; i < 24; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
            if (direction.m_82526_(look) > 0.1) {
                continue; // skip spots in front of the player
            }
            // The distance is 18 up to 26 blocks, so the actor appears well away from the player,
            // out to the side or behind.
            double dist = 18.0 + random.m_188500_() * 8.0;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);
            
            int rawY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
            int y = findSafeSurfaceFloor(level, x, rawY, z);
            BlockPos spot = new BlockPos(x, y, z);

            // The spot and the block above must pass m_60795_, and the block below must pass
            // m_280296_. If m_20615_ returns null, the next bearing is tried.
            if (level.m_8055_(spot).m_60795_() && level.m_8055_(spot.m_7494_()).m_60795_() && level.m_8055_(spot.m_7495_()).m_280296_()) {
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                if (steve != null) {
                    steve.m_7678_(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, random.m_188501_() * 360.0f, 0.0f);
                    steve.setAmbientActor(true);
                    steve.setPeekabooActor(true);
                    level.m_7967_(steve);
                    LOG("Peekaboo stalker spawned at ({}, {}, {}) to shadow player.", spot.m_123341_(), spot.m_123342_(), spot.m_123343_());
                    return;
                }
            }
        }
    }

    /**
     * A stage machine on static fields. If the player moves out of the 32-block search, the method
     * returns before any timer changes, so the scene pauses.
     */
    private static void tickHouseEncounter(ServerLevel level) {
        BlockPos housePos = TorveRixStory.duplicatedHouseOrNull(level);
        if (housePos == null) {
            return;
        }

        Player player = level.m_5788_(housePos.m_123341_() + 0.5, housePos.m_123342_(), housePos.m_123343_() + 0.5, 32.0, p -> p.m_6084_() && !p.m_5833_());
        if (player == null) {
            return;
        }

        // A squared distance, so the 16.0 test below means within 4 blocks of the house position's
        // centre.
        double distSq = player.m_20275_(housePos.m_123341_() + 0.5, housePos.m_123342_(), housePos.m_123343_() + 0.5);
        
        // Stage 0: Inactive. Check if player is near house door (inside house).
        if (houseSceneStage == 0 && distSq <= 16.0) {
            // The stage 1 block below runs in the same call, so the timer is already 119 when this
            // tick ends.
            houseSceneStage = 1;
            houseSceneTimer = 120; // 6 seconds of suspense
            LOG("Beat 4: Player entered house. Suspense timer started (6s).");
        }

        // Stage 1: Suspense countdown
        if (houseSceneStage == 1) {
            houseSceneTimer--;
            
            // Spooky ominous sound at ~1.5s left
            if (houseSceneTimer == 30) {
                // This fires after 90 decrements from 120, about 4.5 seconds into the wait.
                level.m_5594_(null, housePos, SoundEvents.f_12627_, SoundSource.HOSTILE, 1.4f, 0.8f);
            }

            // If m_20615_ returns null, the stage stays at 1 and the timer keeps falling below
            // zero. The spawn is then retried on every later tick.
            if (houseSceneTimer <= 0) {
                // Spawn Green Steve in the doorway
                TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
                if (steve != null) {
                    // Compute facing angle so Steve looks directly at the player
                    double dx = player.m_20185_() - housePos.m_123341_();
                    double dz = player.m_20189_() - (housePos.m_123343_() - 3.5);
                    // atan2 gives the angle from +X in degrees, and subtracting 90 converts it to
                    // a yaw where 0 faces +Z. A player straight along +Z gives atan2 = 90 and yaw
                    // 0.
                    float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;

                    steve.m_7678_(housePos.m_123341_() + 0.5, housePos.m_123342_(), housePos.m_123343_() - 3.5, yaw, 0.0f);
                    steve.setAmbientActor(true);
                    steve.m_21557_(true);
                    steve.m_21530_();
                    level.m_7967_(steve);

                    // Stage 2 also runs in this same call, so its 35-tick timer is already 34 when
                    // this tick ends.
                    sceneSteveEntityId = steve.m_19879_();
                    houseSceneStage = 2;
                    houseSceneTimer = 35; // 1.75s before dialogue
                    LOG("Beat 4: Green Steve appeared at the doorway blocking exit.");
                }
            }
        }

        // Stage 2: Gaze locking and pre-dialogue tick
        if (houseSceneStage == 2) {
            // The actor is fetched by id each tick. If it was removed, the gaze lock is skipped,
            // but the dialogue timer still runs.
            TorveRixEntity steve = sceneSteveEntityId != 0 && level.m_6815_(sceneSteveEntityId) instanceof TorveRixEntity s ? s : null;
            if (steve != null) {
                lockGaze(steve, player);
            }

            houseSceneTimer--;
            if (houseSceneTimer <= 0) {
                // Green Steve says "Hello brother."
                TorveRixDialogue.send(player, "Hello brother.");
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.AMBIENT, 1.5f, 0.2f);
                houseSceneStage = 3;
                houseSceneTimer = 25; // 1.25s before explosion
            }
        }

        // Stage 3: Countdown and Explosion
        if (houseSceneStage == 3) {
            // The same lookup as stage 2. A missing actor still lets the explosion and the ending
            // go ahead.
            TorveRixEntity steve = sceneSteveEntityId != 0 && level.m_6815_(sceneSteveEntityId) instanceof TorveRixEntity s ? s : null;
            if (steve != null) {
                lockGaze(steve, player);
            }

            houseSceneTimer--;
            if (houseSceneTimer <= 0) {
                // Power 5 explosion at the player that breaks no blocks
                level.m_254849_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), 5.0f, Level.ExplosionInteraction.NONE);
                player.m_6469_(level.m_269111_().m_269264_(), 8.0f);

                // Despawn scenario actors
                if (steve != null) {
                    steve.m_146870_();
                }

                // Mark Beat 4 done
                TorveRixStory.markBeatFourDone(level);
                // The story flags are all written before the disconnect, so the saved state is
                // complete when the player leaves. preparePostStoryReturn pairs with the
                // isPostStoryReturnPending check that onPlayerLoggedIn makes on the next login.
                TorveRixStory.markSaidBrother(level);

                // BEAT 4 ENDS THE STORY JOURNEY! Transition to Overworld
                TorveRixStory.markStoryFinished(level);
                TorveRixStory.preparePostStoryReturn(level);

                // Write ending popup flag
                setEndingFlag();

                // Kick player to display vanilla title screen disconnect page (the "story end" page!)
                if (player instanceof ServerPlayer sp) {
                    Component kickMsg = Component.m_237113_(
                            "§0§k1029384756§r\n\n§4Connection Terminated\n\n§cInternal Exception: java.lang.RuntimeException: Entity [TorveRix] corrupted world stream\n\n§8[Story Complete - Game Crashed]"
                    );
                    sp.f_8906_.m_9942_(kickMsg);
                }

                // Stage 4 matches no branch, so later calls do nothing until prepareForestWakeup
                // or a login resets the stage to 0.
                houseSceneStage = 4;
                LOG("Beat 4 completed: 'Hello brother.' explosion detonated. Player kicked to Title Screen.");
            }
        }
    }

    /**
     * Writes the text "pending" to torverix/ending_popup.flag under Forge's config directory,
     * creating the folder first. Any exception is swallowed, so a failed write never stops the
     * ending sequence.
     */
    private static void setEndingFlag() {
        try {
            Path dir = FMLPaths.CONFIGDIR.get().resolve("torverix");
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("ending_popup.flag"), "pending");
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same yaw formula as the doorway placement, but measured between the two entities.
     * Pitch is the negated elevation angle between their eye heights. A player 3 blocks higher at
     * a horizontal distance of 4 gives atan2(3, 4) ≈ 36.87°, so the pitch is about −36.87. The
     * lock is set once per call, so the stages reapply it every tick.
     */
    private static void lockGaze(TorveRixEntity steve, Player player) {
        double dx = player.m_20185_() - steve.m_20185_();
        double dy = player.m_20188_() - steve.m_20188_();
        double dz = player.m_20189_() - steve.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, Math.hypot(dx, dz)) * (180.0 / Math.PI));
        
        // Lock Steve's body and head
        steve.m_146922_(yaw);
        steve.m_5616_(yaw);
        steve.f_20883_ = yaw;
        steve.m_146926_(pitch);
    }

    /**
     * Makes 40 attempts at a random bearing, 8 up to 43 blocks from the centre. The NO_LEAVES
     * heightmap keeps existing canopies from raising the scan start. A spot is accepted only with
     * a solid block below and an empty base. Each accepted spot is an even coin flip: a birch of
     * height 5 to 7 or an oak of height 4 to 6.
     */
    private static void populateOakAndBirchTrees(ServerLevel level, BlockPos center) {
        RandomSource random = level.m_213780_();
        for (int i = 0; i < 40; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            double dist = 8.0 + random.m_188500_() * 35.0;
            int tx = center.m_123341_() + Mth.m_14107_(Math.cos(angle) * dist);
            int tz = center.m_123343_() + Mth.m_14107_(Math.sin(angle) * dist);
            
            // Dynamically scan downward from surface coordinates to confirm a solid floor is present
            int rawY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, tx, tz);
            int ty = findSafeSurfaceFloor(level, tx, rawY, tz);
            
            BlockPos base = new BlockPos(tx, ty, tz);
            
            // Needs a solid block below and an empty trunk base
            if (level.m_8055_(base.m_7495_()).m_280296_() && level.m_8055_(base).m_60795_()) {
                if (random.m_188499_()) {
                    generateBirchTree(level, base, 5 + random.m_188503_(3));
                } else {
                    generateOakTree(level, base, 4 + random.m_188503_(3));
                }
            }
        }
    }

    /**
     * The block below the base is replaced with dirt, and trunk blocks fill the base up to height
     * − 1, overwriting what was there. Leaves span four layers. The lower two layers have radius 2
     * and the upper two radius 1. Corners are always dropped on the top layer and dropped at
     * random below it. With height 5, leaves go on layers 3 to 6, and layer 6 becomes a plus
     * shape.
     */
    private static void generateOakTree(ServerLevel level, BlockPos base, int height) {
        // Plant dirt block beneath
        level.m_7731_(base.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
        
        // Trunk
        for (int dy = 0; dy < height; dy++) {
            level.m_7731_(base.m_6630_(dy), Blocks.f_49999_.m_49966_(), 2);
        }
        
        // Leaves
        BlockState leaves = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int r = dy > height - 1 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && (dy == height + 1 || level.m_213780_().m_188499_())) {
                        continue;
                    }
                    BlockPos lpos = base.m_7918_(dx, dy, dz);
                    // Leaves are placed only into empty cells. This keeps the trunk, which runs
                    // through the two lower leaf layers, and any neighbouring tree intact.
                    if (level.m_8055_(lpos).m_60795_()) {
                        level.m_7731_(lpos, leaves, 2);
                    }
                }
            }
        }
    }

    /**
     * Uses the same dirt, trunk and leaf layout as generateOakTree, differing only in the trunk
     * and leaf block states.
     */
    private static void generateBirchTree(ServerLevel level, BlockPos base, int height) {
        // Plant dirt block beneath
        level.m_7731_(base.m_7495_(), Blocks.f_50493_.m_49966_(), 2);
        
        // Trunk
        for (int dy = 0; dy < height; dy++) {
            level.m_7731_(base.m_6630_(dy), Blocks.f_50001_.m_49966_(), 2);
        }
        
        // Leaves
        BlockState leaves = Blocks.f_50052_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int dy = height - 2; dy <= height + 1; dy++) {
            int r = dy > height - 1 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && (dy == height + 1 || level.m_213780_().m_188499_())) {
                        continue;
                    }
                    BlockPos lpos = base.m_7918_(dx, dy, dz);
                    if (level.m_8055_(lpos).m_60795_()) {
                        level.m_7731_(lpos, leaves, 2);
                    }
                }
            }
        }
    }

    /**
     * Adds a fixed prefix to the format string, so the {} placeholders in it fill from args in
     * order.
     */
    private static void LOG(String format, Object... args) {
        LogUtils.getLogger().info("[Green Steve Story] " + format, args);
    }
}
