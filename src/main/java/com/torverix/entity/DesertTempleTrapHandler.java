/*
 * Runs a server-side scripted scene as one static state machine. Level ticks move it through
 * SceneState, while the neighbor-notify and explosion events cancel the trap around a qualifying
 * pressure plate. A trigger, either a polled player position or a plate neighbor update, removes
 * the trap blocks below the plate and records the plate and player id. Each later tick handler
 * looks up the scene entity and player again by id, moves the entity by setting its position
 * directly, and advances through a countdown kept in stateTicksLeft. A missing entity or player
 * sends the handler through giveUpScene back to IDLE. The last phase builds and fills a sealed
 * vault, teleports the player there and later disconnects them, with progress flags kept in
 * TorveRixStory.
 */
package com.torverix.entity;

import com.torverix.Config;
import com.torverix.TorveRixStory;
import com.torverix.ModEntities;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches for any player stepping on a pressure plate sitting on top of the
 * desert temple's hidden TNT trap. The moment they do, the trap is suppressed
 * and a short, fully-scripted Green Steve scene plays out:
 *
 * <ol>
 *   <li>He spawns hidden beside a pillar near the hole.</li>
 *   <li>He walks out to the hole's rim.</li>
 *   <li>He crouches there and stares down at the player.</li>
 *   <li>He drops down the shaft and lands next to the player.</li>
 *   <li>He punches the player, knocking them back.</li>
 *   <li>The player is teleported into a sealed vault full of creepers and then
 *       disconnected.</li>
 * </ol>
 *
 * A scene that gets stuck times out, Green Steve is removed and the handler
 * returns to idle.
 */
@Mod.EventBusSubscriber(modid = "torverix")
public final class DesertTempleTrapHandler {

    /**
     * States in the order the scene normally passes through them; IDLE is the resting state, and
     * VAULT_HOLD waits on the player recorded by TorveRixStory rather than on the scene entity.
     */
    private enum SceneState {
        IDLE,
        TRIGGER_PAUSE,
        SPAWN_BEHIND_PILLAR,
        WALK_TO_HOLE,
        CROUCH_STARE,
        DROP,
        LANDED,
        PUNCH_WINDUP,
        IMPACT,
        VAULT_HOLD
    }

    /** Search depth below the plate looking for the trapped TNT blocks. */
    private static final int TRAP_TNT_DEPTH = 5;
    /** Hard cap so a stuck scene can never linger forever. */
    private static final int SCENE_TIMEOUT_TICKS = 900;
    /**
     * Squared so it can be compared against squared distances without a square root: 144 means 12
     * blocks. It serves as the punch reach and also as the radius within which explosions are
     * cancelled.
     */
    private static final double PUNCH_REACH_SQR = 12.0 * 12.0;

    /** Center of the sealed vault the player is teleported to. */
    private static final BlockPos VAULT_CENTER = new BlockPos(0, -60, 0);

    /** Scripted walk speed in blocks per tick. */
    private static final double WALK_SPEED = 0.08;
    /** Scripted fall speed in blocks per tick. */
    private static final double DROP_SPEED = 0.85;

    /**
     * All scene state is static and shared, so only one scene can run at a time for the whole
     * server; triggerScene and pollForTrigger refuse to start unless this is IDLE.
     */
    private static SceneState sceneState = SceneState.IDLE;
    /**
     * Incremented in onLevelTick before dispatch; drives both the timeout and the footstep cadence
     * in tickWalkToHole.
     */
    private static int sceneAge;
    /**
     * One countdown reused by every timed state; each state sets it on entry and decrements it
     * once per tick.
     */
    private static int stateTicksLeft;
    /**
     * Zero means no scene entity has been spawned; the entity is looked up by this id on every
     * tick rather than held as a reference.
     */
    private static int sceneEntityId;
    /** Remember the player by ID so we can find them reliably even if the search radius goes absent. */
    private static int scenePlayerId;
    /**
     * Null while idle; besides anchoring the scene, a non-null value makes onExplosionStart cancel
     * explosions within 12 blocks of it.
     */
    private static BlockPos scenePlate;
    /**
     * Counts only the ticks on which the vault player is found and still near the vault, so the
     * 4/12/18 tick cues wait while the player is absent.
     */
    private static int vaultAge;
    
    // Scripting positions
    private static Vec3 spawnPos;       // spawn point hidden from the hole behind a pillar
    private static Vec3 stepOutTarget;  // floor block he steps out onto, in view of the hole
    private static Vec3 rimTarget;      // where he stops at the hole's rim
    /**
     * 0 means walk to stepOutTarget first; 1 means head straight for rimTarget. setupPillarRoute
     * chooses which one to start with.
     */
    private static int currentWaypoint;
    private static int floorY;          // Y-coordinate of the temple's floor
    private static Vec3 bottomLandTarget; // landing spot clear of the player

    /**
     * Never instantiated; everything is static and reached through the event bus.
     */
    private DesertTempleTrapHandler() {
    }

    /**
     * Runs once per tick, only at the END phase on the server, and only for one dimension key, so
     * the scene logic advances at most once per server tick.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;

        // The timeout clock stops in LANDED and PUNCH_WINDUP, whose fixed countdowns of 24 and 6
        // ticks end on their own, and in VAULT_HOLD, which may wait for the player indefinitely.
        // The limit of 900 ticks is 45 seconds at the normal 20 ticks per second.
        if (sceneState != SceneState.IDLE && sceneState != SceneState.VAULT_HOLD
                && sceneState != SceneState.LANDED && sceneState != SceneState.PUNCH_WINDUP) {
            sceneAge++;
            if (sceneAge > SCENE_TIMEOUT_TICKS) {
                LOG("The scene timed out - standing down.");
                giveUpScene(level);
                return;
            }
        }

        switch (sceneState) {
            case IDLE -> pollForTrigger(level);
            case TRIGGER_PAUSE -> tickTriggerPause(level);
            case SPAWN_BEHIND_PILLAR -> tickSpawnBehindPillar(level);
            case WALK_TO_HOLE -> tickWalkToHole(level);
            case CROUCH_STARE -> tickCrouchStare(level);
            case DROP -> tickDrop(level);
            case LANDED -> tickLanded(level);
            case PUNCH_WINDUP -> tickPunchWindup(level);
            case IMPACT -> tickImpact(level);
            case VAULT_HOLD -> tickVaultHold(level);
        }
    }

    /**
     * On each idle tick, the first player who passes the config and player checks and stands on a
     * trap plate starts the scene. If no player does, a vault recorded as pending in TorveRixStory
     * is resumed by moving straight to VAULT_HOLD.
     */
    private static void pollForTrigger(ServerLevel level) {
        if (sceneState != SceneState.IDLE) return;

        for (Player player : level.m_6907_()) {
            if (!Config.storyMode || player.m_5833_() || !player.m_6084_()) continue;
            BlockPos plate = plateUnder(level, player.m_20183_());
            if (plate == null || !isTrapPlate(level, plate)) continue;

            // The trap is removed before triggerScene runs its own guards, so it stays removed
            // even when the scene then refuses to start.
            suppressTrap(level, plate);
            triggerScene(level, player, plate);
            return;
        }
        if (TorveRixStory.vaultPending(level)) {
            sceneState = SceneState.VAULT_HOLD;
            vaultAge = 0;
        }
    }

    /**
     * Catches the update a pressure plate sends when its state changes. For a trap plate it
     * cancels the event, so the neighbors are never notified, and it removes the trap blocks in
     * the same tick, then plays two sounds.
     */
    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        BlockState source = event.getState();
        if (!Config.storyMode || !(source.m_60734_() instanceof PressurePlateBlock)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.m_46472_() != Level.f_46428_) return;

        BlockPos plate = event.getPos();
        if (!isTrapPlate(level, plate)) return;

        event.setCanceled(true);
        suppressTrap(level, plate);

        level.m_5594_(null, plate, SoundEvents.f_12449_, SoundSource.BLOCKS, 1.2f, 0.9f);
        level.m_5594_(null, plate, SoundEvents.f_12512_, SoundSource.BLOCKS, 1.4f, 1.0f);

        // Picks the nearest player within 4 blocks of the plate centre who passes both filter
        // checks; the scene starts only if the handler is idle.
        Player player = level.m_5788_(plate.m_123341_() + 0.5, plate.m_123342_() + 0.5, plate.m_123343_() + 0.5, 4.0,
                p -> !p.m_5833_() && p.m_6084_());
        if (player != null && sceneState == SceneState.IDLE) {
            triggerScene(level, player, plate);
        }
    }

    /**
     * Cancels any explosion whose position lies within 12 blocks of the vault centre or of the
     * active plate. For example, an explosion at (10, -60, 6.5) is 9.5 and 6 blocks from (0.5,
     * -60, 0.5), which gives 90.25 + 36 = 126.25, and that is at most 144, so it is cancelled.
     */
    @SubscribeEvent
    public static void onExplosionStart(ExplosionEvent.Start event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Vec3 expPos = event.getExplosion().getPosition();
        
        if (expPos.m_82531_(VAULT_CENTER.m_123341_() + 0.5, VAULT_CENTER.m_123342_(), VAULT_CENTER.m_123343_() + 0.5) <= PUNCH_REACH_SQR) {
            event.setCanceled(true);
            return;
        }

        if (scenePlate != null && expPos.m_82531_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_(), scenePlate.m_123343_() + 0.5) <= PUNCH_REACH_SQR) {
            event.setCanceled(true);
        }
    }

    /**
     * Refuses to start if a scene is running, a vault is pending, or beat two is already recorded
     * as done (the last check is skipped in testMode). Before arming the pause, it removes every
     * TorveRixEntity inside a 129-block cube centred on the player's block.
     */
    private static void triggerScene(ServerLevel level, Player player, BlockPos plate) {
        if (sceneState != SceneState.IDLE) return;
        if (TorveRixStory.vaultPending(level)) return;
        if (TorveRixStory.beatTwoDone(level) && !Config.testMode) return;

        for (TorveRixEntity existing : level.m_45976_(TorveRixEntity.class,
                new AABB(player.m_20183_()).m_82400_(64.0))) {
            existing.m_146870_();
        }

        // markPlateStep returns a boolean, and the log line is written only when it returns true.
        if (TorveRixStory.markPlateStep(level)) {
            LOG("Beat 1: Pressure plate stepped on - TNT disarmed.");
        }

        scenePlate = plate;
        scenePlayerId = player.m_19879_();
        sceneAge = 0;
        // Short pause before the spawn: 8 ticks in testMode, otherwise 15.
        stateTicksLeft = Config.testMode ? 8 : 15;
        sceneState = SceneState.TRIGGER_PAUSE;
    }

    /**
     * Counts down the pause set by triggerScene, then hands over to the one-tick spawn state.
     */
    private static void tickTriggerPause(ServerLevel level) {
        stateTicksLeft--;
        if (stateTicksLeft <= 0) {
            sceneState = SceneState.SPAWN_BEHIND_PILLAR;
        }
    }

    /**
     * Runs for a single tick. It finds the floor level, opens the hole, plans the route, spawns
     * the entity and moves to WALK_TO_HOLE. It stops the scene if the player id no longer resolves
     * to a Player or the plate was cleared.
     */
    private static void tickSpawnBehindPillar(ServerLevel level) {
        Player player = level.m_6815_(scenePlayerId) instanceof Player p ? p : null;
        if (player == null || scenePlate == null) {
            giveUpScene(level);
            return;
        }

        // Find the temple floor above the pit; the hole sits in it straight above the plate.
        floorY = findTempleFloorY(level, scenePlate);
        BlockPos hole = new BlockPos(scenePlate.m_123341_(), floorY, scenePlate.m_123343_());
        
        // Open the hole: clear the column just below and at floor level.
        for (int yCheck = floorY - 1; yCheck <= floorY; yCheck++) {
            BlockPos centerBlock = new BlockPos(scenePlate.m_123341_(), yCheck, scenePlate.m_123343_());
            // The column directly above the plate is replaced with f_50016_ at floor level and one
            // block below, using update flag 3, whenever either test on the block holds.
            if (level.m_8055_(centerBlock).m_60713_(Blocks.f_50298_) || !level.m_8055_(centerBlock).m_60795_()) {
                level.m_7731_(centerBlock, Blocks.f_50016_.m_49966_(), 3);
            }
        }

        // Must run before the spawn, because spawnPos, stepOutTarget and rimTarget are all read
        // below.
        setupPillarRoute(level, hole);

        if (sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity oldSteve) {
            oldSteve.m_146870_();
        }

        // Creating the entity can yield null, in which case the scene stops instead of holding a
        // zero id.
        TorveRixEntity steve = ModEntities.GREEN_STEVE.get().m_20615_(level);
        if (steve == null) {
            giveUpScene(level);
            return;
        }
        
        Vec3 firstTarget = stepOutTarget != null ? stepOutTarget : rimTarget;
        double initDx = firstTarget.f_82479_ - spawnPos.f_82479_;
        double initDz = firstTarget.f_82481_ - spawnPos.f_82481_;
        // Converts a direction to entity yaw, where 0 faces +Z: a target straight along +Z gives
        // atan2 = 90°, minus 90 = 0, and a target along +X gives 0 - 90 = -90.
        float spawnYaw = (float) (Math.atan2(initDz, initDx) * (180.0 / Math.PI)) - 90.0f;

        steve.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, spawnYaw, 0.0f);
        // The same yaw is written into the position call and into the separate rotation fields so
        // that they all agree from the first tick.
        steve.m_146922_(spawnYaw);
        steve.m_5616_(spawnYaw);
        steve.f_20883_ = spawnYaw;
        
        // Clears velocity and sets the scripted flags. f_19794_ and the m_20242_ flag are set back
        // to false in tickDrop on landing, so they stay set only while he is being moved by hand.
        steve.m_20334_(0, 0, 0);
        steve.m_21530_();
        steve.setAmbientActor(true);
        steve.m_21557_(true);
        steve.m_20242_(true);
        steve.f_19794_ = true;
        steve.setSceneWalking(true);
        steve.m_20260_(false);
        steve.m_20124_(Pose.STANDING);
        steve.f_19789_ = 0.0f;

        level.m_7967_(steve);
        // The id is read only after the entity has been added to the level, and the tick handlers
        // use it from now on.
        sceneEntityId = steve.m_19879_();

        sceneState = SceneState.WALK_TO_HOLE;
    }

    /**
     * Chooses a hidden spawn point and a visible step-out point near a pillar, then derives the
     * rim stop point. It searches square rings of radius 3 to 6 around the hole for a column that
     * passes m_280296_ at floor level and at the two blocks above. Around that column it looks for
     * a standable cell whose line to the hole at a height of 1.2 is blocked, next to a standable
     * cell whose line is clear. The first match ends the whole search.
     */
    private static void setupPillarRoute(ServerLevel level, BlockPos hole) {
        int px = hole.m_123341_();
        int py = hole.m_123342_();
        int pz = hole.m_123343_();
        
        spawnPos = null;
        stepOutTarget = null;
        
        // Sightlines are traced from the centre of the hole
        Vec3 holeCenter = new Vec3(px + 0.5, py + 0.5, pz + 0.5);
        
        // Search a wide radius to find any solid 3-high pillar that has:
        // 1. A standable floor block nearby that the pillar hides from the hole at 1.2 height
        // 2. A standable step-out block next to it with a clear line to the hole at 1.2 height
        outer:
        for (int r = 3; r <= 6; r++) {
            for (int ox = -r; ox <= r; ox++) {
                for (int oz = -r; oz <= r; oz++) {
                    // Skips cells where both offsets are under 3, meaning the 5x5 area around the
                    // hole. Because every ring covers its full square, cells from smaller rings
                    // are checked again at larger radii, which happens only when nothing has
                    // matched yet.
                    if (Math.abs(ox) >= 3 || Math.abs(oz) >= 3) {
                        BlockPos pillarBase = new BlockPos(px + ox, py, pz + oz);
                        BlockState baseState = level.m_8055_(pillarBase);
                        BlockState midState = level.m_8055_(pillarBase.m_7494_());
                        BlockState topState = level.m_8055_(pillarBase.m_6630_(2));
                        
                        if (baseState.m_280296_() && midState.m_280296_() && topState.m_280296_()) {
                            // Look for adjacent walkable floor space around this pillar
                            for (int dx = -2; dx <= 2; dx++) {
                                for (int dz = -2; dz <= 2; dz++) {
                                    if (dx == 0 && dz == 0) continue;
                                    BlockPos cand = pillarBase.m_7918_(dx, 0, dz);
                                    if (isStandable(level, cand)) {
                                        // The spawn spot must be hidden from the hole center at 1.2 height
                                        Vec3 candCenter = new Vec3(cand.m_123341_() + 0.5, py + 1.2, cand.m_123343_() + 0.5);
                                        // A non-MISS result means a block collider lies between
                                        // the hole centre and the candidate, so the candidate
                                        // cannot be seen from the hole.
                                        BlockHitResult hit = level.m_45547_(new ClipContext(holeCenter, candCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
                                        if (hit.m_6662_() != HitResult.Type.MISS) {
                                            // Now supply an intermediate step-out target on ANY adjacent standable floor block
                                            for (Direction dir : Direction.Plane.HORIZONTAL) {
                                                BlockPos stepOut = cand.m_121945_(dir);
                                                if (isStandable(level, stepOut)) {
                                                    // Ensure the step-out spot has a clear line to the hole at height 1.2
                                                    Vec3 stepOutCenter = new Vec3(stepOut.m_123341_() + 0.5, py + 1.2, stepOut.m_123343_() + 0.5);
                                                    BlockHitResult hitStep = level.m_45547_(new ClipContext(holeCenter, stepOutCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
                                                    // MISS means the line to the hole is unobstructed,
                                                    // so he comes into view once he steps onto this
                                                    // cell.
                                                    if (hitStep.m_6662_() == HitResult.Type.MISS) {
                                                        spawnPos = new Vec3(cand.m_123341_() + 0.5, py, cand.m_123343_() + 0.5);
                                                        stepOutTarget = new Vec3(stepOut.m_123341_() + 0.5, py, stepOut.m_123343_() + 0.5);
                                                        break outer;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // If no pillar route was found, he spawns 4 blocks toward +Z, or at (+3, +3) if that cell
        // is not standable; the second cell is not checked. With stepOutTarget null, he walks
        // straight to the rim.
        if (spawnPos == null) {
            BlockPos fallback = hole.m_7918_(0, 0, 4);
            if (!isStandable(level, fallback)) {
                fallback = hole.m_7918_(3, 0, 3);
            }
            spawnPos = new Vec3(fallback.m_123341_() + 0.5, py, fallback.m_123343_() + 0.5);
            stepOutTarget = null;
        }
        
        // The rim point lies 0.65 blocks from the hole centre toward the approach point. For an
        // approach 4 blocks along +Z, rdx = 0 and rdz = 4, which normalises to (0, 1), so the rim
        // is 0.65 blocks toward +Z.
        Vec3 approachVec = stepOutTarget != null ? stepOutTarget : spawnPos;
        double rdx = approachVec.f_82479_ - (hole.m_123341_() + 0.5);
        double rdz = approachVec.f_82481_ - (hole.m_123343_() + 0.5);
        double rdist = Math.sqrt(rdx * rdx + rdz * rdz);
        // If the approach point is almost on the hole centre, the direction falls back to +Z to
        // avoid dividing by a near-zero length.
        if (rdist < 0.1) {
            rdx = 0;
            rdz = 1.0;
            rdist = 1.0;
        }
        double rNormX = rdx / rdist;
        double rNormZ = rdz / rdist;
        
        // Stop 0.65 blocks from the hole center, on the side he approaches from.
        rimTarget = new Vec3(hole.m_123341_() + 0.5 + rNormX * 0.65, py, hole.m_123343_() + 0.5 + rNormZ * 0.65);
        
        currentWaypoint = stepOutTarget != null ? 0 : 1;
    }

    /**
     * Moves him in a straight line at a fixed speed, with no pathfinding, pinning Y to floorY each
     * tick. At 0.08 blocks per tick, a 4-block leg takes 50 ticks. On reaching the rim, he
     * crouches, faces the player and the stare timer starts.
     */
    private static void tickWalkToHole(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }

        Vec3 target = (currentWaypoint == 0 && stepOutTarget != null) ? stepOutTarget : rimTarget;
        double dx = target.f_82479_ - steve.m_20185_();
        double dz = target.f_82481_ - steve.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        double speed = Config.testMode ? 0.12 : WALK_SPEED;
        // When the distance left is no more than one step, he does not step but snaps to the
        // target in the branch below, so he never overshoots.
        if (dist > speed) {
            double nextX = steve.m_20185_() + (dx / dist) * speed;
            double nextZ = steve.m_20189_() + (dz / dist) * speed;
            
            float walkYaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            
            steve.m_7678_(nextX, floorY, nextZ, walkYaw, 0.0f);
            steve.m_146922_(walkYaw);
            steve.m_5616_(walkYaw);
            steve.f_20883_ = walkYaw;
            steve.setSceneWalking(true);

            // Footstep sound every 8 scene ticks, using the sound type of the block under him and
            // 1.3 times its volume.
            if (sceneAge % 8 == 0) {
                BlockPos underSteve = steve.m_20183_().m_7495_();
                SoundType soundType = level.m_8055_(underSteve).m_60827_();
                level.m_6263_(null, steve.m_20185_(), steve.m_20186_(), steve.m_20189_(),
                        soundType.m_56776_(), SoundSource.HOSTILE,
                        soundType.m_56773_() * 1.3f, soundType.m_56774_());
            }
            return;
        }

        // Reached destination
        if (currentWaypoint == 0 && stepOutTarget != null) {
            currentWaypoint = 1;
            // Exact step to prevent microscopic jitters
            steve.m_7678_(stepOutTarget.f_82479_, floorY, stepOutTarget.f_82481_, steve.m_146908_(), 0.0f);
            return;
        }

        // Reached the rim. Begin crouch stare!
        steve.m_7678_(rimTarget.f_82479_, floorY, rimTarget.f_82481_, steve.m_146908_(), steve.m_146909_());
        steve.setSceneWalking(false);
        steve.m_20260_(true);
        steve.m_20124_(Pose.CROUCHING);

        // If the recorded player no longer resolves, the nearest player within 16 blocks of the
        // plate who passes both filter checks is used instead.
        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player == null && scenePlate != null) {
            player = level.m_5788_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_() + 0.5, scenePlate.m_123343_() + 0.5, 16.0,
                    pl -> pl.m_6084_() && !pl.m_5833_());
        }
        if (player != null) {
            lockGazeIntoPit(steve, player);
        }

        // Stare length: 35 ticks in testMode, otherwise the configured value with a floor of 50.
        stateTicksLeft = Config.testMode ? 35 : Math.max(50, Config.trapSceneDropTicks);
        sceneState = SceneState.CROUCH_STARE;
    }

    /**
     * Holds the crouch and the downward gaze every tick. When the countdown ends, he stands over
     * the hole centre, the pit floor and landing spot are computed, and the shaft is cleared down
     * to the pit floor before DROP begins.
     */
    private static void tickCrouchStare(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }

        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player == null && scenePlate != null) {
            player = level.m_5788_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_() + 0.5, scenePlate.m_123343_() + 0.5, 16.0,
                    pl -> pl.m_6084_() && !pl.m_5833_());
        }
        if (player == null) {
            giveUpScene(level);
            return;
        }

        steve.m_20260_(true);
        steve.m_20124_(Pose.CROUCHING);
        steve.setSceneWalking(false);
        lockGazeIntoPit(steve, player);

        stateTicksLeft--;
        if (stateTicksLeft <= 0) {
            steve.m_20260_(false);
            steve.m_20124_(Pose.STANDING);

            // Move him over the center of the hole.
            steve.m_7678_(scenePlate.m_123341_() + 0.5, floorY, scenePlate.m_123343_() + 0.5, steve.m_146908_(), steve.m_146909_());

            // Work out the pit floor and where he will land next to the player.
            double pitFloorY = findPitFloorY(level, scenePlate, player);
            // Depends on pitFloorY from the line above; tickDrop later reads its Y as the landing
            // height.
            bottomLandTarget = calculateLandSpot(scenePlate, player, pitFloorY);

            // Strip the drop column along the intended path so he visibly plunges down a clean shaft!
            for (int y = floorY; y >= (int) pitFloorY; y--) {
                BlockPos shaftPos = new BlockPos(scenePlate.m_123341_(), y, scenePlate.m_123343_());
                // Only blocks of these two types are removed along the shaft; any other block is
                // left in place.
                if (level.m_8055_(shaftPos).m_60713_(Blocks.f_50375_) || level.m_8055_(shaftPos).m_60713_(Blocks.f_50298_)) {
                    level.m_7731_(shaftPos, Blocks.f_50016_.m_49966_(), 3);
                }
            }

            sceneState = SceneState.DROP;
            LOG("Letting go of rim - heavy plunge down shaft!");
        }
    }

    /**
     * Lowers him 0.85 blocks per tick down the column above the plate. He lands once the next Y
     * would reach the landing height or m_20096_ reports true. He is then snapped to the landing
     * spot, his flags are restored and impact sounds play.
     */
    private static void tickDrop(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }

        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player != null) {
            lockGazeIntoPit(steve, player);
        }

        double targetLandY = bottomLandTarget.f_82480_;
        double nextY = steve.m_20186_() - DROP_SPEED;

        double fallX = scenePlate.m_123341_() + 0.5;
        double fallZ = scenePlate.m_123343_() + 0.5;
        if (nextY <= targetLandY + 2.5) {
            // In the last 2.5 blocks, he slides sideways from the shaft centre toward the landing
            // spot. With a landing Y of 60, nextY = 62.5 gives a blend of 0, and nextY = 61.25
            // gives (1.25 / 2.5) = 0.5, so he is halfway across.
            double blend = 1.0 - Math.max(0, (nextY - targetLandY) / 2.5);
            fallX = fallX + (bottomLandTarget.f_82479_ - fallX) * blend;
            fallZ = fallZ + (bottomLandTarget.f_82481_ - fallZ) * blend;
        }

        if (nextY > targetLandY && !steve.m_20096_()) {
            steve.m_7678_(fallX, nextY, fallZ, steve.m_146908_(), steve.m_146909_());
            return;
        }

        steve.m_7678_(bottomLandTarget.f_82479_, targetLandY, bottomLandTarget.f_82481_, steve.m_146908_(), 0.0f);
        steve.m_20334_(0, 0, 0);
        steve.m_6853_(true);
        steve.f_19794_ = false;
        steve.m_20242_(false);
        steve.f_19789_ = 0.0f;

        // Sampled 0.2 below the landing height so the landing sound comes from the block he lands
        // on.
        BlockPos underPos = BlockPos.m_274561_(bottomLandTarget.f_82479_, targetLandY - 0.2, bottomLandTarget.f_82481_);
        SoundType soundType = level.m_8055_(underPos).m_60827_();
        level.m_5594_(null, steve.m_20183_(), soundType.m_56779_(),
                SoundSource.HOSTILE, 1.6f, 0.8f);
        level.m_5594_(null, steve.m_20183_(), SoundEvents.f_11908_, SoundSource.HOSTILE, 1.4f, 0.8f);

        // Turn to face the player
        if (player != null) {
            lockGazeAtPlayer(steve, player);
        }

        // Pause before the punch: 15 ticks in testMode, otherwise 24.
        stateTicksLeft = Config.testMode ? 15 : 24;
        sceneState = SceneState.LANDED;
        LOG("Landed solidly on floor! Looking up at player.");
    }

    /**
     * Keeps him facing the player while counting down. He then swings his main hand with a sound
     * and starts the 6-tick windup.
     */
    private static void tickLanded(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }

        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player == null && scenePlate != null) {
            player = level.m_5788_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_() + 0.5, scenePlate.m_123343_() + 0.5, 16.0,
                    pl -> pl.m_6084_() && !pl.m_5833_());
        }
        if (player != null) {
            lockGazeAtPlayer(steve, player);
        }

        stateTicksLeft--;
        if (stateTicksLeft <= 0) {
            steve.m_6674_(InteractionHand.MAIN_HAND);
            level.m_6263_(null, steve.m_20185_(), steve.m_20186_(), steve.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.HOSTILE, 1.4f, 0.75f);
            stateTicksLeft = 6;
            sceneState = SceneState.PUNCH_WINDUP;
        }
    }

    /**
     * Only keeps facing the player for 6 ticks, then enters IMPACT with a 4-tick countdown.
     */
    private static void tickPunchWindup(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }
        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player == null && scenePlate != null) {
            player = level.m_5788_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_() + 0.5, scenePlate.m_123343_() + 0.5, 16.0,
                    pl -> pl.m_6084_() && !pl.m_5833_());
        }
        if (player != null) {
            lockGazeAtPlayer(steve, player);
        }

        stateTicksLeft--;
        if (stateTicksLeft <= 0) {
            sceneState = SceneState.IMPACT;
            stateTicksLeft = 4;
        }
    }

    /**
     * The hit is applied only on the first IMPACT tick (stateTicksLeft == 4), and only if the
     * player is within 12 blocks. When the countdown ends, a ServerPlayer is sent to the vault and
     * the state becomes VAULT_HOLD. The entity is discarded and the story flags are set either
     * way.
     */
    private static void tickImpact(ServerLevel level) {
        TorveRixEntity steve = sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity s && s.m_6084_() ? s : null;
        if (steve == null) {
            giveUpScene(level);
            return;
        }
        Player player = (level.m_6815_(scenePlayerId) instanceof Player p && p.m_6084_()) ? p : null;
        if (player == null && scenePlate != null) {
            // The fallback search radius here is 10 blocks, narrower than the 16 used in the
            // earlier states.
            player = level.m_5788_(scenePlate.m_123341_() + 0.5, scenePlate.m_123342_() + 0.5, scenePlate.m_123343_() + 0.5, 10.0,
                    pl -> pl.m_6084_() && !pl.m_5833_());
        }

        if (stateTicksLeft == 4 && player != null && player.m_20280_(steve) <= PUNCH_REACH_SQR) {
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.6f, 1.0f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.3f, 1.0f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 1.4f, 1.0f);
            level.m_8767_(ParticleTypes.f_123797_, player.m_20185_(), player.m_20188_(), player.m_20189_(), 20, 0.3, 0.3, 0.3, 0.2);
            player.m_6469_(level.m_269111_().m_269333_(steve), 6.0f);

            double kx = player.m_20185_() - steve.m_20185_();
            double kz = player.m_20189_() - steve.m_20189_();
            // Knockback points horizontally away from him. With kx = 1 and kz = 0, the player gets
            // velocity (0.75, 0.35, 0). The 0.1 floor prevents a division by zero when the two
            // stand at the same spot.
            double klen = Math.max(0.1, Math.sqrt(kx * kx + kz * kz));
            player.m_20334_((kx / klen) * 0.75, 0.35, (kz / klen) * 0.75);
            player.f_19864_ = true;
        }

        stateTicksLeft--;
        if (stateTicksLeft <= 0) {
            if (player instanceof ServerPlayer serverPlayer) {
                triggerPhase2Teleport(serverPlayer);
                sceneState = SceneState.VAULT_HOLD;
                vaultAge = 0;
            }
            steve.m_146870_();
            TorveRixStory.markBeatTwoDone(level);
            TorveRixStory.markTrapSceneDone(level);
            // Without a ServerPlayer to teleport, the state never becomes VAULT_HOLD, so the
            // handler goes straight back to idle.
            if (sceneState != SceneState.VAULT_HOLD) {
                resetIdle();
            }
        }
    }

    /**
     * Points him at the player's eye height. Pitch is negated so that looking up is negative: a
     * player 3 blocks above his eyes and 3 blocks away horizontally gives atan2(3, 3) = 45°, so
     * pitch is -45. The same yaw goes into every yaw field and the pitch into both pitch fields.
     */
    private static void lockGazeAtPlayer(TorveRixEntity steve, Player player) {
        double dx = player.m_20185_() - steve.m_20185_();
        double dy = player.m_20188_() - steve.m_20188_();
        double dz = player.m_20189_() - steve.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, Math.hypot(dx, dz)) * (180.0 / Math.PI));
        steve.m_146922_(yaw);
        steve.m_146926_(pitch);
        steve.m_5616_(yaw);
        steve.f_20883_ = yaw;
        steve.f_19860_ = pitch;
        steve.f_19859_ = yaw;
        steve.f_20886_ = yaw;
        steve.f_20884_ = yaw;
        steve.f_19812_ = true;
    }

    /**
     * Same as lockGazeAtPlayer, except the height difference is measured from a fixed 1.25 above
     * his feet instead of from m_20188_.
     */
    private static void lockGazeIntoPit(TorveRixEntity steve, Player player) {
        double dx = player.m_20185_() - steve.m_20185_();
        double dz = player.m_20189_() - steve.m_20189_();
        double dy = player.m_20188_() - (steve.m_20186_() + 1.25);
        
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Math.atan2(dy, Math.hypot(dx, dz)) * (180.0 / Math.PI));
        
        steve.m_146922_(yaw);
        steve.m_146926_(pitch);
        steve.m_5616_(yaw);
        steve.f_20883_ = yaw;
        steve.f_19860_ = pitch;
        steve.f_19859_ = yaw;
        steve.f_20886_ = yaw;
        steve.f_20884_ = yaw;
        steve.f_19812_ = true;
    }

    /**
     * Of 8 offsets around the plate centre, keeps the one at least 0.9 from the player that comes
     * nearest to 1.25 away. Example with the centre at (0.5, 0.5) and the player at (0.5, 1.5): +Z
     * gives 0.1, which is rejected. +X and -X each give about 1.487, which scores 0.237. Because
     * the comparison is strictly less-than, the first of the tied pair wins, so the result is
     * (1.6, 0.5).
     */
    private static Vec3 calculateLandSpot(BlockPos plate, Player player, double pitFloorY) {
        double cx = plate.m_123341_() + 0.5;
        double cz = plate.m_123343_() + 0.5;

        if (player == null) {
            return new Vec3(cx, pitFloorY, cz);
        }

        double px = player.m_20185_();
        double pz = player.m_20189_();

        // Check cardinal and diagonal offsets around the plate center for a landing spot
        double[][] offsets = {
                {0.0, 1.1}, {0.0, -1.1}, {1.1, 0.0}, {-1.1, 0.0},
                {0.8, 0.8}, {-0.8, 0.8}, {0.8, -0.8}, {-0.8, -0.8}
        };

        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;

        for (double[] off : offsets) {
            double candX = cx + off[0];
            double candZ = cz + off[1];
            double distToPlayer = Math.sqrt((candX - px) * (candX - px) + (candZ - pz) * (candZ - pz));
            
            // Must be at least 0.9 away from the player center to avoid colliding with their hitbox
            if (distToPlayer >= 0.9) {
                // Prefer landing close to the player (ideal distance ~1.25)
                double score = Math.abs(distToPlayer - 1.25);
                if (score < bestScore) {
                    bestScore = score;
                    best = new Vec3(candX, pitFloorY, candZ);
                }
            }
        }

        return best != null ? best : new Vec3(cx, pitFloorY, cz + 1.0);
    }

    /**
     * Uses the player's own Y when m_20096_ is true. Otherwise it casts a ray straight down the
     * plate column, from 2 above the plate to 4 below, and takes the hit Y; if nothing is hit, it
     * uses the plate's Y.
     */
    private static double findPitFloorY(ServerLevel level, BlockPos plate, Player player) {
        if (player != null && player.m_20096_()) {
            return player.m_20186_();
        }
        int px = plate.m_123341_();
        int py = plate.m_123342_();
        int pz = plate.m_123343_();
        Vec3 from = new Vec3(px + 0.5, py + 2.0, pz + 0.5);
        Vec3 to = new Vec3(px + 0.5, py - 4.0, pz + 0.5);
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            return hit.m_82450_().f_82480_;
        }
        return plate.m_123342_();
    }

    /** Find Y-level of the floor inside the desert temple above the plate. */
    private static int findTempleFloorY(ServerLevel level, BlockPos plate) {
        // Scans from 10 to 22 blocks above the plate and returns the first height where at least 3
        // of the 4 horizontal neighbours one block down count as solid, and at least 3 of the 4 at
        // that height count in airRoomBlocks. If no height qualifies, it returns plate Y + 15.
        int px = plate.m_123341_();
        int py = plate.m_123342_();
        int pz = plate.m_123343_();
        
        for (int y = py + 10; y <= py + 22; y++) {
            BlockPos hole = new BlockPos(px, y, pz);
            int solidFloorBlocks = 0;
            int airRoomBlocks = 0;
            
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos floorBelow = hole.m_7495_().m_121945_(dir);
                BlockPos roomLevel = hole.m_121945_(dir);
                if (!level.m_8055_(floorBelow).m_60795_() && level.m_8055_(floorBelow).m_280296_()) {
                    solidFloorBlocks++;
                }
                if (level.m_8055_(roomLevel).m_60795_()) {
                    airRoomBlocks++;
                }
            }
            if (solidFloorBlocks >= 3 && airRoomBlocks >= 3) {
                return y;
            }
        }
        return py + 15;
    }

    /**
     * A cell counts as standable when it and the cell above both pass m_60795_, giving two blocks
     * of room, and the block below fails m_60795_ but passes m_280296_.
     */
    private static boolean isStandable(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7494_()).m_60795_()
                && !level.m_8055_(pos.m_7495_()).m_60795_()
                && level.m_8055_(pos.m_7495_()).m_280296_();
    }

    /**
     * The vault is built and filled before the teleport, so the player arrives inside a closed
     * shell. The player keeps their yaw, pitch is reset to 0, and their UUID is stored through
     * TorveRixStory so that tickVaultHold can find them again later.
     */
    public static void triggerPhase2Teleport(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        buildVault(level);
        populateVault(level);
        player.m_8999_(level, VAULT_CENTER.m_123341_() + 0.5, VAULT_CENTER.m_123342_(), VAULT_CENTER.m_123343_() + 0.5,
                player.m_146908_(), 0.0f);
        player.f_19789_ = 0.0f;
        TorveRixStory.markVaultPending(level, player.m_20149_());
    }

    /**
     * Replaces every f_50077_ block in a 7x7 box reaching 5 blocks below the plate with f_50016_,
     * using flag 2. It then fills the block directly under the plate with f_50064_ and discards
     * PrimedTnt entities within 16 blocks. The box is wider than the 3x3 area isTrapPlate checks.
     */
    private static int suppressTrap(ServerLevel level, BlockPos plate) {
        int cleared = 0;
        for (BlockPos pos : BlockPos.m_121940_(
                plate.m_7918_(-3, -TRAP_TNT_DEPTH, -3),
                plate.m_7918_(3, 0, 3))) {
            if (level.m_8055_(pos).m_60713_(Blocks.f_50077_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                cleared++;
            }
        }
        BlockPos under = plate.m_7495_();
        if (level.m_8055_(under).m_60795_() || level.m_8055_(under).m_60713_(Blocks.f_50077_)) {
            level.m_7731_(under, Blocks.f_50064_.m_49966_(), 2);
        }
        AABB pit = new AABB(plate).m_82400_(16.0);
        for (PrimedTnt tnt : level.m_45976_(PrimedTnt.class, pit)) {
            tnt.m_146870_();
        }
        return cleared;
    }

    /**
     * Each tick, it resolves the stored UUID string to a player; a malformed string is swallowed
     * and the handler keeps waiting. If the player is missing or fails the check, nothing happens
     * this tick. If the player is too far from VAULT_CENTER, the pending vault is dropped.
     * Otherwise the creepers turn to face the player, and the cues fire at vaultAge 4, 12 and 18.
     */
    private static void tickVaultHold(ServerLevel level) {
        String uuid = TorveRixStory.vaultPlayerUuid(level);
        Player found = null;
        if (uuid != null && !uuid.isEmpty()) {
            try {
                found = level.m_46003_(UUID.fromString(uuid));
            } catch (IllegalArgumentException ignored) {}
        }
        if (found == null || !found.m_6084_()) return;
        if (found instanceof ServerPlayer player) {
            // If m_123331_ from VAULT_CENTER exceeds 25.0, the player counts as having left the
            // vault and the sequence is abandoned.
            if (player.m_20183_().m_123331_(VAULT_CENTER) > 25.0) {
                TorveRixStory.clearVaultPending(level);
                resetIdle();
                return;
            }
            vaultAge++;

            // Make the creepers within 6 blocks of the vault face the player throughout the wait
            for (Creeper creeper : level.m_45976_(Creeper.class, new AABB(VAULT_CENTER).m_82400_(6.0))) {
                double cdx = player.m_20185_() - creeper.m_20185_();
                double cdy = player.m_20188_() - creeper.m_20188_();
                double cdz = player.m_20189_() - creeper.m_20189_();
                float cyaw = (float) (Math.atan2(cdz, cdx) * (180.0 / Math.PI)) - 90.0f;
                float cpitch = (float) -(Math.atan2(cdy, Math.hypot(cdx, cdz)) * (180.0 / Math.PI));
                creeper.m_146922_(cyaw);
                creeper.m_5616_(cyaw);
                creeper.f_20883_ = cyaw;
                creeper.m_146926_(cpitch);
                creeper.f_19812_ = true;
                
                // Ignite them at tick 4!
                if (vaultAge == 4) {
                    // Called once for each creeper present on the tick when vaultAge reaches 4,
                    // because the check uses equality.
                    creeper.m_32312_();
                }
            }

            // Ominous sounds while the creepers swell
            if (vaultAge == 12) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_215762_, SoundSource.MASTER, 2.0f, 0.5f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.MASTER, 1.2f, 0.2f);
            }

            // Blast sounds and kick at tick 18 as they visually expand!
            if (vaultAge >= 18) {
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11850_, SoundSource.MASTER, 2.5f, 0.1f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.MASTER, 2.0f, 0.4f);
                
                // Runs before the pending flag is cleared and the follow-up is prepared, so all of
                // that happens in the same tick as the disconnect.
                player.m_21219_();
                TorveRixStory.clearVaultPending(level);
                
                // Prepare the forest wake-up for the player's return, or end the story here when
                // the world recreation is turned off.
                if (Config.worldRecreation) {
                    ForestAwakeningHandler.prepareForestWakeup(level, player);
                } else {
                    TorveRixStory.markStoryFinished(level);
                    TorveRixStory.preparePostStoryReturn(level);
                }
                
                // The disconnect reason is a fixed literal, sent through the player's connection
                // field; resetIdle then returns the handler to IDLE.
                Component kickMsg = Component.m_237113_("\u00a70\u00a7k1029384756\u00a7r\n\n\u00a74Connection Terminated\n\n\u00a7cInternal Exception: java.lang.RuntimeException: Entity [TorveRix] corrupted world stream\n\n\u00a78[Game Glitched - Forced Exit]");
                player.f_8906_.m_9942_(kickMsg);
                
                resetIdle();
                LOG("Vault sequence complete: kicked at tick 18 as creepers puffed up.");
            }
        }
    }

    /**
     * Fills a 7x7x6 box around VAULT_CENTER, from one block below it to four above. The outer X
     * and Z faces and the bottom and top layers get f_50752_, and everything else gets f_50016_.
     * This leaves a 5x5 interior, four blocks high, starting at the centre's Y.
     */
    private static void buildVault(ServerLevel level) {
        for (BlockPos pos : BlockPos.m_121940_(
                VAULT_CENTER.m_7918_(-3, -1, -3),
                VAULT_CENTER.m_7918_(3, 4, 3))) {
            boolean shell = Math.abs(pos.m_123341_() - VAULT_CENTER.m_123341_()) == 3
                    || Math.abs(pos.m_123343_() - VAULT_CENTER.m_123343_()) == 3
                    || pos.m_123342_() == VAULT_CENTER.m_123342_() - 1
                    || pos.m_123342_() == VAULT_CENTER.m_123342_() + 4;
            level.m_7731_(pos.m_7949_(), shell ? Blocks.f_50752_.m_49966_() : Blocks.f_50016_.m_49966_(),
                    3);
        }
    }

    /**
     * Spawns 8 creepers, 45° apart, on a circle of radius 2 around the vault centre. For example,
     * i = 0 gives (2.5, 0.5) relative to the centre block and i = 2 gives (0.5, 2.5), which stays
     * inside the 5x5 interior.
     */
    private static void populateVault(ServerLevel level) {
        double radius = 2.0;
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI * 2.0 / 8.0;
            double cx = VAULT_CENTER.m_123341_() + 0.5 + Math.cos(angle) * radius;
            double cz = VAULT_CENTER.m_123343_() + 0.5 + Math.sin(angle) * radius;
            Creeper creeper = EntityType.f_20558_.m_20615_(level);
            if (creeper != null) {
                creeper.m_7678_(cx, VAULT_CENTER.m_123342_(), cz, 0.0f, 0.0f);
                creeper.m_21557_(true);
                creeper.m_21530_();
                level.m_7967_(creeper);
            }
        }
    }

    /**
     * The general abort: discards the scene entity if it still resolves, then clears all static
     * state. Story flags in TorveRixStory are left as they are.
     */
    private static void giveUpScene(ServerLevel level) {
        discardSceneEntity(level);
        resetIdle();
    }

    private static void discardSceneEntity(ServerLevel level) {
        if (sceneEntityId != 0 && level.m_6815_(sceneEntityId) instanceof TorveRixEntity steve) {
            steve.m_146870_();
        }
    }

    /**
     * Clears only this handler's static fields; discarding the entity and changing story flags are
     * left to the callers.
     */
    private static void resetIdle() {
        sceneState = SceneState.IDLE;
        sceneAge = 0;
        stateTicksLeft = 0;
        sceneEntityId = 0;
        scenePlayerId = 0;
        scenePlate = null;
        vaultAge = 0;
        spawnPos = null;
        stepOutTarget = null;
        rimTarget = null;
        bottomLandTarget = null;
        currentWaypoint = 0;
        floorY = 0;
    }

    /**
     * Checks the block at the player's feet first, then the one below, and returns an immutable
     * copy of whichever holds a PressurePlateBlock.
     */
    private static BlockPos plateUnder(ServerLevel level, BlockPos feet) {
        if (level.m_8055_(feet).m_60734_() instanceof PressurePlateBlock) {
            return feet.m_7949_();
        }
        BlockPos below = feet.m_7495_();
        if (level.m_8055_(below).m_60734_() instanceof PressurePlateBlock) {
            return below.m_7949_();
        }
        return null;
    }

    /**
     * A plate counts as a trap if any f_50077_ block lies in the 3x3 columns 1 to 5 blocks below
     * it; the first one found returns true.
     */
    private static boolean isTrapPlate(ServerLevel level, BlockPos plate) {
        for (int dy = 1; dy <= TRAP_TNT_DEPTH; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (level.m_8055_(plate.m_7918_(dx, -dy, dz)).m_60713_(Blocks.f_50077_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds a fixed prefix and passes format and args to the logger, so placeholders are filled in
     * by the logger.
     */
    private static void LOG(String format, Object... args) {
        LogUtils.getLogger().info("[Green Steve] " + format, args);
    }
}
