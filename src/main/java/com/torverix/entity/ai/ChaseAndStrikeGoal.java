/*
 * Runs a hostile mob's pursuit of its target each tick. It paths or steers straight at the target,
 * swings when in reach, copies the target's jumps and brakes at water edges. While chasing it
 * gathers evidence that a player is out of reach: building straight up, perching on a tree or
 * village roof above a covered mob, standing still above a dead-end path, or sitting in water or a
 * boat. Once an arm counter crosses its threshold, m_8037_ hands every tick to tickTrap. tickTrap
 * is a state machine of gaze, back-up, gaze-up, face-forward, shake, turn, look and swing phases
 * that ends by moving the player to a picked land spot. It then holds the player frozen through
 * prompt, nice-try and run phases until endPerformance returns to the chase.
 */
package com.torverix.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Phases, walk-out stages, trap variants and water escape kinds are plain int constants compared
 * with ==, so a new phase needs a distinct value and its own branch in tickTrap. Nearly all state
 * lives in fields that m_8056_, beginTrap and endPerformance reset in different subsets.
 */
public class ChaseAndStrikeGoal extends Goal {

    /**
     * Ticks between melee swings. attackTimer is set to this after each hit and counts down once
     * per chase tick, so the mob strikes at most once every 20 chase ticks.
     */
    private static final int ATTACK_COOLDOWN_TICKS = 20; 
    /**
     * isWithinReach treats the target as hittable when the gap between the two hitboxes (centre
     * distance minus both half widths) is at most this. With two 0.6-wide bodies, a centre
     * distance of 1.1 gives 1.1 - 0.6 = 0.5 and still counts.
     */
    private static final double HIT_REACH_GAP = 0.5;
    /**
     * Degrees a path's end may swing away from the bearing to the target before isPathWrong asks
     * for a new path. The comparison uses cos 30° ≈ 0.866.
     */
    private static final double PATH_MISS_ANGLE = 30.0;
    /**
     * Ticks to wait after a path request that succeeded. A failed request waits this plus 7, i.e.
     * 10 ticks, before the chase may ask again.
     */
    private static final int REPATH_MIN_INTERVAL = 3;

    /**
     * Mirror-jump tuning: the cooldown between copied jumps, the horizontal speed
     * mirrorBoostDirection adds, and how many ticks of flight and blocks downward jumpLandsInWater
     * samples when predicting a splash.
     */
    private static final int MIRROR_JUMP_COOLDOWN = 8;
    private static final double MIRROR_JUMP_BOOST = 0.20;
    private static final int MIRROR_FLIGHT_TICKS = 14;
    private static final int MIRROR_WATER_SCAN_DOWN = 3;
    /**
     * isNearWater scans a square of radius 4 around the mob (9 × 9 columns), from 2 blocks below
     * to 1 above. It reuses the answer for the next 20 calls before scanning again.
     */
    private static final int MIRROR_NEAR_WATER_RADIUS = 4;

    private static final int MIRROR_NEAR_WATER_DOWN = 2;
    private static final int MIRROR_NEAR_WATER_UP = 1;
    private static final int MIRROR_NEAR_WATER_REFRESH = 20;

    /**
     * Pursuit speed multiplier once in reach, so the mob slows as it closes in: 1.7 × 0.6 = 1.02.
     */
    private static final double IN_REACH_SPEED_FACTOR = 0.6;

    /**
     * Vertical lead (target feet minus mob feet) at or above which the target may be out of reach.
     * The path probe, the build signature, the arm logic and pressedBeneath all use it.
     * TRAP_PRESSED_DISTANCE is the horizontal radius within which a still, elevated player counts
     * as directly overhead.
     */
    private static final double TRAP_UNREACHABLE_HEIGHT = 1.5;
    private static final double TRAP_PRESSED_DISTANCE = 2.5;

    /**
     * Arm thresholds: the strong-evidence branch must build up 12 ticks and the generic
     * still-and-unreachable branch 50 ticks before beginTrap runs. Both counters drop by 2 per
     * tick when their evidence goes away, so interruptions slow arming rather than cancel it at
     * once.
     */
    private static final int TRAP_ARM_TICKS = 12;
    private static final int GENERIC_ARM_TICKS = 50;

    /**
     * Speed cuts while the player seems to build upward: pressedBeneath gives 1.7 × 0.4 = 0.68 and
     * buildSuspected gives 1.7 × 0.5 = 0.85. The SIG values set the stricter buildSignature test:
     * at least 1 block of rise with at most 1 block of horizontal drift.
     */
    private static final double TRAP_STUCK_SPEED_FACTOR = 0.4;
    private static final double TRAP_SUSPECT_FACTOR = 0.5;
    private static final double TRAP_SIG_MIN_HEIGHT = 1.0;
    private static final double TRAP_SIG_MAX_DISP = 1.0;

    /**
     * The unreachable-path probe computes a fresh path every 10 ticks, and an end node 2 or more
     * blocks below the target sets pathDeadEnds. The ritual radius is how far the player's box is
     * grown when looking for villagers or golems near a roof.
     */
    private static final int PATH_CHECK_INTERVAL = 10;
    private static final int PATH_DEAD_END_HEIGHT = 2;
    private static final double RITUAL_VILLAGE_SEARCH_RADIUS = 40.0;

    /**
     * A recent placement streak that travelled at least 1.5 blocks, or rose less than 0.75, is
     * treated as bridging rather than pillaring. Placements older than 150 ticks count as neither.
     */
    private static final double BRIDGE_MAX_TRAVEL = 1.5;
    private static final double BRIDGE_MAX_RISE = 0.75;
    private static final int BRIDGE_SUPPRESS_TICKS = 150;

    /**
     * Half width of the column that isStandableLand requires to be free of collisions and fluid
     * around a landing point.
     */
    private static final double TRAP_LAND_CLEAR_MARGIN = 0.25;

    /**
     * Ticks spent inside the standoff radius before decideBackUpOrGazeUp chooses the next phase.
     */
    private static final int TRAP_JAM_LOOKUP_TICKS = 50;

    private static final double TRAP_GAZE_APPROACH_FACTOR = 0.4;

    /**
     * Horizontal distance the gaze approach tries to keep from the player. The seek point sits
     * this far short of the player, on the line from the mob.
     */
    private static final double TRAP_GAZE_STANDOFF = 2.75;

    private static final int TRAP_GAZE_REPATH = 10;

    /**
     * Every 20 ticks the approach position is compared with the last check. Moving less than 0.3
     * blocks (0.09 squared) switches the gaze to holding in place; TRAP_GAZE_REPATH spaces path
     * requests during the approach.
     */
    private static final int TRAP_GAZE_STALL_WINDOW = 20;

    private static final double TRAP_GAZE_STALL_MOVE_SQR = 0.09;

    /**
     * A player counts as settled when at least 1.5 blocks above the mob and not risen for 30
     * ticks. Rises are stamped by trackBuilding.
     */
    private static final double TRAP_MIN_ELEVATION = 1.5;

    private static final int TRAP_SETTLED_TICKS = 30;

    /**
     * Cosine threshold for isPlayerLookingAtMe. The player's look vector must be within roughly 35
     * degrees of the line to the mob's eyes.
     */
    private static final double TRAP_LOOK_BACK_COS = 0.82;

    /**
     * Gaze bounds after an approach stall: at least 50 ticks before a settled or watching player
     * ends the gaze, and at most 240 ticks regardless.
     */
    private static final int TRAP_GAZE_MIN_TICKS = 50;

    private static final int TRAP_GAZE_MAX_TICKS = 240;

    /**
     * The back-up starts only within 1.6 blocks horizontally. It aims to move 2.5 blocks away at
     * up to 0.06 per tick and gives up after 70 ticks.
     */
    private static final double TRAP_BACK_UP_DISTANCE = 2.5;

    private static final double TRAP_BACK_UP_MAX_START = 1.6;

    private static final double TRAP_BACK_UP_SPEED = 0.06;

    private static final int TRAP_BACK_UP_TIMEOUT = 70;

    /**
     * Gaze-up bounds: at least 60 ticks before a settled or watching player ends it, and at most
     * 120 ticks regardless.
     */
    private static final int TRAP_GAZE_UP_MIN_TICKS = 60;

    private static final int TRAP_GAZE_UP_MAX_TICKS = 120;

    /**
     * Level pitch for beats that look straight ahead. The turn and nice-try beats ease toward +8
     * and -8 instead.
     */
    private static final float TRAP_LEVEL_PITCH = 0.0f;

    /**
     * Ticks spent facing the player at level pitch before the shake begins.
     */
    private static final int TRAP_FACE_FORWARD_TICKS = 25;

    /**
     * Head shake: 40 ticks swinging ±22 degrees around the centre yaw over 2 full sine cycles.
     */
    private static final int TRAP_SHAKE_TICKS = 40;
    private static final float TRAP_SHAKE_AMPLITUDE = 22.0f;
    private static final float TRAP_SHAKE_CYCLES = 2.0f;

    /**
     * After turning away, the mob stares at the aim point for 30 ticks, swings, and moves the
     * player 6 ticks later. Aim spots are sampled 3.5 to 6 blocks out along the stare.
     */
    private static final int TRAP_TURN_HOLD_TICKS = 30;
    private static final int TRAP_TELEPORT_DELAY = 6;
    private static final double TRAP_AIM_MIN_DIST = 3.5;
    private static final double TRAP_AIM_MAX_DIST = 6.0;

    /**
     * A landing point closer than 2 blocks horizontally to the mob is rejected, both by
     * findSafeLandNearMe and by the final check before the player is moved.
     */
    private static final double TRAP_LAND_MIN_MY_DIST = 2.0;

    /**
     * Ticks after a water move during which another one is refused, which makes the swing phase
     * end the performance instead.
     */
    private static final int WATER_YANK_COOLDOWN_TICKS = 60;

    /**
     * brakeBeforeWater samples points along the walking direction from 0.7 to about 1.6 blocks
     * out, in 0.45 steps. Each sample is checked at feet level and 1 and 2 blocks below.
     */
    private static final double SHORE_BRAKE_MIN_LOOK = 0.7;
    private static final double SHORE_BRAKE_MAX_LOOK = 1.6;
    private static final double SHORE_BRAKE_STEP = 0.45;

    /**
     * Largest drop a picked aim spot may fall when it is clipped down onto the floor.
     */
    private static final double TRAP_SETTLE_DOWN_MAX = 6.0;

    /**
     * Spring constants for faceBeat. Each tick the velocity gains error × pull, is halved by the
     * damping, then is clamped to 7°/tick for yaw or 6°/tick for pitch. A turn is settled once
     * under 2° of error and 0.4°/tick of spin.
     */
    private static final float BEAT_YAW_PULL = 0.07f;
    private static final float BEAT_YAW_DAMP = 0.5f;
    private static final float BEAT_YAW_MAX_SPEED = 7.0f;
    private static final float BEAT_PITCH_PULL = 0.05f;
    private static final float BEAT_PITCH_DAMP = 0.5f;
    private static final float BEAT_PITCH_MAX_SPEED = 6.0f;
    private static final float BEAT_SETTLE_DIFF = 2.0f;
    private static final float BEAT_SETTLE_SPEED = 0.4f;

    /**
     * Walk-out limits. The walk gives up after 160 ticks of its own phases, moves at 0.08 per
     * tick, and every 10 ticks treats progress under 0.15 blocks (0.0225 squared) as a stall.
     * After 3 redirects, the next stall ends the walk. The open-sky search covers radius 6.
     */
    private static final int TRAP_LOS_REGAIN_TIMEOUT = 160;

    private static final double TRAP_LOS_REGAIN_SPEED = 0.08;

    private static final int TRAP_LOS_REGAIN_CHECK = 10;
    private static final double TRAP_LOS_REGAIN_STALL_SQR = 0.0225; 
  
    private static final int TRAP_LOS_REGAIN_MAX_TURNS = 3;
  
    private static final int TRAP_LOS_REGAIN_SCAN_RADIUS = 6;

    /**
     * Walk-out stages run in order: turn away, walk, turn back toward the player. The walk starts
     * when the player is at least 2 blocks above a mob under cover, and the walk stage ends after
     * 45 consecutive ticks with the player in sight or the mob outdoors.
     */
    private static final double WALK_OUT_MIN_PLAYER_HEIGHT = 2.0;
    private static final int WALK_TURN_AROUND = 1;
    private static final int WALK_WALKING = 2;
    private static final int WALK_TURN_BACK = 3;

    private static final int WALK_OUT_CLEAR_TICKS = 45;

    /**
     * Ticks during which trap arming only bleeds, after the mob was hit by its target or fell.
     */
    private static final int KNOCKED_OFF_GRACE_TICKS = 120;

    /**
     * The water trap arms after 20 ticks within 16 blocks of a player in water or a boat, and its
     * gaze lasts 60 to 160 ticks. The bank walk before the gaze is capped at 240 ticks and repaths
     * every 10 ticks at 0.85 × 1.7 = 1.445 speed.
     */
    private static final double WATER_TRAP_RANGE = 16.0;

    private static final int WATER_ARM_TICKS = 20;

    private static final int WATER_GAZE_MIN_TICKS = 60;
    private static final int WATER_GAZE_MAX_TICKS = 160;

    private static final int WATER_WALK_MAX_TICKS = 240;
    private static final int WATER_WALK_REPATH = 10;
    private static final double WATER_BANK_WALK_FACTOR = 0.85;

    /**
     * Floor for the follow range, raised in the constructor so the mob keeps tracking a target
     * farther out.
     */
    private static final double EXTENDED_FOLLOW_RANGE = 48.0;

    /**
     * The frozen-prompt phase moves on after 400 ticks if the player never looks back. The run
     * phase waits 80 ticks before saying its line.
     */
    private static final int TRAP_PROMPT_TIMEOUT = 400;
    private static final int TRAP_RUN_DELAY_TICKS = 80;

    /**
     * Lines said by beginNiceTry and beginShake. Each is paired with the advancement id below that
     * grant awards alongside it.
     */
    private static final String LINE_BOAT = "Getting into a boat isn't gonna work either";
    private static final String LINE_DIVING = "Diving into the water won't save you from me";
    private static final String LINE_SWIMMING = "You really think swimming from me will save you? Think again";
    private static final String LINE_CAMPING = "Really!? You do realize I can see you right I'm not leaving anytime soon";
    private static final String LINE_TURTLE = "Wearing a turtle shell to Breathe underwater still won't save you from me";
    private static final String LINE_BOAT_STAND = "You're really just going to stand there on your boat And wait for me to leave or give up?.... Think again";

    private static final String ADV_BOAT = "boat_wont_help";
    private static final String ADV_DIVING = "diving_wont_help";
    private static final String ADV_SWIMMING = "swimming_wont_help";
    private static final String ADV_CAMPING = "water_camping";
    private static final String ADV_TURTLE = "turtle_wont_help";
    private static final String ADV_BOAT_STAND = "boat_standoff";

    /**
     * Awards three advancements through TorveRixAdvancements, in order: root, the id with a _hint
     * suffix, then the id itself. For example, water_camping grants root, water_camping_hint and
     * water_camping.
     */
    private static void grant(Player player, String advancementId) {
        TorveRixAdvancements.grant(player, "root");
        TorveRixAdvancements.grant(player, advancementId + "_hint");
        TorveRixAdvancements.grant(player, advancementId);
    }

    /**
     * Kinds of water escape, recorded by classifyWaterEscape just before the player is moved.
     * beginNiceTry picks its line from this when the player was not camping.
     */
    private static final int WATER_ESCAPE_NONE = 0;
    private static final int WATER_ESCAPE_BOAT = 1;
    private static final int WATER_ESCAPE_DIVING = 2;
    private static final int WATER_ESCAPE_SWIMMING = 3;

    /**
     * Camping check: every 20 ticks the player's position is compared with the last sample. Two
     * consecutive samples within 0.75 blocks set waterCamped.
     */
    private static final int WATER_CAMP_CHECK_TICKS = 20;
    private static final double WATER_CAMP_MAX_MOVE = 0.75;
    private static final int WATER_CAMP_WINDOWS = 2;

    /**
     * Talking nod: the phase advances 0.7 radians per talk tick, and the pitch swings ±12 degrees.
     */
    private static final float TALK_PHASE_SPEED = 0.7f;
    private static final float TALK_NOD_DEGREES = 12.0f;

    /**
     * Trap variant, set by whichever trigger fired. The water variant changes the gaze behaviour
     * and uses pickWaterTrapSpot.
     */
    private static final int TRAP_VARIANT_PILLAR = 0;
    private static final int TRAP_VARIANT_WATER = 1;

    /**
     * Values of trapPhase. TRAP_NONE means the chase runs; tickTrap has one branch for each other
     * value.
     */
    private static final int TRAP_NONE = 0;
    private static final int TRAP_GAZE = 1;
    private static final int TRAP_BACK_UP = 3;
    private static final int TRAP_GAZE_UP = 4;
    private static final int TRAP_SHAKE = 5;
    private static final int TRAP_TURN = 6;
    private static final int TRAP_LOOK = 7;
    private static final int TRAP_SWING = 8;
    private static final int TRAP_FROZEN_PROMPT = 9;
    private static final int TRAP_NICE_TRY = 10;
    private static final int TRAP_RUN = 11;
    private static final int TRAP_FACE_FORWARD = 12;

    private static final boolean DEBUG_SPEEDOMETER = false;
    /**
     * Reporting interval for tickDebugSpeedometer: 40 ticks, turned into 2 seconds when computing
     * blocks per second.
     */
    private static final int DEBUG_INTERVAL_TICKS = 40;
 

    /**
     * Squared 3D distance (4 blocks) within which the chase steers straight at the target instead
     * of following a path.
     */
    private static final double DIRECT_STEER_RANGE_SQR = 16.0;

    /**
     * Direct-steer watchdog: every 20 steering ticks the mob must have moved 0.1 blocks (0.01
     * squared), or steering is blocked until the target is farther than 4 blocks.
     */
    private static final int STEER_STALL_WINDOW = 20;
    private static final double STEER_STALL_MIN_MOVE_SQR = 0.01;

    /**
     * Minimum ticks between hops started by trySteerHop.
     */
    private static final int STEER_HOP_COOLDOWN = 10;

    /**
     * Obstacle height above the feet that the mob is expected to step over. trySteerHop jumps only
     * for anything taller.
     */
    private static final double STEP_HEIGHT = 0.7;

    private static final double PLAYER_STILL_SPEED = 0.03;

    /**
     * Ticks between path requests to the last seen spot while line of sight is lost.
     */
    private static final int LOST_SIGHT_REPATH_TICKS = 10;

    /**
     * Yaw and pitch turn limits passed to the look control during the normal chase.
     */
    private static final float HEAD_TRACK_SPEED = 15.0f;
    private static final float PITCH_FULL_SPEED = 90.0f;

    private final Mob mob;
    private int attackTimer;
    private int repathTimer;
    private int mirrorJumpCooldown;
    private boolean mobWasOnGround;
    /**
     * Horizontal velocity remembered at take-off by keepPursuitMomentum and restored while
     * airborne. It is zero while grounded.
     */
    private Vec3 jumpMomentum = Vec3.f_82478_;
    /**
     * isNearWater's cached answer, and the countdown of calls until it rescans.
     */
    private boolean nearWaterCached;
    private int nearWaterTimer;
    /**
     * The target's on-ground state at the previous tryMirrorJump call, used to detect the tick it
     * left the ground.
     */
    private boolean targetWasOnGround;
    /**
     * Set by measureTargetMotion when the target moved more than 0.03 blocks horizontally since
     * the previous chase tick.
     */
    private boolean targetIsMoving;

    /**
     * True while the mob stands beside a motionless target within reach. Navigation stays stopped
     * and only facing and swings continue.
     */
    private boolean planted;

    private double lastTargetX;
    private double lastTargetZ;

    /**
     * Current trap phase. Any value other than TRAP_NONE makes m_8037_ hand the tick to tickTrap
     * and keeps the goal running without a target.
     */
    private int trapPhase = TRAP_NONE;
    private int trapVariant = TRAP_VARIANT_PILLAR;
    private int trapTimer;
    /**
     * Player the trap is about. It serves as the facing anchor when the target is null and is the
     * one frozen and moved.
     */
    private Player trapPlayer;
    /**
     * Where the player will be moved. Only meaningful while trapAimValid is true.
     */
    private double trapAimX;
    private double trapAimY;
    private double trapAimZ;

    /**
     * Arm counters for the pillar, water and generic triggers. Reaching its threshold starts a
     * trap, and any non-zero value makes isRitualEngaged true.
     */
    private int trapArmTicks;
    private int waterArmTicks;
    private int genericArmTicks;

    /**
     * Ticks in the current gaze-like phase. It restarts on entering the jam, the gaze-up and the
     * walk-out.
     */
    private int trapGazeTicks;

    /**
     * The player's last y and the tick they last rose by more than 0.03, used to tell when
     * building has stopped.
     */
    private double prevPlayerY;
    private int lastRiseTick;

    /**
     * Centre yaw for the shake and nice-try beats, and the wanted and current yaw for TRAP_TURN.
     */
    private float shakeCenterYaw;
    private float turnTargetYaw;
    private float turnCurrentYaw;

    /**
     * Phase for which the easing velocities are valid. -1 forces a reset on the first trap tick
     * after m_8056_.
     */
    private int beatPhase = -1;
    private float beatYawVel;
    private float beatPitchVel;
    private float beatPitchCurrent;

    /**
     * Countdown to the next path request while approaching the standoff or walking the bank.
     */
    private int gazeRepathTimer;

    /**
     * Set on first entering the standoff radius, the moment trapGazeTicks restarts from zero.
     */
    private boolean gazeJamEntered;

    /**
     * Set when the gaze approach stalls. From then on, the gaze holds in place and ends through
     * the 50/240-tick rules instead of the jam.
     */
    private boolean gazeHoldFallback;

    /**
     * Position at the last stall check, and the tick of the next check.
     */
    private double gazeWalkCheckX;
    private double gazeWalkCheckZ;
    private int gazeWalkTimer;

    /**
     * Back-up origin, remaining ticks, and grounded ticks used for the ramp-in.
     */
    private double backUpStartX;
    private double backUpStartZ;
    private int backUpTimer;

    private int backUpTicksDone;

    /**
     * Walk-out state: whether it is active, its stage, and the current and wanted yaw.
     */
    private boolean losRegainWalk;
    private int losRegainStage;
    private float losRegainYaw;
    private float losRegainTargetYaw;

    /**
     * StraightToShow is set when the walk gives up, so turning back leads to the shake rather than
     * the gaze-up. Scan holds the open spot being walked to. Fail holds a spot that stalled,
     * skipped by the next search while FailUsed is set.
     */
    private boolean losRegainStraightToShow;
    private double losRegainScanX;
    private double losRegainScanZ;
    private double losRegainFailX;
    private double losRegainFailZ;
    private boolean losRegainFailUsed;

    /**
     * Set after the water turn found no land ahead and turned 180 degrees to look again. It is
     * cleared when the second look ends.
     */
    private boolean waterBehindRetry;

    /**
     * True while the water variant walks along the bank toward the player before gazing. It starts
     * true unless water was already ahead when the trap began.
     */
    private boolean waterBankWalk;

    private int waterWalkTicks;

    private int waterEscapeState;

    /**
     * Camping flags from tickWaterCamping: camping at all, camping in water with the checked head
     * item, or standing on a boat.
     */
    private boolean waterCamped;

    private boolean waterCampedTurtle;

    private boolean waterCampedBoatStand;

    /**
     * Set by brakeBeforeWater when water lies ahead this tick. Cleared at the start of every call,
     * so it reflects the latest brake check only.
     */
    private boolean shoreWaterAhead;

    /**
     * Still-window count, ticks into the current window, and the player position sampled at the
     * last window.
     */
    private int campStillWindows;
    private int campCheckTimer;
    private double campCheckX;
    private double campCheckZ;

    /**
     * Remaining ticks of the talking nod and its sine phase, both set by sayLine.
     */
    private int talkAnimTicks;
    private float talkPhase;

    /**
     * Whether the facing-away prompt was said, the position the player is held at, and whether
     * trapAim holds a checked landing spot.
     */
    private boolean frozenPrompted;
    private double frozenX;
    private double frozenY;
    private double frozenZ;
    private boolean trapAimValid;

    /**
     * Start of the current build-signature window (position and tick), plus the two results
     * computed from it.
     */
    private double sigStartX;
    private double sigStartY;
    private double sigStartZ;
    private int sigStartTick;
    private boolean buildSignature;
    private boolean buildSuspected;

    /**
     * Grounded ticks in the walk stage, used for the ramp-in, and consecutive ticks with the
     * player in sight or the mob outdoors.
     */
    private int walkOutTicksDone;
  
    private int walkOutClearTicks;

    private int walkOutJumpCooldown;

    private int waterYankCooldown;

    /**
     * Remaining grace ticks set by knockedOffGrace.
     */
    private int knockedOffTicks;

    /**
     * Walk-out direction as a unit vector, the last stall-check position, its timer, and how many
     * redirects have happened.
     */
    private double losRegainDirX;
    private double losRegainDirZ;
    private double losRegainCheckX;
    private double losRegainCheckZ;
    private int losRegainCheckTimer;
    private int losRegainTurns;

    /**
     * Ticks since the last unreachable-path probe, and that probe's result.
     */
    private int pathCheckTimer;
    private boolean pathDeadEnds;

    /**
     * Running positions and distance sums for the speedometer, plus a flag that skips the first
     * report.
     */
    private double dbgSelfX;
    private double dbgSelfZ;
    private double dbgTargetX;
    private double dbgTargetZ;
    private double dbgSelfDist;
    private double dbgTargetDist;
    private boolean debugPrimed;

    /**
     * Direct-steering state: steering active; steering refused after a stall until the target is
     * over 4 blocks away; the stall-check timer and position; and the hop cooldown.
     */
    private boolean directSteering;
    private boolean directSteerBlocked;
    private int steerStallTimer;
    private double steerCheckX;
    private double steerCheckZ;
    private int steerHopCooldown;

    /**
     * Target eye position when last seen. The mob looks and paths here while line of sight is
     * lost.
     */
    private double lastSeenX;
    private double lastSeenY;

    private double lastSeenZ;

    /**
     * Claims both the MOVE and LOOK flags, so other goals needing them are held back while this
     * one runs. Raises the follow-range attribute to 48 when it is lower; a higher value is left
     * alone.
     */
    public ChaseAndStrikeGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));

        AttributeInstance followRange = mob.m_21051_(Attributes.f_22277_);
        if (followRange != null && followRange.m_22115_() < EXTENDED_FOLLOW_RANGE) {
            followRange.m_22100_(EXTENDED_FOLLOW_RANGE);
        }
    }

    /**
     * Starts whenever the mob has a target for which m_6084_ holds.
     */
    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    /**
     * Keeps running during a trap even with no target, so the scripted sequence can finish.
     * Otherwise it uses the start condition.
     */
    @Override
    public boolean m_8045_() {
        if (trapPhase != TRAP_NONE) {
            return true;
        }
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_();
    }

    /**
     * Returns true so the goal is ticked every game tick, matching the per-tick timers throughout
     * this class.
     */
    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Clears every timer, counter and trap flag. It then snapshots the target's position, eye
     * height and feet height, so the first motion and rise checks compare against the present
     * rather than stale values. The build-signature window also restarts here.
     */
    @Override
    public void m_8056_() {
        attackTimer = 0;
        repathTimer = 0;
        mirrorJumpCooldown = 0;
        mobWasOnGround = mob.m_20096_();
        jumpMomentum = Vec3.f_82478_;
        nearWaterTimer = 0;
        planted = false;
        directSteering = false;
        directSteerBlocked = false;
        steerStallTimer = 0;
        steerHopCooldown = 0;
        targetIsMoving = false;
        trapPhase = TRAP_NONE;
        trapVariant = TRAP_VARIANT_PILLAR;
        trapArmTicks = 0;
        genericArmTicks = 0;
        waterArmTicks = 0;
        trapGazeTicks = 0;
        trapPlayer = null;
        frozenPrompted = false;
        buildSignature = false;
        buildSuspected = false;
        gazeRepathTimer = 0;
        gazeJamEntered = false;
        gazeHoldFallback = false;
        gazeWalkCheckX = mob.m_20185_();
        gazeWalkCheckZ = mob.m_20189_();
        gazeWalkTimer = 0;
        losRegainWalk = false;
        losRegainStage = 0;
        losRegainYaw = 0.0f;
        losRegainTargetYaw = 0.0f;
        losRegainStraightToShow = false;
        walkOutTicksDone = 0;
        walkOutClearTicks = 0;
        knockedOffTicks = 0;
        beatPhase = -1;
        beatYawVel = 0.0f;
        beatPitchVel = 0.0f;
        beatPitchCurrent = 0.0f;
        backUpTicksDone = 0;
        losRegainDirX = 0.0;
        losRegainDirZ = 0.0;
        losRegainCheckX = 0.0;
        losRegainCheckZ = 0.0;
        losRegainCheckTimer = 0;
        losRegainTurns = 0;
        waterBehindRetry = false;
        waterCamped = false;
        waterCampedTurtle = false;
        waterCampedBoatStand = false;
        waterEscapeState = WATER_ESCAPE_NONE;
        waterBankWalk = false;
        waterWalkTicks = 0;
        campStillWindows = 0;
        campCheckTimer = 0;
        campCheckX = 0.0;
        campCheckZ = 0.0;
        talkAnimTicks = 0;
        talkPhase = 0.0f;
        pathCheckTimer = 0;
        pathDeadEnds = false;
        LivingEntity target = mob.m_5448_();
        if (target != null) {
            targetWasOnGround = target.m_20096_();
            lastTargetX = target.m_20185_();
            lastTargetZ = target.m_20189_();
            lastSeenX = target.m_20185_();
            lastSeenY = target.m_20188_();
            lastSeenZ = target.m_20189_();
            prevPlayerY = target.m_20186_();
            lastRiseTick = mob.f_19797_;
            resetSigWindow(target);
            dbgTargetX = target.m_20185_();
            dbgTargetZ = target.m_20189_();
        }

        dbgSelfX = mob.m_20185_();
        dbgSelfZ = mob.m_20189_();
        dbgSelfDist = 0.0;
        dbgTargetDist = 0.0;
        debugPrimed = false;
    }

    /**
     * Stops the path, leaves any trap, and clears water and walk-out state. A crouch left by
     * tickShoreCrouch is reset to standing. Unlike m_8056_, it keeps attackTimer, the easing
     * velocities and the direct-steer block.
     */
    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
        planted = false;

        directSteering = false;
        trapPhase = TRAP_NONE;
        trapPlayer = null;
        trapArmTicks = 0;
        genericArmTicks = 0;
        waterArmTicks = 0;
        losRegainWalk = false;
        losRegainStage = 0;
        losRegainStraightToShow = false;
        waterBehindRetry = false;
        waterCamped = false;
        waterCampedTurtle = false;
        waterCampedBoatStand = false;
        waterEscapeState = WATER_ESCAPE_NONE;
        waterBankWalk = false;
        waterWalkTicks = 0;
        campStillWindows = 0;
        campCheckTimer = 0;
        talkAnimTicks = 0;
        pathCheckTimer = 0;
        pathDeadEnds = false;
  
        walkOutClearTicks = 0;
  
        knockedOffTicks = 0;
        if (mob.m_20089_() == Pose.CROUCHING) {
            mob.m_20124_(Pose.STANDING);
        }
    }

    /**
     * Per-tick entry point. A running trap takes over entirely. Otherwise it measures the target,
     * updates the arm counters, may start a trap, then either chases with sight or walks to the
     * last seen spot, and finally brakes at water edges.
     */
    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();

        if (trapPhase != TRAP_NONE) {
            tickTrap(target);
            return;
        }

        if (target == null) {
            return;
        }

        // Signed vertical lead of the target's feet over the mob's, plus flat distance. A player
        // at y 70 with the mob at 67 gives above = 3, which clears the 1.5 threshold.
        double above = target.m_20186_() - mob.m_20186_();
        double horizDx = target.m_20185_() - mob.m_20185_();
        double horizDz = target.m_20189_() - mob.m_20189_();
        double horizDist = Math.sqrt(horizDx * horizDx + horizDz * horizDz);

        // Order matters: motion must be measured before targetIsMoving is read below, and the
        // signature and path probes must run before the arm branches read buildSignature and
        // pathDeadEnds.
        measureTargetMotion(target);
        tickBuildSignature(target, above);
        tickUnreachablePath(target, above);

        boolean knockedOff = knockedOffGrace(target);

        // Players only. Other targets get Long.MAX_VALUE and never count as building.
        long buildAge = (target instanceof Player bp)
                ? TorveRixBuildTracker.ticksSinceLastPlace(bp) : Long.MAX_VALUE;
        boolean buildingRecently = buildAge < BRIDGE_SUPPRESS_TICKS;
        // Recent block placement that is not a straight pillar counts as bridging.
        boolean bridging = buildingRecently
                && (!(target instanceof Player tp)
                    || TorveRixBuildTracker.streakTravel(tp) >= BRIDGE_MAX_TRAVEL
                    || TorveRixBuildTracker.streakRise(tp) < BRIDGE_MAX_RISE);

        // A tree or village-roof perch counts as strong evidence even without any block placing.
        boolean ritualSpot = (target instanceof Player sp) && isRitualSpot(sp);

        // Height alone is not enough: the last path probe must also have ended 2 or more blocks
        // short.
        boolean highGround = above >= TRAP_UNREACHABLE_HEIGHT && pathDeadEnds;
        // A straight-up placement streak (under 1.5 blocks of travel, at least 0.75 of rise), or
        // the position-based buildSignature.
        boolean pillarSignal = buildingRecently
                && ((target instanceof Player pp && TorveRixBuildTracker.streakTravel(pp) < BRIDGE_MAX_TRAVEL
                        && TorveRixBuildTracker.streakRise(pp) >= BRIDGE_MAX_RISE)
                    || buildSignature);

        // True when the block above the mob's head fails the open-sky test, i.e. the mob is under
        // cover while the player may be above it.
        boolean roofIndoors = (target instanceof Player)
                && !mob.m_9236_().m_45527_(
                        BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_()));

        boolean canSee = mob.m_142582_(target);
        // Arm branches are checked in order. Bridging and knockback only bleed the counters;
        // strong evidence feeds trapArmTicks; a still, unreachable player feeds genericArmTicks; a
        // reachable grounded target bleeds both. An airborne target matches none of the last three
        // and leaves both counters as they are.
        if (bridging) {
            trapArmTicks = Math.max(0, trapArmTicks - 2);
            genericArmTicks = Math.max(0, genericArmTicks - 2);
        } else if (knockedOff) {

            trapArmTicks = Math.max(0, trapArmTicks - 2);
            genericArmTicks = Math.max(0, genericArmTicks - 2);
        } else if (target instanceof Player && target.m_20096_()
                && highGround
                && (pillarSignal || ritualSpot || roofIndoors)) {
            trapArmTicks++;
            genericArmTicks = Math.max(0, genericArmTicks - 2);
        } else if (target instanceof Player && target.m_20096_()
                && !targetIsMoving && above >= TRAP_UNREACHABLE_HEIGHT && pathDeadEnds) {
            genericArmTicks++;
            trapArmTicks = Math.max(0, trapArmTicks - 2);
        } else if (target.m_20096_() && (above < TRAP_UNREACHABLE_HEIGHT || !pathDeadEnds)) {
            trapArmTicks = Math.max(0, trapArmTicks - 2);
            genericArmTicks = Math.max(0, genericArmTicks - 2);
        }

        // Both arm paths start the pillar variant; the generic one is a slower route to the same
        // trap. The water trigger below still runs and may restart the trap as the water variant.
        if (target instanceof Player && trapArmTicks >= TRAP_ARM_TICKS) {
            beginTrap((Player) target, TRAP_VARIANT_PILLAR);
        }

        if (target instanceof Player && genericArmTicks >= GENERIC_ARM_TICKS) {
            beginTrap((Player) target, TRAP_VARIANT_PILLAR);
        }

        // The water trigger runs every chase tick. If any trigger fired this tick, the trap's
        // first tick runs immediately.
        tickWaterTrapTrigger(target, horizDist);
        if (trapPhase != TRAP_NONE) {
            tickTrap(target);
            return;
        }

        if (canSee) {
            lastSeenX = target.m_20185_();
            lastSeenY = target.m_20188_();
            lastSeenZ = target.m_20189_();

            LivingEntity anchor = target;
            // pressedBeneath: a still player at least 1.5 above and within 2.5 blocks
            // horizontally, i.e. standing almost directly over the mob.
            boolean pressedBeneath = (anchor instanceof Player)
                    && !targetIsMoving
                    && above >= TRAP_UNREACHABLE_HEIGHT
                    && horizDist <= TRAP_PRESSED_DISTANCE;

            // waterSuspect: the player is in water, in a floating boat or on one, within 16
            // blocks, while the mob itself is dry.
            boolean waterSuspect = (anchor instanceof Player wp)
                    && (isInWaterOrBoat(wp))
                    && !mob.m_20069_()
                    && horizDist <= WATER_TRAP_RANGE;

            if (attackTimer > 0) {
                attackTimer--;
            }

            // Reach uses the 3D distance to the target's feet, from which isWithinReach subtracts
            // both half widths.
            double distSqr = mob.m_20275_(anchor.m_20185_(), anchor.m_20186_(), anchor.m_20189_());
            boolean inReach = isWithinReach(anchor, distSqr);

            // Plants when in reach of a still target and stops navigation. It unplants as soon as
            // either condition fails, so a moving target is chased again on the same tick.
            if (planted) {
                if (!inReach || targetIsMoving) {
                    planted = false;
                }
            } else if (inReach && !targetIsMoving) {
                planted = true;

                directSteering = false;
                mob.m_21573_().m_26573_();
            }

            // Swings and hits whenever in reach with the cooldown at zero, planted or not. The
            // cooldown then blocks the next 20 ticks.
            if (inReach && attackTimer == 0) {
                attackTimer = ATTACK_COOLDOWN_TICKS;
                mob.m_6674_(InteractionHand.MAIN_HAND);
                mob.m_7327_(anchor);
            }

            if (!planted) {
                // Speed is 1.7 scaled by reach and by building suspicion, with pressedBeneath
                // taking precedence over buildSuspected. For example, in reach while
                // pressedBeneath gives 1.7 × 0.6 × 0.4 ≈ 0.41.
                double pursuitSpeed = 1.7
                        * (inReach ? IN_REACH_SPEED_FACTOR : 1.0)
                        * ((pressedBeneath) ? TRAP_STUCK_SPEED_FACTOR
                            : (buildSuspected) ? TRAP_SUSPECT_FACTOR : 1.0);

                // Directly under a pillaring player within 4 blocks: stops and only faces them,
                // instead of pushing against the pillar.
                if (pressedBeneath && distSqr <= DIRECT_STEER_RANGE_SQR) {

                    mob.m_21573_().m_26573_();
                    directSteering = false;
                    TorveRixFacing.faceTarget(mob, anchor);
                } else if (waterSuspect && shoreWaterAhead) {

                    // Dry mob with water ahead and the player in water: stands at the edge
                    // watching instead of walking in.
                    mob.m_21573_().m_26573_();
                    directSteering = false;
                    mob.m_21563_().m_24950_(anchor.m_20185_(), anchor.m_20188_(), anchor.m_20189_(),
                            HEAD_TRACK_SPEED, PITCH_FULL_SPEED);
                } else if (distSqr <= DIRECT_STEER_RANGE_SQR && !directSteerBlocked) {

                    // Entering direct steering stops any path and starts a fresh stall window from
                    // the current position.
                    if (!directSteering) {
                        directSteering = true;
                        mob.m_21573_().m_26573_();
                        steerStallTimer = 0;
                        steerCheckX = mob.m_20185_();
                        steerCheckZ = mob.m_20189_();
                    }
                    // The move control heads for the target's x and z at the mob's own height, so
                    // steering never aims upward. trySteerHop handles raised steps.
                    mob.m_21566_().m_6849_(anchor.m_20185_(), mob.m_20186_(), anchor.m_20189_(), pursuitSpeed);
                    TorveRixFacing.faceTarget(mob, anchor);
                    trySteerHop(anchor);
                    tickSteerWatchdog();
                } else {

                    directSteering = false;
                    // Direct steering is allowed again only once the target is farther than 4
                    // blocks. A blocked mob inside that range stays on the pathfinder.
                    if (distSqr > DIRECT_STEER_RANGE_SQR) {
                        directSteerBlocked = false;
                    }
                    mob.m_21563_().m_24950_(anchor.m_20185_(), anchor.m_20188_(), anchor.m_20189_(),
                            HEAD_TRACK_SPEED, PITCH_FULL_SPEED);
                    // A new path is requested when the current one is finished or ends
                    // off-bearing, at most once per repathTimer. A failed request waits 10 ticks
                    // instead of 3.
                    boolean pathDone = mob.m_21573_().m_26571_();
                    boolean pathWrong = isPathWrong(anchor);
                    if ((pathDone || pathWrong) && repathTimer <= 0) {
                        boolean reached = mob.m_21573_().m_5624_(anchor, pursuitSpeed);
                        repathTimer = reached ? REPATH_MIN_INTERVAL : (REPATH_MIN_INTERVAL + 7);
                    }
                }

                // Momentum keeping and jump copying are skipped while the player is overhead,
                // suspected of building, or in water, so the mob does not fling itself at a pillar
                // or toward water.
                if (!pressedBeneath && !buildSuspected && !waterSuspect) {
                    keepPursuitMomentum(anchor);
                }

                if (!pressedBeneath && !buildSuspected && !waterSuspect) {
                    tryMirrorJump(anchor);
                }
            } else {

                // Planted: no movement, only facing, so the swing above keeps landing.
                TorveRixFacing.faceTarget(mob, anchor);
            }

            // Here repathTimer counts down only on ticks with sight; the lost-sight branch
            // decrements it itself.
            if (repathTimer > 0) {
                repathTimer--;
            }
        } else {

            // Without sight the same evidence is read a second time for trapArmTicks, so strong
            // evidence adds 2 per unseen tick and bleeding removes 4. genericArmTicks keeps what
            // the first pass set.
            if (bridging) {
                trapArmTicks = Math.max(0, trapArmTicks - 2);
            } else if (knockedOff) {
                trapArmTicks = Math.max(0, trapArmTicks - 2);
            } else if (target instanceof Player && target.m_20096_()
                    && highGround
                    && (pillarSignal || ritualSpot || roofIndoors)) {
                trapArmTicks++;
            } else if (target.m_20096_() && (above < TRAP_UNREACHABLE_HEIGHT || !pathDeadEnds)) {
                trapArmTicks = Math.max(0, trapArmTicks - 2);
            }

            planted = false;
            directSteering = false;
            if (attackTimer > 0) {
                attackTimer--;
            }

            targetWasOnGround = target.m_20096_();

            // Looks at and paths to the target's last seen eye position, at most every 10 ticks
            // and only once the previous path has finished.
            mob.m_21563_().m_24950_(lastSeenX, lastSeenY, lastSeenZ, HEAD_TRACK_SPEED, PITCH_FULL_SPEED);
            if (--repathTimer <= 0 && mob.m_21573_().m_26571_()) {
                repathTimer = LOST_SIGHT_REPATH_TICKS;
                mob.m_21573_().m_26519_(lastSeenX, lastSeenY, lastSeenZ, 1.7);
            }
        }

        // Runs after both branches so water braking overrides motion set earlier this tick.
        // Crouching depends on the shoreWaterAhead flag it sets.
        brakeBeforeWater(target);
        tickShoreCrouch(target);

    }

    /**
     * Stops the path and cuts horizontal motion to 10% when water lies just ahead of a grounded,
     * dry mob, setting shoreWaterAhead. The direction is the current motion at 0.04 or more per
     * tick, otherwise the bearing to the target or trap player. Rising faster than 0.08, as in a
     * jump, skips the check so jumps are not cut short.
     */
    private void brakeBeforeWater(LivingEntity target) {
        shoreWaterAhead = false;
        if (mob.m_20069_() || !mob.m_20096_()) {
            return;
        }
        if (mob.m_20184_().f_82480_ > 0.08) {
            return;
        }
        double vx = mob.m_20184_().f_82479_;
        double vz = mob.m_20184_().f_82481_;
        double speed = Math.sqrt(vx * vx + vz * vz);
        double dx, dz;
        if (speed >= 0.04) {
            dx = vx / speed;
            dz = vz / speed;
        } else {
            LivingEntity anchor = (target != null) ? target : trapPlayer;
            // With neither a target nor a trap player there is no direction to probe, and
            // shoreWaterAhead stays false.
            if (anchor == null) {
                return;
            }
            dx = anchor.m_20185_() - mob.m_20185_();
            dz = anchor.m_20189_() - mob.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.5) {
                // Standing almost on top of the anchor: probe all four sides.
                boolean any = probeWaterSide(1.0, 0.0) || probeWaterSide(-1.0, 0.0)
                        || probeWaterSide(0.0, 1.0) || probeWaterSide(0.0, -1.0);
                if (any) {
                    shoreWaterAhead = true;
                    mob.m_21573_().m_26573_();
                    mob.m_20334_(mob.m_20184_().f_82479_ * 0.1, mob.m_20184_().f_82480_,
                            mob.m_20184_().f_82481_ * 0.1);
                }
                return;
            }
            dx /= len;
            dz /= len;
        }
        if (probeWaterSide(dx, dz)) {
            shoreWaterAhead = true;
            mob.m_21573_().m_26573_();
            mob.m_20334_(mob.m_20184_().f_82479_ * 0.1, mob.m_20184_().f_82480_,
                    mob.m_20184_().f_82481_ * 0.1);
        }
    }

    /**
     * Walks sample points outward along (dx, dz) and returns true at the first one with fluid at
     * feet height or 1 or 2 blocks below. Callers pass a unit vector, so the sample distances are
     * in blocks.
     */
    private boolean probeWaterSide(double dx, double dz) {
        double fy = mob.m_20186_();
        for (double d = SHORE_BRAKE_MIN_LOOK; d <= SHORE_BRAKE_MAX_LOOK; d += SHORE_BRAKE_STEP) {
            double px = mob.m_20185_() + dx * d;
            double pz = mob.m_20189_() + dz * d;
            if (!mob.m_9236_().m_6425_(BlockPos.m_274561_(px, fy, pz)).m_76178_()
                    || !mob.m_9236_().m_6425_(BlockPos.m_274561_(px, fy - 1.0, pz)).m_76178_()
                    || !mob.m_9236_().m_6425_(BlockPos.m_274561_(px, fy - 2.0, pz)).m_76178_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crouches while a dry, grounded mob is halted at water within 16 blocks of a player for whom
     * m_204029_ passes with the FluidTags tag. Otherwise it only undoes a crouch and leaves other
     * poses alone.
     */
    private void tickShoreCrouch(LivingEntity target) {
        boolean shouldCrouch = (target instanceof Player wp)
                && shoreWaterAhead
                && mob.m_20096_() && !mob.m_20069_()
                && mob.m_20270_(wp) <= WATER_TRAP_RANGE
                && wp.m_204029_(FluidTags.f_13131_);
        if (shouldCrouch) {
            mob.m_20124_(Pose.CROUCHING);
        } else if (mob.m_20089_() == Pose.CROUCHING) {
            mob.m_20124_(Pose.STANDING);
        }
    }

    /**
     * True for a player in water, riding a boat that is itself in water, or standing on a floating
     * boat's deck.
     */
    private static boolean isInWaterOrBoat(Player wp) {
        if (wp.m_20069_()) {
            return true;
        }
        if (wp.m_20202_() instanceof Boat b && b.m_20069_()) {
            return true;
        }
        return isStandingOnBoat(wp);
    }

    /**
     * Adds a tick while the target player is in water or a boat within 16 blocks and the mob is
     * dry; after 20 such ticks it starts the water variant. Any other tick bleeds the counter by
     * 2.
     */
    private void tickWaterTrapTrigger(LivingEntity target, double horizDist) {
        boolean inPlayerWater = (target instanceof Player wp) && (isInWaterOrBoat(wp)
                && !mob.m_20069_());
        if (inPlayerWater && horizDist <= WATER_TRAP_RANGE) {
            if (++waterArmTicks >= WATER_ARM_TICKS) {
                beginTrap((Player) target, TRAP_VARIANT_WATER);
            }
        } else if (waterArmTicks > 0) {
            waterArmTicks = Math.max(0, waterArmTicks - 2);
        }
    }

    /**
     * Keeps a window of up to 60 ticks starting where the target stood. The window restarts when
     * it expires, when the target drops half a block below the mob, or when it drifts more than
     * 2.5 blocks; a restart clears both flags.
     */
    private void tickBuildSignature(LivingEntity target, double above) {
        double dx = target.m_20185_() - sigStartX;
        double dz = target.m_20189_() - sigStartZ;
        double dispSoFar = Math.sqrt(dx * dx + dz * dz);
        if (mob.f_19797_ - sigStartTick >= 60
                || above < -0.5 || dispSoFar > 2.5) {
            resetSigWindow(target);
            buildSignature = false;
            buildSuspected = false;
            return;
        }
        double heightGain = target.m_20186_() - sigStartY;
        // Strict signal: grounded, at least 1.5 above the mob, risen at least 1 block within the
        // window, and drifted no more than 1 block.
        buildSignature = target.m_20096_()
                && above >= TRAP_UNREACHABLE_HEIGHT
                && heightGain >= TRAP_SIG_MIN_HEIGHT
                && dispSoFar <= TRAP_SIG_MAX_DISP;

        // Loose suspicion lets the allowed drift grow with height: a rise of 1.0 allows 1.0 × 0.8
        // + 0.2 = 1.0 blocks, and a rise of 0.5 allows 0.6. It only slows the chase; it never arms
        // a trap.
        buildSuspected = target.m_20096_()
                && above >= 0.5
                && heightGain >= 0.5
                && dispSoFar <= heightGain * 0.8 + 0.2;
    }

    /**
     * Restarts the window at the target's current feet position and the mob's current tick count.
     */
    private void resetSigWindow(LivingEntity target) {
        sigStartX = target.m_20185_();
        sigStartY = target.m_20186_();
        sigStartZ = target.m_20189_();
        sigStartTick = mob.f_19797_;
    }

    /**
     * Probes only when a grounded player is at least 1.5 above and the mob is not planted; any
     * other tick clears pathDeadEnds at once. While the condition holds, the probe runs on every
     * tenth call and the previous answer persists in between.
     */
    private void tickUnreachablePath(LivingEntity target, double above) {
        boolean elevatedOnGround = (target instanceof Player)
                && target.m_20096_()
                && above >= TRAP_UNREACHABLE_HEIGHT
                && !planted;

        if (!elevatedOnGround) {
            pathDeadEnds = false;
            return;
        }
        if (++pathCheckTimer < PATH_CHECK_INTERVAL) {
            return;
        }
        pathCheckTimer = 0;
        // Paths to the target's block position. No path, a path for which m_77392_ is true, or no
        // end node all count as dead ends.
        Path p = mob.m_21573_().m_26524_(
                target.m_146903_(), target.m_146904_(), target.m_146907_(), 0);
        if (p == null || p.m_77392_() || p.m_77395_() == null) {
            pathDeadEnds = true;
            return;
        }
        Node end = p.m_77395_();
        // Dead end when the end node lies 2 or more blocks below the target's block. A target at
        // block y 72 with the end node at y 69 gives 3.
        pathDeadEnds = (target.m_146904_() - end.f_77272_) >= PATH_DEAD_END_HEIGHT;
    }

    /**
     * A perch counts when the player stands on a block in either of two block tags, or on a wide
     * roof near villagers or iron golems.
     */
    private static boolean isRitualSpot(Player player) {
        return isOnTree(player) || isOnVillageRoof(player);
    }

    /**
     * Returns the block under the feet, or the feet block itself when the one below passes
     * m_60795_.
     */
    private static BlockState supportState(Level level,
                                           BlockPos feet) {
        BlockState below = level.m_8055_(feet.m_7495_());
        if (below.m_60795_()) {
            return level.m_8055_(feet);
        }
        return below;
    }

    private static boolean isOnTree(Player player) {
        BlockState under = supportState(player.m_9236_(), player.m_20183_());
        return under.m_204336_(BlockTags.f_13035_)
                || under.m_204336_(BlockTags.f_13106_);
    }

    /**
     * Roof material: three block tags plus a fixed list of seven blocks. isWideRoof uses the same
     * test to follow the roof outward.
     */
    private static boolean isRoofMaterial(BlockState s) {
        return s.m_204336_(BlockTags.f_13090_)
                || s.m_204336_(BlockTags.f_13096_)
                || s.m_204336_(BlockTags.f_13097_)
                || s.m_60713_(Blocks.f_50062_)
                || s.m_60713_(Blocks.f_50064_)
                || s.m_60713_(Blocks.f_50471_)
                || s.m_60713_(Blocks.f_50263_)
                || s.m_60713_(Blocks.f_50636_)
                || s.m_60713_(Blocks.f_50406_)
                || s.m_60713_(Blocks.f_50649_);
    }

    /**
     * Requires roof material underfoot, a roof that spreads in at least three directions, and at
     * least one living villager or iron golem within 40 blocks of the player's box.
     */
    private static boolean isOnVillageRoof(Player player) {
        BlockState under = supportState(player.m_9236_(), player.m_20183_());
        if (!isRoofMaterial(under)) {
            return false;
        }
        Level level = player.m_9236_();
        BlockPos feet = player.m_20183_();
        BlockPos roofBlock = level.m_8055_(feet.m_7495_()).m_60795_()
                ? feet : feet.m_7495_();
        if (!isWideRoof(level, roofBlock)) {
            return false;
        }
        AABB box = player.m_20191_().m_82400_(RITUAL_VILLAGE_SEARCH_RADIUS);
        return !level.m_6443_(Mob.class, box,
                m -> m.m_6084_()
                        && (m instanceof Villager || m instanceof IronGolem)).isEmpty();
    }

    /**
     * From the support block, walks up to 3 steps in each cardinal direction while roof material
     * continues; each step moves one block sideways and may go one block down or up. A direction
     * counts as wide after 2 steps, and 3 of the 4 must be wide, so standing at the end of a
     * narrow ridge fails.
     */
    private static boolean isWideRoof(Level level,
                                      BlockPos support) {
        int wideDirs = 0;
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            BlockPos cur = support;
            int steps = 0;
            for (int i = 0; i < 3; i++) {
                BlockPos next = null;

                // Follow the roof level, one step down or up.
                for (int dy : new int[]{0, -1, 1}) {
                    BlockPos b = cur.m_7918_(dir.m_122429_(), dy, dir.m_122431_());
                    if (isRoofMaterial(level.m_8055_(b))) {
                        next = b;
                        break;
                    }
                }
                if (next == null) {
                    break;
                }
                cur = next;
                steps++;
            }
            if (steps >= 2) {
                wideDirs++;
            }
        }
        return wideDirs >= 3;
    }

    /**
     * Refreshes a 120-tick grace when f_20916_ is positive and m_21188_ is the target player, or
     * when the mob is airborne with f_19789_ above 2.5. Returns true while grace remains, so
     * arming only bleeds during it.
     */
    private boolean knockedOffGrace(LivingEntity target) {
        if (target instanceof Player && mob.f_20916_ > 0 && mob.m_21188_() == target) {
            knockedOffTicks = KNOCKED_OFF_GRACE_TICKS;
        } else if (!mob.m_20096_() && mob.f_19789_ > 2.5f) {
            knockedOffTicks = KNOCKED_OFF_GRACE_TICKS;
        }

        if (knockedOffTicks > 0) {
            knockedOffTicks--;
        }
        return knockedOffTicks > 0;
    }

    /**
     * Enters the gaze phase for the given player and variant. It resets the per-trap flags and the
     * stall window, starts camping samples at the player's current spot, and stops navigation.
     */
    private void beginTrap(Player player, int variant) {
        trapPhase = TRAP_GAZE;
        trapVariant = variant;
        trapGazeTicks = 0;
        trapPlayer = player;
        prevPlayerY = player.m_20186_();
        lastRiseTick = mob.f_19797_;
        planted = false;
        directSteering = false;
        directSteerBlocked = false;
        gazeRepathTimer = 0;
        gazeJamEntered = false;
        gazeHoldFallback = false;
        gazeWalkCheckX = mob.m_20185_();
        gazeWalkCheckZ = mob.m_20189_();
        gazeWalkTimer = mob.f_19797_ + TRAP_GAZE_STALL_WINDOW;
        losRegainWalk = false;
        losRegainStage = 0;
        losRegainStraightToShow = false;
        waterBehindRetry = false;
        waterCamped = false;
        waterCampedTurtle = false;
        waterCampedBoatStand = false;
        waterEscapeState = WATER_ESCAPE_NONE;
        // The water variant walks the bank first unless brakeBeforeWater already saw water ahead
        // on this tick.
        waterBankWalk = !shoreWaterAhead;
        waterWalkTicks = 0;
        campStillWindows = 0;
        campCheckTimer = 0;
        campCheckX = player.m_20185_();
        campCheckZ = player.m_20189_();
        beatPitchCurrent = mob.m_146909_();
        mob.m_21573_().m_26573_();

    }

    /**
     * Runs one tick of the trap state machine. Phases other than the approach and walk-out keep
     * navigation stopped; the water gaze returns early after doing its own braking.
     */
    private void tickTrap(LivingEntity target) {

        // Easing velocities are zeroed whenever the phase changes, so each beat starts from rest
        // instead of carrying the previous spin.
        if (beatPhase != trapPhase) {
            beatPhase = trapPhase;
            beatYawVel = 0.0f;
            beatPitchVel = 0.0f;
        }

        // The talking nod and the water-move cooldown count down on every trap tick, whatever the
        // phase.
        tickTalkAnim();
        if (waterYankCooldown > 0) {
            waterYankCooldown--;
        }

        if (trapPhase == TRAP_GAZE) {
            mob.m_21573_().m_26573_();
            if (trapVariant == TRAP_VARIANT_WATER) {

                if (target != null) {
                    float liftVert = pitchTowards(target.m_20185_(),
                            target.m_20188_(), target.m_20189_());
                    faceBeat(target.m_20185_(), target.m_20189_(), liftVert);
                }

                // Bank walk: paths toward the player at 1.445 every 10 ticks or when the path
                // ends; if pathing fails, nudges straight at them at 0.08 per tick. It ends once
                // water is ahead, after 240 ticks, or with no target, and the gaze count starts
                // only then.
                if (waterBankWalk) {
                    if (!shoreWaterAhead && target != null) {
                        if (++waterWalkTicks < WATER_WALK_MAX_TICKS) {
                            if (--gazeRepathTimer <= 0 || mob.m_21573_().m_26571_()) {
                                gazeRepathTimer = WATER_WALK_REPATH;
                                boolean ok = mob.m_21573_().m_5624_(target,
                                        WATER_BANK_WALK_FACTOR * 1.7);
                                if (!ok) {
                                    double sdx = target.m_20185_() - mob.m_20185_();
                                    double sdz = target.m_20189_() - mob.m_20189_();
                                    double slen = Math.sqrt(sdx * sdx + sdz * sdz);
                                    if (slen > 0.5) {
                                        mob.m_20334_((sdx / slen) * 0.08,
                                                mob.m_20184_().f_82480_,
                                                (sdz / slen) * 0.08);
                                    }
                                }
                            }
                            brakeBeforeWater(target);
                            tickShoreCrouch(target);
                            return;
                        }

                        waterBankWalk = false;
                    } else {
                        waterBankWalk = false;
                    }
                }
                // Water gaze ends in the shake once 60 ticks have passed and the player is looking
                // back, or after 160 ticks regardless.
                trapGazeTicks++;
                tickWaterCamping(target);

                boolean heldForAWhileRiver = trapGazeTicks >= WATER_GAZE_MIN_TICKS;
                boolean playerLooking = target != null && isPlayerLookingAtMe(target);
                if ((heldForAWhileRiver && playerLooking)
                        || trapGazeTicks >= WATER_GAZE_MAX_TICKS) {
                    beginShake(target);
                }
                brakeBeforeWater(target);
                tickShoreCrouch(target);
                return;
            }

            // Pillar gaze. The walk-out takes over when the player is at least 2 above a mob under
            // cover, and stays in charge until it finishes.
            boolean steveCanSee = target != null && mob.m_142582_(target);
            boolean outdoors = mob.m_9236_().m_45527_(
                    BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_()));
            LivingEntity ref = target != null ? target : trapPlayer;
            boolean playerAbove = ref != null
                    && (ref.m_20186_() - mob.m_20186_()) >= WALK_OUT_MIN_PLAYER_HEIGHT;
            if (losRegainWalk || (playerAbove && !outdoors)) {
                tickWalkOut(target, steveCanSee, outdoors);
                return;
            }
            double horizDist = 0;
            float liftVert = 0.0f;
            if (target != null) {
                double dx = target.m_20185_() - mob.m_20185_();
                double dz = target.m_20189_() - mob.m_20189_();
                horizDist = Math.sqrt(dx * dx + dz * dz);
                trackBuilding(target);
                liftVert = pitchTowards(target.m_20185_(), target.m_20188_(), target.m_20189_());
                faceBeat(target.m_20185_(), target.m_20189_(), liftVert);
            }
            trapGazeTicks++;

            // Inside the 2.75 standoff: the count restarts once, then after 50 ticks the mob
            // either backs up (if within 1.6) or gazes up.
            if (horizDist <= TRAP_GAZE_STANDOFF) {

                if (!gazeJamEntered) {
                    gazeJamEntered = true;
                    trapGazeTicks = 0;
                }
                if (trapGazeTicks >= TRAP_JAM_LOOKUP_TICKS) {
                    decideBackUpOrGazeUp(target);
                }
            } else if (gazeHoldFallback) {
                // After a stalled approach: face forward once 50 ticks have passed and the player
                // has stopped rising or looks back, or unconditionally at 240.
                boolean settled = target != null
                        && mob.f_19797_ - lastRiseTick >= TRAP_SETTLED_TICKS
                        && target.m_20186_() - mob.m_20186_() >= TRAP_MIN_ELEVATION;
                boolean lookingBack = target != null && isPlayerLookingAtMe(target);
                if ((settled || lookingBack)
                        && trapGazeTicks >= TRAP_GAZE_MIN_TICKS) {
                    beginFaceForward();
                } else if (trapGazeTicks >= TRAP_GAZE_MAX_TICKS) {
                    beginFaceForward();
                }
            } else {

                // Approaches the standoff point at 0.68: by path when farther than 4.5, by direct
                // move control between 3.15 and 4.5, and standing still when closer. The point
                // lies 2.75 short of the player, so a player 6 blocks away gives a point 3.25
                // blocks ahead.
                double seekSpeed = 0.68;
                if (target != null && horizDist > 4.5) {

                    double sdx = target.m_20185_() - mob.m_20185_();
                    double sdz = target.m_20189_() - mob.m_20189_();
                    double slen = Math.sqrt(sdx * sdx + sdz * sdz);
                    double stx = target.m_20185_() - (sdx / slen) * TRAP_GAZE_STANDOFF;
                    double stz = target.m_20189_() - (sdz / slen) * TRAP_GAZE_STANDOFF;
                    if (--gazeRepathTimer <= 0 || mob.m_21573_().m_26571_()) {
                        gazeRepathTimer = TRAP_GAZE_REPATH;
                        mob.m_21573_().m_26519_(stx, target.m_20186_(), stz, seekSpeed);
                    }
                } else if (target != null && horizDist > 3.15) {

                    double sdx = target.m_20185_() - mob.m_20185_();
                    double sdz = target.m_20189_() - mob.m_20189_();
                    double slen = Math.sqrt(sdx * sdx + sdz * sdz);
                    double stx = target.m_20185_() - (sdx / slen) * TRAP_GAZE_STANDOFF;
                    double stz = target.m_20189_() - (sdz / slen) * TRAP_GAZE_STANDOFF;
                    mob.m_21566_().m_6849_(stx, mob.m_20186_(), stz, seekSpeed);
                } else {

                    mob.m_21573_().m_26573_();
                }

                // If the approach stalls, hold position and gaze from here.
                if (mob.f_19797_ >= gazeWalkTimer) {
                    // Every 20 ticks, less than 0.3 blocks of movement since the last check means
                    // the approach stalled.
                    gazeWalkTimer = mob.f_19797_ + TRAP_GAZE_STALL_WINDOW;
                    double movedSq = mob.m_20275_(gazeWalkCheckX, mob.m_20186_(), gazeWalkCheckZ);
                    gazeWalkCheckX = mob.m_20185_();
                    gazeWalkCheckZ = mob.m_20189_();
                    if (movedSq < TRAP_GAZE_STALL_MOVE_SQR) {
                        gazeHoldFallback = true;
                        mob.m_21573_().m_26573_();
                    }
                }
            }

        } else if (trapPhase == TRAP_BACK_UP) {

            // Back-up: faces the player and pushes straight away from their column, but only while
            // grounded.
            mob.m_21573_().m_26573_();
            double planeX = (target != null) ? target.m_20185_() : lastSeenX;
            double planeZ = (target != null) ? target.m_20189_() : lastSeenZ;
            if (target != null) {
                faceBeat(target.m_20185_(), target.m_20189_(),
                        pitchTowards(target.m_20185_(), target.m_20188_(), target.m_20189_()));
            } else {
                faceBeat(planeX, planeZ, TRAP_LEVEL_PITCH);
            }

            double movedDx = mob.m_20185_() - backUpStartX;
            double movedDz = mob.m_20189_() - backUpStartZ;
            double movedSq = movedDx * movedDx + movedDz * movedDz;

            double dx = mob.m_20185_() - planeX;
            double dz = mob.m_20189_() - planeZ;
            double len = Math.sqrt(dx * dx + dz * dz);
            // Within 0.1 of the player's column there is no direction, so no push is applied that
            // tick.
            if (len > 0.1) {
                dx /= len;
                dz /= len;
                if (mob.m_20096_()) {
                    backUpTicksDone++;
                    // The push ramps in over 10 grounded ticks and eases out as the 2.5 goal
                    // nears, never below a quarter of full speed. On tick 5 with 2.0 left: 0.06 ×
                    // 0.5 × 1.0 = 0.03. With 0.1 left: 0.06 × 1 × 0.25 = 0.015.
                    double rampIn = Math.min(1.0, backUpTicksDone / 10.0);
                    double remaining = TRAP_BACK_UP_DISTANCE - Math.sqrt(movedSq);
                    double easeOut = Mth.m_14008_(remaining, 0.25, 1.0);
                    double push = TRAP_BACK_UP_SPEED * rampIn * easeOut;
                    mob.m_20334_(dx * push, mob.m_20184_().f_82480_, dz * push);
                }
            }

            // Leaves after 2.5 blocks of travel or 70 ticks, zeroing horizontal motion so the mob
            // stops dead before gazing up.
            boolean backedFarEnough = movedSq >= TRAP_BACK_UP_DISTANCE * TRAP_BACK_UP_DISTANCE;
            if (backedFarEnough || --backUpTimer <= 0) {
                mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
                trapPhase = TRAP_GAZE_UP;
                trapGazeTicks = 0;
            }

        } else if (trapPhase == TRAP_GAZE_UP) {

            mob.m_21573_().m_26573_();
            LivingEntity gUpAnchor = (target != null) ? target : trapPlayer;
            if (gUpAnchor != null) {
                float liftVert = pitchTowards(gUpAnchor.m_20185_(),
                        gUpAnchor.m_20188_(), gUpAnchor.m_20189_());
                faceBeat(gUpAnchor.m_20185_(), gUpAnchor.m_20189_(), liftVert);
            }
            if (target != null) {
                trackBuilding(target);

            }
            trapGazeTicks++;

            // Same settled-or-watching rule as the stalled gaze, with 60 and 120 tick bounds.
            boolean settled = target != null
                    && mob.f_19797_ - lastRiseTick >= TRAP_SETTLED_TICKS
                    && target.m_20186_() - mob.m_20186_() >= TRAP_MIN_ELEVATION;
            boolean lookingBack = target != null && isPlayerLookingAtMe(target);
            boolean gazedLongEnough = trapGazeTicks >= TRAP_GAZE_UP_MIN_TICKS;
            if ((gazedLongEnough && (settled || lookingBack))
                    || trapGazeTicks >= TRAP_GAZE_UP_MAX_TICKS) {
                beginFaceForward();
            }

        } else if (trapPhase == TRAP_FACE_FORWARD) {

            // Face forward: turns toward the player at level pitch for 25 ticks, then shakes. With
            // neither a target nor a trap player, it keeps the current head yaw.
            mob.m_21573_().m_26573_();
            LivingEntity spotAnchor = (target != null) ? target : trapPlayer;
            if (spotAnchor != null) {
                faceBeat(spotAnchor.m_20185_(), spotAnchor.m_20189_(), TRAP_LEVEL_PITCH);
            } else {
                lookScripted(mob.f_20885_, easeBeatPitch(TRAP_LEVEL_PITCH));
            }
            if (--trapTimer <= 0) {
                beginShake(target);
            }

        } else if (trapPhase == TRAP_SHAKE) {

            mob.m_21573_().m_26573_();
            // Progress runs from 0 to 1 as trapTimer falls from 40 to 0, and the yaw follows
            // sin(progress × 4π). At timer 35, progress 0.125 gives sin(π/2), the full +22°; at
            // timer 30, progress 0.25 gives sin(π) = 0.
            float progress = 1.0f - (trapTimer / (float) TRAP_SHAKE_TICKS);
            float dodge = TRAP_SHAKE_AMPLITUDE
                    * (float) Math.sin(progress * 2.0f * TRAP_SHAKE_CYCLES * Math.PI);
            float shakeYaw = shakeCenterYaw + dodge;
            mob.m_146922_(shakeYaw);
            mob.f_20883_ = shakeYaw;
            mob.f_20885_ = shakeYaw;
            lookScripted(shakeYaw, TRAP_LEVEL_PITCH + talkingPitchOffset());
            if (--trapTimer <= 0) {
                beginTurn(target);
            }

        } else if (trapPhase == TRAP_TURN) {

            mob.m_21573_().m_26573_();
            // Turn away: eases toward turnTargetYaw with the pitch easing to 8 until settled, then
            // picks the aim spot in that direction.
            turnCurrentYaw = easeBeatYaw(turnCurrentYaw, turnTargetYaw);
            mob.m_146922_(turnCurrentYaw);
            mob.f_20883_ = turnCurrentYaw;
            mob.f_20885_ = turnCurrentYaw;
            lookScripted(turnCurrentYaw, easeBeatPitch(8.0f));
            if (beatSettled(turnCurrentYaw, turnTargetYaw)) {
                if (trapVariant == TRAP_VARIANT_WATER) {
                    // A water turn that finds no land ahead looks behind once. The second outcome
                    // proceeds either way, with trapAim set by the ring search if it found
                    // anything.
                    boolean foundSpot = pickWaterTrapSpot(turnCurrentYaw);
                    if (!foundSpot && !waterBehindRetry) {
                        // Nothing ahead: turn around once and look behind.
                        waterBehindRetry = true;
                        turnTargetYaw = turnCurrentYaw + 180.0f;
                    } else {
                        waterBehindRetry = false;
                        trapPhase = TRAP_LOOK;
                        trapTimer = TRAP_TURN_HOLD_TICKS;
                    }
                } else {
                    // The pillar variant proceeds after one pick whether or not a spot was found;
                    // teleportPlayerToAim checks the aim again.
                    pickTrapSpot(turnCurrentYaw);
                    trapPhase = TRAP_LOOK;
                    trapTimer = TRAP_TURN_HOLD_TICKS;
                }
            }

        } else if (trapPhase == TRAP_LOOK) {

            mob.m_21573_().m_26573_();
            float aimPitch = pitchTowards(trapAimX, trapAimY, trapAimZ);
            faceBeat(trapAimX, trapAimZ, aimPitch);
            // Stares at the aim spot, swings the main hand when the hold ends, then waits 6 ticks
            // before moving the player.
            if (--trapTimer <= 0) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
                trapPhase = TRAP_SWING;
                trapTimer = TRAP_TELEPORT_DELAY;
            }

        } else if (trapPhase == TRAP_SWING) {

            mob.m_21573_().m_26573_();
            float aimPitch = pitchTowards(trapAimX, trapAimY, trapAimZ);
            faceBeat(trapAimX, trapAimZ, aimPitch);
            // A successful move starts the frozen aftermath. A refused move (dead player, water
            // cooldown, no land found) ends the performance and the chase resumes.
            if (--trapTimer <= 0) {
                if (teleportPlayerToAim()) {
                    beginAftermath();
                } else {
                    endPerformance(target);
                }
            }

        } else if (trapPhase == TRAP_FROZEN_PROMPT) {

            mob.m_21573_().m_26573_();
            // The freeze phases end early if the trap player is missing or dead, or is in water
            // while not riding.
            if (!freezeMayContinue(trapPlayer)) {
                endPerformance(target);
                return;
            }
            enforceFreeze(trapPlayer);

            LivingEntity frzAnchor = (target != null) ? target : trapPlayer;
            if (frzAnchor != null) {
                if (talkAnimTicks > 0) {
                    faceTalkingAt(frzAnchor);
                } else {
                    TorveRixFacing.faceTarget(mob, frzAnchor);
                }
            }
            // Says one of two prompts, chosen at random, the first time the player faces away.
            // Looking back, or 400 ticks, leads to the nice-try.
            if (!frozenPrompted && playerFacingAway(trapPlayer)) {
                sayLine(trapPlayer, mob.m_217043_().m_188499_() ? "turn around" : "look behind you");
                frozenPrompted = true;
            }
            if (isPlayerLookingAtMe(trapPlayer)) {
                beginNiceTry(target);
                return;
            }
            if (--trapTimer <= 0) {
                beginNiceTry(target);
            }

        } else if (trapPhase == TRAP_NICE_TRY) {
            mob.m_21573_().m_26573_();
            if (!freezeMayContinue(trapPlayer)) {
                endPerformance(target);
                return;
            }
            enforceFreeze(trapPlayer);
            LivingEntity niceAnchor = (target != null) ? target : trapPlayer;
            if (niceAnchor != null) {
                if (talkAnimTicks > 0) {
                    faceTalkingAt(niceAnchor);
                } else {
                    TorveRixFacing.faceTarget(mob, niceAnchor);
                }
            }

            // Same shake curve as TRAP_SHAKE, centred on the player and with pitch easing to -8,
            // while the player stays frozen. The run phase follows for 80 ticks.
            float progress = 1.0f - (trapTimer / (float) TRAP_SHAKE_TICKS);
            float dodge = TRAP_SHAKE_AMPLITUDE
                    * (float) Math.sin(progress * 2.0f * TRAP_SHAKE_CYCLES * Math.PI);
            float shakeYaw = shakeCenterYaw + dodge;
            mob.m_146922_(shakeYaw);
            mob.f_20883_ = shakeYaw;
            mob.f_20885_ = shakeYaw;
            lookScripted(shakeYaw, easeBeatPitch(-8.0f));
            if (--trapTimer <= 0) {
                trapPhase = TRAP_RUN;
                trapTimer = TRAP_RUN_DELAY_TICKS;
            }

        } else if (trapPhase == TRAP_RUN) {
            mob.m_21573_().m_26573_();
            if (!freezeMayContinue(trapPlayer)) {
                endPerformance(target);
                return;
            }
            enforceFreeze(trapPlayer);
            LivingEntity runAnchor = (target != null) ? target : trapPlayer;
            if (runAnchor != null) {
                if (talkAnimTicks > 0) {
                    faceTalkingAt(runAnchor);
                } else {
                    TorveRixFacing.faceTarget(mob, runAnchor);
                }
            }
            // The final line is said only when this phase times out; the performance then ends and
            // the chase resumes.
            if (--trapTimer <= 0) {
                sayLine(trapPlayer, "run");
                endPerformance(target);
            }
        }
        // Every phase that does not return early still brakes at water edges and updates the
        // crouch.
        brakeBeforeWater(target);
        tickShoreCrouch(target);
    }

    /**
     * Starts the frozen aftermath. It records the player's position as the freeze anchor and
     * grants the water_trap or pillar_trap advancement. With a dead or missing player the anchor
     * keeps its old values, and the next tick's freezeMayContinue ends the performance.
     */
    private void beginAftermath() {
        trapPhase = TRAP_FROZEN_PROMPT;
        trapTimer = TRAP_PROMPT_TIMEOUT;
        frozenPrompted = false;
        if (trapPlayer != null && trapPlayer.m_6084_()) {
            frozenX = trapPlayer.m_20185_();
            frozenY = trapPlayer.m_20186_();
            frozenZ = trapPlayer.m_20189_();
            grant(trapPlayer,
                    trapVariant == TRAP_VARIANT_WATER ? "water_trap" : "pillar_trap");
        }
    }

    /**
     * A player with a vehicle may stay frozen even in water; an unmounted player in water ends the
     * freeze.
     */
    private boolean freezeMayContinue(Player p) {
        if (p == null || !p.m_6084_()) {
            return false;
        }
        return p.m_20202_() != null || !p.m_20069_();
    }

    /**
     * Zeroes the player's horizontal motion every tick. Pulls them back to the anchor when they
     * drift more than 0.1 blocks horizontally (0.01 squared) or rise more than 0.3; falling is not
     * corrected.
     */
    private void enforceFreeze(Player p) {
        if (p == null || !p.m_6084_()) {
            return;
        }
        p.m_20334_(0.0, p.m_20184_().f_82480_, 0.0);
        double ddx = p.m_20185_() - frozenX;
        double ddz = p.m_20189_() - frozenZ;
        double ddy = p.m_20186_() - frozenY;
        if (ddx * ddx + ddz * ddz > 0.01 || ddy > 0.3) {
            p.m_6021_(frozenX, frozenY, frozenZ);
        }
    }

    /**
     * True when the angle between the player's look and the line to the mob's eyes exceeds 90
     * degrees (negative cosine). Closer than 0.5 blocks counts as not facing away.
     */
    private boolean playerFacingAway(LivingEntity target) {
        Vec3 eye = target.m_146892_();
        Vec3 steveEye = mob.m_146892_();
        Vec3 toSteve = new Vec3(steveEye.f_82479_ - eye.f_82479_,
                steveEye.f_82480_ - eye.f_82480_, steveEye.f_82481_ - eye.f_82481_);
        double len = toSteve.m_82553_();
        if (len < 0.5) {
            return false;
        }
        Vec3 look = target.m_20154_();
        double cos = (look.f_82479_ * toSteve.f_82479_ + look.f_82480_ * toSteve.f_82480_
                + look.f_82481_ * toSteve.f_82481_) / (look.m_82553_() * len);
        return cos < 0.0;
    }

    /**
     * Starts the nice-try shake toward the player and says at most one line. Turtle or boat-stand
     * camping comes first; any other camping says nothing. Otherwise the recorded escape kind
     * picks the line, and with no escape a line comes from TorveRixDialogue.
     */
    private void beginNiceTry(LivingEntity target) {
        trapPhase = TRAP_NICE_TRY;
        trapTimer = TRAP_SHAKE_TICKS;
        shakeCenterYaw = (target != null)
                ? TorveRixFacing.yawTowards(mob, target.m_20185_(), target.m_20189_()) : mob.f_20883_;
        if (trapPlayer != null && trapPlayer.m_6084_()) {
            if (waterCamped && waterCampedTurtle) {
                sayLine(trapPlayer, LINE_TURTLE);
                grant(trapPlayer, ADV_TURTLE);
            } else if (waterCamped && waterCampedBoatStand) {
                sayLine(trapPlayer, LINE_BOAT_STAND);
                grant(trapPlayer, ADV_BOAT_STAND);
            } else if (!waterCamped) {
                if (waterEscapeState == WATER_ESCAPE_BOAT) {
                    sayLine(trapPlayer, LINE_BOAT);
                    grant(trapPlayer, ADV_BOAT);
                } else if (waterEscapeState == WATER_ESCAPE_DIVING) {
                    sayLine(trapPlayer, LINE_DIVING);
                    grant(trapPlayer, ADV_DIVING);
                } else if (waterEscapeState == WATER_ESCAPE_SWIMMING) {
                    sayLine(trapPlayer, LINE_SWIMMING);
                    grant(trapPlayer, ADV_SWIMMING);
                } else {
                    sayLine(trapPlayer,
                            TorveRixDialogue.pickAftermathLine(
                                    trapPlayer, trapVariant == TRAP_VARIANT_WATER));
                }
            }
        }
    }

    /**
     * True while a trap runs, the bank walk is active, or any arm counter is non-zero.
     */
    public boolean isRitualEngaged() {
        return trapPhase != TRAP_NONE
                || waterBankWalk
                || trapArmTicks > 0
                || genericArmTicks > 0
                || waterArmTicks > 0;
    }

    /**
     * Returns to chasing. It clears the phase, arm counters, dead-end and suspicion flags, water
     * and walk-out state, and the pitch easing. It restarts the build window so earlier rises
     * cannot immediately re-arm the trap. trapPlayer is left set.
     */
    private void endPerformance(LivingEntity target) {
        trapPhase = TRAP_NONE;

        trapArmTicks = 0;
        genericArmTicks = 0;
        waterArmTicks = 0;
        pathDeadEnds = false;
        buildSuspected = false;

        losRegainWalk = false;
        waterBehindRetry = false;
        waterCamped = false;
        waterCampedTurtle = false;
        waterCampedBoatStand = false;
        waterEscapeState = WATER_ESCAPE_NONE;
        waterBankWalk = false;
        waterWalkTicks = 0;
        campStillWindows = 0;
        campCheckTimer = 0;
        talkAnimTicks = 0;
        beatPitchCurrent = 0.0f;

        if (target != null) {
            resetSigWindow(target);
        }
    }

    /**
     * Centres the shake on the yaw toward the target. A water trap with a camping player also says
     * the camping line and grants its advancement here.
     */
    private void beginShake(LivingEntity target) {
        trapPhase = TRAP_SHAKE;

        losRegainWalk = false;

        shakeCenterYaw = (target != null)
                ? TorveRixFacing.yawTowards(mob, target.m_20185_(), target.m_20189_()) : mob.f_20883_;
        trapTimer = TRAP_SHAKE_TICKS;
        if (trapVariant == TRAP_VARIANT_WATER && waterCamped && trapPlayer != null
                && trapPlayer.m_6084_()) {
            sayLine(trapPlayer, LINE_CAMPING);
            grant(trapPlayer, ADV_CAMPING);
        }
    }

    private void beginFaceForward() {
        trapPhase = TRAP_FACE_FORWARD;
        trapTimer = TRAP_FACE_FORWARD_TICKS;
    }

    /**
     * Within 1.6 blocks horizontally of the player, backs up first; otherwise goes straight to
     * gazing up.
     */
    private void decideBackUpOrGazeUp(LivingEntity target) {
        double ax = (target != null) ? target.m_20185_() : lastSeenX;
        double az = (target != null) ? target.m_20189_() : lastSeenZ;
        double ddx = ax - mob.m_20185_();
        double ddz = az - mob.m_20189_();
        if (ddx * ddx + ddz * ddz <= TRAP_BACK_UP_MAX_START * TRAP_BACK_UP_MAX_START) {

            trapPhase = TRAP_BACK_UP;
            backUpStartX = mob.m_20185_();
            backUpStartZ = mob.m_20189_();
            backUpTimer = TRAP_BACK_UP_TIMEOUT;
            backUpTicksDone = 0;
        } else {
            trapPhase = TRAP_GAZE_UP;
            trapGazeTicks = 0;
        }
    }

    /**
     * Eases toward the point's yaw and the given pitch, and writes the yaw to the rotation and
     * both yaw fields so body and head turn together.
     */
    private void faceBeat(double wx, double wz, float wantPitch) {
        float yaw = easeBeatYaw(mob.f_20885_, TorveRixFacing.yawTowards(mob, wx, wz));
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
        lookScripted(yaw, easeBeatPitch(wantPitch));
    }

    /**
     * Damped spring on the normalized error. From rest with 90° of error: vel = (0 + 90 × 0.07) ×
     * 0.5 = 3.15°/tick. The ±7 clamp caps large turns.
     */
    private float easeBeatYaw(float current, float want) {
        float err = TorveRixFacing.normalizeAngleDeg(want - current);
        beatYawVel = (beatYawVel + err * BEAT_YAW_PULL) * BEAT_YAW_DAMP;
        beatYawVel = Mth.m_14036_(beatYawVel, -BEAT_YAW_MAX_SPEED, BEAT_YAW_MAX_SPEED);
        return current + beatYawVel;
    }

    /**
     * Same spring for pitch, keeping its own state in beatPitchCurrent instead of reading the mob.
     * 20° of error from rest gives 20 × 0.05 × 0.5 = 0.5°.
     */
    private float easeBeatPitch(float want) {
        float err = want - beatPitchCurrent;
        beatPitchVel = (beatPitchVel + err * BEAT_PITCH_PULL) * BEAT_PITCH_DAMP;
        beatPitchVel = Mth.m_14036_(beatPitchVel, -BEAT_PITCH_MAX_SPEED, BEAT_PITCH_MAX_SPEED);
        beatPitchCurrent += beatPitchVel;
        return beatPitchCurrent;
    }

    /**
     * Points the look control at a spot 4 blocks out along the given yaw and pitch. Pitch is
     * clamped to ±89.5 so the horizontal part never vanishes, and a positive pitch lowers the
     * point.
     */
    private void lookScripted(float yawDeg, float pitchDeg) {
        float p = Mth.m_14036_(pitchDeg, -89.5f, 89.5f);
        double yawRad = Math.toRadians(yawDeg);
        double pitchRad = Math.toRadians(p);
        double horiz = Math.cos(pitchRad) * 4.0;
        mob.m_21563_().m_24950_(
                mob.m_20185_() - Math.sin(yawRad) * horiz,
                mob.m_20188_() - Math.sin(pitchRad) * 4.0,
                mob.m_20189_() + Math.cos(yawRad) * horiz,
                90.0f, 90.0f);
    }

    /**
     * Pitch in degrees toward a point, positive downward. A point 3 above the eyes and 3 away
     * horizontally gives -45.
     */
    private float pitchTowards(double wx, double wy, double wz) {
        double ddx = wx - mob.m_20185_();
        double ddz = wz - mob.m_20189_();
        double ddy = wy - mob.m_20188_();
        return (float) -(Math.atan2(ddy, Math.sqrt(ddx * ddx + ddz * ddz)) * 180.0 / Math.PI);
    }

    /**
     * A turn counts as done only when both the error and the spin are small, so a fast swing
     * through the target yaw does not count.
     */
    private boolean beatSettled(float currentYaw, float wantYaw) {
        float err = Math.abs(TorveRixFacing.normalizeAngleDeg(wantYaw - currentYaw));
        return err < BEAT_SETTLE_DIFF && Math.abs(beatYawVel) < BEAT_SETTLE_SPEED;
    }

    /**
     * Walk-out: turns away, then walks toward open sky or away from the player until the player
     * has been in sight or the mob outdoors for 45 ticks, then turns back. Stalls redirect the
     * walk up to 3 times; the next stall or the 160-tick timeout gives up and ends in the shake.
     */
    private void tickWalkOut(LivingEntity target, boolean steveCanSee, boolean outdoors) {
        LivingEntity ref = target != null ? target : trapPlayer;

        // Set up once on the first walk-out tick. The default direction (+x) is used only when
        // there is neither an open spot nor a usable player bearing.
        if (!losRegainWalk) {
            losRegainWalk = true;
            losRegainStage = WALK_TURN_AROUND;
            losRegainTurns = 0;
            losRegainStraightToShow = false;
            trapGazeTicks = 0;
            walkOutTicksDone = 0;
            walkOutClearTicks = 0;
            walkOutJumpCooldown = 0;
            losRegainYaw = mob.f_20883_;
            losRegainDirX = 1.0;
            losRegainDirZ = 0.0;
            losRegainFailUsed = false;

            // Prefer walking towards open sky, else straight away from the player.
            double[] open = findOpenSkySpot();
            if (open != null) {
                losRegainDirX = open[0];
                losRegainDirZ = open[1];
            } else if (ref != null) {
                double awayX = mob.m_20185_() - ref.m_20185_();
                double awayZ = mob.m_20189_() - ref.m_20189_();
                double awayLen = Math.sqrt(awayX * awayX + awayZ * awayZ);
                if (awayLen > 0.1) {
                    losRegainDirX = awayX / awayLen;
                    losRegainDirZ = awayZ / awayLen;
                }
            }
            losRegainScanX = mob.m_20185_() + losRegainDirX * 1.5;
            losRegainScanZ = mob.m_20189_() + losRegainDirZ * 1.5;
            losRegainTargetYaw = TorveRixFacing.yawTowards(mob,
                    mob.m_20185_() + losRegainDirX, mob.m_20189_() + losRegainDirZ);
        }
        trapGazeTicks++;

        if (losRegainStage == WALK_TURN_AROUND) {
            if (tickWalkTurn()) {
                losRegainStage = WALK_WALKING;
                losRegainCheckX = mob.m_20185_();
                losRegainCheckZ = mob.m_20189_();
                losRegainCheckTimer = 0;
                walkOutTicksDone = 0;
            }
        } else if (losRegainStage == WALK_WALKING) {

            // Clear ticks must be consecutive; one tick without sight and under cover restarts the
            // count.
            if (steveCanSee || outdoors) {
                walkOutClearTicks++;
                if (walkOutClearTicks >= WALK_OUT_CLEAR_TICKS) {
                    startTurnBack(ref);
                    return;
                }
            } else {
                walkOutClearTicks = 0;
            }

            // Once the player is no longer 2 above, or is gone, turning back ends the walk with a
            // gaze-up.
            boolean stillAbove = ref == null
                    || (ref.m_20186_() - mob.m_20186_()) >= WALK_OUT_MIN_PLAYER_HEIGHT;
            if (!stillAbove) {
                startTurnBack(ref);
                return;
            }

            applyWalkFacing();
            if (mob.m_20096_()) {
                walkOutTicksDone++;
                // Speed ramps to 0.08 over 8 grounded ticks. When the step ahead can be climbed,
                // an upward 0.42 is set, with a 10-tick cooldown.
                double rampIn = Math.min(1.0, walkOutTicksDone / 8.0);
                mob.m_20334_(losRegainDirX * (TRAP_LOS_REGAIN_SPEED * rampIn),
                        mob.m_20184_().f_82480_, losRegainDirZ * (TRAP_LOS_REGAIN_SPEED * rampIn));
                if (walkOutJumpCooldown > 0) {
                    walkOutJumpCooldown--;
                } else if (jumpableAhead()) {
                    mob.m_20334_(losRegainDirX * (TRAP_LOS_REGAIN_SPEED * rampIn),
                            0.42, losRegainDirZ * (TRAP_LOS_REGAIN_SPEED * rampIn));
                    walkOutJumpCooldown = 10;
                }
            }

            // Every 10 ticks, progress under 0.15 blocks counts as a stall. The current goal spot
            // is then excluded, and a new open spot or a 90 degree turn is chosen, followed by a
            // fresh turn stage.
            if (++losRegainCheckTimer >= TRAP_LOS_REGAIN_CHECK) {
                losRegainCheckTimer = 0;
                double movedSq = mob.m_20275_(losRegainCheckX, mob.m_20186_(), losRegainCheckZ);
                losRegainCheckX = mob.m_20185_();
                losRegainCheckZ = mob.m_20189_();
                if (movedSq < TRAP_LOS_REGAIN_STALL_SQR) {

                    if (losRegainTurns >= TRAP_LOS_REGAIN_MAX_TURNS) {
                        losRegainStraightToShow = true;
                        startTurnBack(ref);
                        return;
                    }
                    losRegainTurns++;
                    losRegainFailUsed = true;
                    losRegainFailX = losRegainScanX;
                    losRegainFailZ = losRegainScanZ;
                    double[] open = findOpenSkySpot();
                    if (open != null) {
                        losRegainDirX = open[0];
                        losRegainDirZ = open[1];
                    } else {
                        losRegainFailUsed = false;

                        // No open spot left: turn 90 degrees.
                        double sdx = -losRegainDirZ, sdz = losRegainDirX;
                        losRegainDirX = sdx;
                        losRegainDirZ = sdz;
                    }
                    losRegainTargetYaw = TorveRixFacing.yawTowards(mob,
                            mob.m_20185_() + losRegainDirX, mob.m_20189_() + losRegainDirZ);
                    losRegainStage = WALK_TURN_AROUND;
                }
            }
        } else {

            // Turned back: stops, then shakes if the walk gave up, or gazes up at the player.
            if (tickWalkTurn()) {
                mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
                losRegainWalk = false;
                losRegainStage = 0;
                if (losRegainStraightToShow) {

                    beginShake(target);
                } else {
                    trapPhase = TRAP_GAZE_UP;
                    trapGazeTicks = 0;
                }
                return;
            }
        }

        // The overall timeout counts from the walk's start. The turn-back stage is exempt so it
        // can finish.
        if (losRegainWalk && losRegainStage != WALK_TURN_BACK
                && trapGazeTicks >= TRAP_LOS_REGAIN_TIMEOUT) {
            losRegainStraightToShow = true;
            startTurnBack(ref);
        }
    }

    /**
     * Turns back toward the player, or holds the current walk yaw when there is no player.
     */
    private void startTurnBack(LivingEntity ref) {
        losRegainStage = WALK_TURN_BACK;
        losRegainTargetYaw = (ref != null)
                ? TorveRixFacing.yawTowards(mob, ref.m_20185_(), ref.m_20189_())
                : losRegainYaw;
    }

    /**
     * Eases the walk yaw, applies it to the rotation and both yaw fields, eases the pitch level,
     * and reports whether the turn has settled.
     */
    private boolean tickWalkTurn() {
        losRegainYaw = easeBeatYaw(losRegainYaw, losRegainTargetYaw);
        mob.m_146922_(losRegainYaw);
        mob.f_20883_ = losRegainYaw;
        mob.f_20885_ = losRegainYaw;
        easeBeatPitch(TRAP_LEVEL_PITCH);
        return beatSettled(losRegainYaw, losRegainTargetYaw);
    }

    /**
     * Holds the walk yaw fixed while walking, so facing matches the push direction.
     */
    private void applyWalkFacing() {
        mob.m_146922_(losRegainYaw);
        mob.f_20883_ = losRegainYaw;
        mob.f_20885_ = losRegainYaw;

        easeBeatPitch(TRAP_LEVEL_PITCH);
    }

    /**
     * A jump is worth it when a collider sits 0.7 blocks ahead at knee height, the two blocks
     * above it are free, and the block over the mob's head is free.
     */
    private boolean jumpableAhead() {
        Level level = mob.m_9236_();

        double px = mob.m_20185_() + losRegainDirX * 0.7;
        double pz = mob.m_20189_() + losRegainDirZ * 0.7;
        BlockPos knee = BlockPos.m_274561_(px, mob.m_20186_() + 0.2, pz);
        if (level.m_8055_(knee).m_60812_(level, knee).m_83281_()) {
            return false;
        }

        BlockPos c1 = knee.m_7494_();
        BlockPos c2 = knee.m_6630_(2);
        if (!level.m_8055_(c1).m_60812_(level, c1).m_83281_()
                || !level.m_8055_(c2).m_60812_(level, c2).m_83281_()) {
            return false;
        }

        BlockPos head = BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_() + 1.8, mob.m_20189_());
        return level.m_8055_(head).m_60812_(level, head).m_83281_();
    }

    /**
     * Searches the 13 × 3 × 13 box around the mob for the nearest open-sky block with no fluid in
     * it or above it, a collider below, and room for a 1 × 2 × 1 box. Spots within 1.5 of a failed
     * spot, or under about 0.55 away, are skipped. Returns a unit direction and records the spot
     * as losRegainScan, or returns null.
     */
    private double[] findOpenSkySpot() {
        Level level = mob.m_9236_();
        int r = TRAP_LOS_REGAIN_SCAN_RADIUS;
        BlockPos base = mob.m_20183_();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-r, -1, -r), base.m_7918_(r, 1, r))) {

            if (!level.m_45527_(p)) {
                continue;
            }
            if (!level.m_6425_(p).m_76178_() || !level.m_6425_(p.m_7494_()).m_76178_()) {
                continue;
            }
            if (level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) {
                continue;
            }
            if (!level.m_45756_(mob, new AABB(p.m_123341_(), p.m_123342_(), p.m_123343_(),
                    p.m_123341_() + 1, p.m_123342_() + 2, p.m_123343_() + 1))) {
                continue;
            }

            double cx = p.m_123341_() + 0.5;
            double cz = p.m_123343_() + 0.5;
            if (losRegainFailUsed) {
                double fdx = cx - losRegainFailX;
                double fdz = cz - losRegainFailZ;
                if (fdx * fdx + fdz * fdz < 2.25) {
                    continue;
                }
            }

            double ddx = cx - mob.m_20185_();
            double ddz = cz - mob.m_20189_();
            double distSq = ddx * ddx + ddz * ddz;
            if (distSq < 0.3) {
                continue;
            }
            // Spots behind an obstacle are only a last resort.
            double score = walkOutLineClear(level, p) ? distSq : distSq + 10000.0;
            if (score < bestScore) {
                bestScore = score;
                best = p.m_7949_();
            }
        }
        if (best == null) {
            return null;
        }
        double wx = best.m_123341_() + 0.5 - mob.m_20185_();
        double wz = best.m_123343_() + 0.5 - mob.m_20189_();
        double wlen = Math.sqrt(wx * wx + wz * wz);
        if (wlen < 0.1) {
            return null;
        }

        losRegainScanX = best.m_123341_() + 0.5;
        losRegainScanZ = best.m_123343_() + 0.5;
        return new double[]{wx / wlen, wz / wlen};
    }

    /**
     * Samples the straight line every half block (at least once), testing a 0.7-wide box from 0.2
     * to 1.7 above the mob's feet. A spot 3 blocks away gives 6 samples.
     */
    private boolean walkOutLineClear(Level level, BlockPos goal) {
        double dx = goal.m_123341_() + 0.5 - mob.m_20185_();
        double dz = goal.m_123343_() + 0.5 - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(len * 2.0));
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            double sx = mob.m_20185_() + dx * t;
            double sz = mob.m_20189_() + dz * t;
            AABB box = new AABB(sx - 0.35, mob.m_20186_() + 0.2, sz - 0.35,
                    sx + 0.35, mob.m_20186_() + 1.7, sz + 0.35);
            if (!level.m_45756_(mob, box)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stamps the tick whenever the player rose more than 0.03 since the last call. It is called
     * only in the gaze and gaze-up, so rises during other phases are not stamped.
     */
    private void trackBuilding(LivingEntity target) {
        if (target.m_20186_() > prevPlayerY + 0.03) {
            lastRiseTick = mob.f_19797_;
        }
        prevPlayerY = target.m_20186_();
    }

    /**
     * True when the player's look is within about 35 degrees of the line to the mob's eyes, or
     * when they are closer than 0.5 blocks.
     */
    private boolean isPlayerLookingAtMe(LivingEntity target) {
        Vec3 eye = target.m_146892_();
        Vec3 steveEye = mob.m_146892_();
        Vec3 toSteve = new Vec3(steveEye.f_82479_ - eye.f_82479_,
                steveEye.f_82480_ - eye.f_82480_, steveEye.f_82481_ - eye.f_82481_);
        double len = toSteve.m_82553_();
        if (len < 0.5) {
            return true;
        }

        Vec3 look = target.m_20154_();
        double cos = (look.f_82479_ * toSteve.f_82479_ + look.f_82480_ * toSteve.f_82480_
                + look.f_82481_ * toSteve.f_82481_) / (look.m_82553_() * len);
        return cos >= TRAP_LOOK_BACK_COS;
    }

    /**
     * Turns away from the bearing to the target by 90 to 180 degrees, to a random side; a random
     * draw of 0.5 gives 135 degrees. Easing starts from the mob's f_20883_ yaw.
     */
    private void beginTurn(LivingEntity target) {
        trapPhase = TRAP_TURN;
        RandomSource r = mob.m_217043_();
        float awayFromYaw = (target != null)
                ? TorveRixFacing.yawTowards(mob, target.m_20185_(), target.m_20189_())
                : mob.f_20883_;

        float offset = (90.0f + r.m_188501_() * 90.0f) * (r.m_188499_() ? 1.0f : -1.0f);
        turnTargetYaw = awayFromYaw + offset;
        turnCurrentYaw = mob.f_20883_;
    }

    /**
     * Casts from the eyes along the turned yaw, 5 to 25 degrees downward, for 3.5 to 6 blocks, and
     * backs 0.6 off any block hit. The spot is dropped onto the floor and kept if standable;
     * otherwise the ring search around the mob decides trapAimValid.
     */
    private void pickTrapSpot(float yaw) {
        RandomSource r = mob.m_217043_();
        float pitch = 5.0f + r.m_188501_() * 20.0f;
        double dist = TRAP_AIM_MIN_DIST + r.m_188501_() * (TRAP_AIM_MAX_DIST - TRAP_AIM_MIN_DIST);
        Vec3 eye = mob.m_146892_();
        Vec3 look = Vec3.m_82498_(pitch, yaw);
        Vec3 end = eye.m_82549_(look.m_82490_(dist));
        Level level = mob.m_9236_();
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        Vec3 spot = (hit.m_6662_() != HitResult.Type.MISS)
                ? hit.m_82450_().m_82546_(look.m_82490_(0.6)) : end;

        // Drop the spot onto the floor below it.
        BlockHitResult down = level.m_45547_(new ClipContext(
                new Vec3(spot.f_82479_, spot.f_82480_ + 0.1, spot.f_82481_),
                new Vec3(spot.f_82479_, spot.f_82480_ - TRAP_SETTLE_DOWN_MAX, spot.f_82481_),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
        if (down.m_6662_() != HitResult.Type.MISS) {
            spot = new Vec3(spot.f_82479_, down.m_82450_().f_82480_, spot.f_82481_);
        }

        if (isStandableLand(level, spot)) {
            trapAimX = spot.f_82479_;
            trapAimY = spot.f_82480_;
            trapAimZ = spot.f_82481_;
            trapAimValid = true;
        } else {

            trapAimValid = findSafeLandNearMe();
        }
    }

    private boolean pickWaterTrapSpot(float yaw) {
        RandomSource r = mob.m_217043_();
        Level level = mob.m_9236_();
        Vec3 eye = mob.m_146892_();
        for (int i = 0; i < 8; i++) {
            float pitch = 5.0f + r.m_188501_() * 20.0f;
            // Each retry widens the random yaw spread: attempt i may deviate up to ±30 × i
            // degrees. The first cast is straight ahead and the eighth may reach ±210.
            float aimYaw = yaw + (r.m_188501_() - 0.5f) * 60.0f * i;
            double dist = TRAP_AIM_MIN_DIST + r.m_188501_() * (TRAP_AIM_MAX_DIST - TRAP_AIM_MIN_DIST);
            Vec3 look = Vec3.m_82498_(pitch, aimYaw);
            Vec3 end = eye.m_82549_(look.m_82490_(dist));
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            Vec3 spot = (hit.m_6662_() != HitResult.Type.MISS)
                    ? hit.m_82450_().m_82546_(look.m_82490_(0.6)) : end;

            BlockHitResult down = level.m_45547_(new ClipContext(
                    new Vec3(spot.f_82479_, spot.f_82480_ + 0.1, spot.f_82481_),
                    new Vec3(spot.f_82479_, spot.f_82480_ - TRAP_SETTLE_DOWN_MAX, spot.f_82481_),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
            if (down.m_6662_() != HitResult.Type.MISS) {
                spot = new Vec3(spot.f_82479_, down.m_82450_().f_82480_, spot.f_82481_);
            }
            if (isStandableLand(level, spot)) {
                trapAimX = spot.f_82479_;
                trapAimY = spot.f_82480_;
                trapAimZ = spot.f_82481_;
                trapAimValid = true;
                return true;
            }
        }
        trapAimValid = findSafeLandNearMe();
        return false;
    }

    /**
     * A spot is standable when a 0.5-wide, 1.8-tall box on it passes the level's m_45772_ check,
     * and no fluid sits just above the centre or the four corners or at head height. The block
     * under it must hold no fluid and have a non-empty collision shape, and neither the body block
     * nor the one above may hold fluid.
     */
    private boolean isStandableLand(Level level, Vec3 spot) {
        double m = TRAP_LAND_CLEAR_MARGIN;
        AABB spotBox = new AABB(spot.f_82479_ - m, spot.f_82480_, spot.f_82481_ - m,
                spot.f_82479_ + m, spot.f_82480_ + 1.8, spot.f_82481_ + m);
        if (!level.m_45772_(spotBox)) {
            return false;
        }

        if (!level.m_6425_(BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ + 0.1, spot.f_82481_)).m_76178_()
                || !level.m_6425_(BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ + 1.1, spot.f_82481_)).m_76178_()
                || !level.m_6425_(BlockPos.m_274561_(spot.f_82479_ - m, spot.f_82480_ + 0.1, spot.f_82481_ - m)).m_76178_()
                || !level.m_6425_(BlockPos.m_274561_(spot.f_82479_ + m, spot.f_82480_ + 0.1, spot.f_82481_ - m)).m_76178_()
                || !level.m_6425_(BlockPos.m_274561_(spot.f_82479_ - m, spot.f_82480_ + 0.1, spot.f_82481_ + m)).m_76178_()
                || !level.m_6425_(BlockPos.m_274561_(spot.f_82479_ + m, spot.f_82480_ + 0.1, spot.f_82481_ + m)).m_76178_()) {
            return false;
        }

        BlockPos under = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ - 0.1, spot.f_82481_);
        if (!level.m_6425_(under).m_76178_()) {
            return false;
        }

        if (level.m_8055_(under).m_60812_(level, under).m_83281_()) {
            return false;
        }

        BlockPos body = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        return level.m_6425_(body).m_76178_()
                && level.m_6425_(body.m_7494_()).m_76178_();
    }

    /**
     * Searches rings from 2.5 to 13 blocks in 1.5 steps, with about 4 samples per block of radius
     * (10 at 2.5, 52 at 13). Each sample is dropped from 2 above to 4 below the mob's feet onto
     * the first collider. The first standable spot at least 2 blocks away becomes the aim.
     */
    private boolean findSafeLandNearMe() {
        Level level = mob.m_9236_();
        double mx = mob.m_20185_(), my = mob.m_20186_(), mz = mob.m_20189_();
        // Search outward in rings for dry, standable ground.
        for (double a = 2.5; a <= 14.0; a += 1.5) {
            int samples = (int) Math.round(a * 4);
            for (int i = 0; i < samples; i++) {
                double theta = 2.0 * Math.PI * i / samples;
                double cx = mx + Math.cos(theta) * a;
                double cz = mz + Math.sin(theta) * a;

                BlockHitResult down = level.m_45547_(new ClipContext(
                        new Vec3(cx, my + 2.0, cz),
                        new Vec3(cx, my - 4.0, cz),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
                if (down.m_6662_() == HitResult.Type.MISS) {
                    continue;
                }
                Vec3 spot = new Vec3(cx, down.m_82450_().f_82480_, cz);
                if (!isStandableLand(level, spot)) {
                    continue;
                }

                double ddx = cx - mx, ddz = cz - mz;
                if (ddx * ddx + ddz * ddz < TRAP_LAND_MIN_MY_DIST * TRAP_LAND_MIN_MY_DIST) {
                    continue;
                }
                trapAimX = spot.f_82479_;
                trapAimY = spot.f_82480_;
                trapAimZ = spot.f_82481_;
                trapAimValid = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the trap player to the aim spot after checking it again, dismounting a rider first.
     * The escape kind is recorded before any refusal, so beginNiceTry can use it.
     */
    private boolean teleportPlayerToAim() {
        if (trapPlayer == null || !trapPlayer.m_6084_()) {
            return false;
        }
        waterEscapeState = classifyWaterEscape(trapPlayer);

        // A water move needs the player in water or a boat and fluid in the scan around the mob,
        // and is limited to one per 60 ticks.
        boolean inWater = isInWaterOrBoat(trapPlayer) && isNearWater();
        if (inWater) {
            if (waterYankCooldown > 0) {

                return false;
            }
            waterYankCooldown = WATER_YANK_COOLDOWN_TICKS;
        }

        boolean aimOk = false;
        // The stored aim must still be 2 blocks from the mob and standable; otherwise a new ring
        // search runs.
        if (trapAimValid) {
            double mdx = trapAimX - mob.m_20185_();
            double mdz = trapAimZ - mob.m_20189_();
            aimOk = mdx * mdx + mdz * mdz >= TRAP_LAND_MIN_MY_DIST * TRAP_LAND_MIN_MY_DIST
                    && isStandableLand(mob.m_9236_(),
                            new Vec3(trapAimX, trapAimY, trapAimZ));
        }
        if (!aimOk) {
            aimOk = findSafeLandNearMe();
        }
        if (!aimOk) {

            return false;
        }
        if (trapPlayer.m_20202_() != null) {
            trapPlayer.m_8127_();
        }
        trapPlayer.m_6021_(trapAimX, trapAimY, trapAimZ);
        return true;
    }

    /**
     * Checks in order: a boat in water; swimming when m_6069_ or m_6067_ holds, or m_20142_ holds
     * while in water; diving when m_5842_ holds; otherwise NONE.
     */
    private static int classifyWaterEscape(Player waterPlayer) {
        if (waterPlayer.m_20202_() instanceof Boat b && b.m_20069_()) {
            return WATER_ESCAPE_BOAT;
        }

        if (waterPlayer.m_6069_() || waterPlayer.m_6067_() || waterPlayer.m_20142_()
                && waterPlayer.m_20069_()) {
            return WATER_ESCAPE_SWIMMING;
        }

        if (waterPlayer.m_5842_()) {
            return WATER_ESCAPE_DIVING;
        }
        return WATER_ESCAPE_NONE;
    }

    /**
     * Advances the nod phase only while talk ticks remain.
     */
    private void tickTalkAnim() {
        if (talkAnimTicks > 0) {
            talkPhase += TALK_PHASE_SPEED;
            talkAnimTicks--;
        }
    }

    /**
     * Pitch offset for the talking nod: ±12 degrees along the sine of the phase, zero when not
     * talking.
     */
    private float talkingPitchOffset() {
        return talkAnimTicks > 0
                ? TALK_NOD_DEGREES * (float) Math.sin(talkPhase) : 0.0f;
    }

    /**
     * Looks at the target's eyes with the talking nod added on top of the pitch.
     */
    private void faceTalkingAt(LivingEntity target) {
        float yaw = TorveRixFacing.yawTowards(mob, target.m_20185_(), target.m_20189_());
        float pitch = pitchTowards(target.m_20185_(), target.m_20188_(), target.m_20189_());
        lookScripted(yaw, pitch + talkingPitchOffset());
    }

    /**
     * Sends the line through TorveRixDialogue and starts a nod lasting 20 + 2 ticks per character,
     * clamped to 30–120. "run" gives 26, raised to 30; a 60-character line gives 140, cut to 120.
     */
    private void sayLine(Player player, String line) {
        TorveRixDialogue.send(player, line);
        if (player != null) {
            talkAnimTicks = Mth.m_14045_(20 + line.length() * 2, 30, 120);
            talkPhase = 0.0f;
        }
    }

    /**
     * Only counts an unmounted player in water or on a floating boat; anything else resets the
     * samples. After 2 still windows waterCamped latches. In water the turtle flag follows the
     * head item every tick; on a boat the boat-stand flag latches.
     */
    private void tickWaterCamping(LivingEntity target) {
        if (!(target instanceof Player pl) || pl.m_20159_()) {
            campStillWindows = 0;
            campCheckTimer = 0;
            return;
        }
        boolean atWater = pl.m_20069_() || isStandingOnBoat(pl);
        if (!atWater) {
            campStillWindows = 0;
            campCheckTimer = 0;
            return;
        }
        if (++campCheckTimer >= WATER_CAMP_CHECK_TICKS) {
            campCheckTimer = 0;
            double mdx = pl.m_20185_() - campCheckX;
            double mdz = pl.m_20189_() - campCheckZ;
            campCheckX = pl.m_20185_();
            campCheckZ = pl.m_20189_();
            if (mdx * mdx + mdz * mdz <= WATER_CAMP_MAX_MOVE * WATER_CAMP_MAX_MOVE) {
                campStillWindows++;
            } else {
                campStillWindows = 0;
            }
        }
        if (campStillWindows >= WATER_CAMP_WINDOWS) {
            waterCamped = true;
            if (pl.m_20069_()) {
                waterCampedTurtle = pl.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42354_);
            } else {
                waterCampedBoatStand = true;
            }
        }
    }

    /**
     * Looks for a living boat in water within half a block of the player's box. Accepts the
     * player's feet from 0.35 below to 0.5 above the boat's top (its y plus its height).
     */
    private static boolean isStandingOnBoat(Player pl) {
        if (pl.m_20159_()) {
            return false;
        }
        for (Boat b : pl.m_9236_().m_6443_(Boat.class,
                pl.m_20191_().m_82377_(0.5, 0.5, 0.5),
                e -> e.m_6084_() && e.m_20069_())) {
            double deckY = b.m_20186_() + b.m_20206_();
            if (pl.m_20186_() >= deckY - 0.35 && pl.m_20186_() <= deckY + 0.5) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0.0009 is 0.03 squared, so more than 0.03 blocks of horizontal movement since the last call
     * counts as moving.
     */
    private void measureTargetMotion(LivingEntity target) {
        double mdx = target.m_20185_() - lastTargetX;
        double mdz = target.m_20189_() - lastTargetZ;
        lastTargetX = target.m_20185_();
        lastTargetZ = target.m_20189_();
        targetIsMoving = (mdx * mdx + mdz * mdz) > 0.0009;
    }

    /**
     * Adds up both entities' horizontal travel. Every 40 ticks it sends every player in the level
     * both speeds in blocks per second and the current distance, then resets the sums. The first
     * call only primes the positions.
     */
    private void tickDebugSpeedometer(LivingEntity target) {

        double sdx = mob.m_20185_() - dbgSelfX;
        double sdz = mob.m_20189_() - dbgSelfZ;
        dbgSelfX = mob.m_20185_();
        dbgSelfZ = mob.m_20189_();
        dbgSelfDist += Math.sqrt(sdx * sdx + sdz * sdz);

        double tdx = target.m_20185_() - dbgTargetX;
        double tdz = target.m_20189_() - dbgTargetZ;
        dbgTargetX = target.m_20185_();
        dbgTargetZ = target.m_20189_();
        dbgTargetDist += Math.sqrt(tdx * tdx + tdz * tdz);

        if (!debugPrimed) {
            debugPrimed = true;
            return;
        }

        if (mob.f_19797_ % DEBUG_INTERVAL_TICKS == 0) {
            double seconds = DEBUG_INTERVAL_TICKS / 20.0;
            double stevePerSec = dbgSelfDist / seconds;
            double youPerSec = dbgTargetDist / seconds;
            double dist = Math.sqrt(mob.m_20280_(target));
            for (Player viewer : mob.m_9236_().m_6907_()) {
                viewer.m_213846_(Component.m_237113_(String.format(
                        "[GS DEBUG] Steve: %.1f b/s | You: %.1f b/s | dist: %.1f",
                        stevePerSec, youPerSec, dist)));
            }
            dbgSelfDist = 0.0;
            dbgTargetDist = 0.0;
        }
    }

    /**
     * Every 20 steering ticks, less than 0.1 blocks of movement blocks steering and parks the move
     * control on the mob's own position at speed zero.
     */
    private void tickSteerWatchdog() {
        if (++steerStallTimer < STEER_STALL_WINDOW) {
            return;
        }
        steerStallTimer = 0;
        double distSq = mob.m_20275_(steerCheckX, mob.m_20186_(), steerCheckZ);
        steerCheckX = mob.m_20185_();
        steerCheckZ = mob.m_20189_();
        if (distSq < STEER_STALL_MIN_MOVE_SQR) {
            // Stuck while steering directly: fall back to the pathfinder.
            directSteerBlocked = true;
            directSteering = false;
            mob.m_21566_().m_6849_(
                    mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
        }
    }

    /**
     * Hops only when grounded and off cooldown, with a collider at knee height one step ahead,
     * free space at head height there, and free space 2 blocks farther at the obstacle's top plus
     * 0.4.
     */
    private void trySteerHop(LivingEntity target) {
        if (steerHopCooldown > 0) {
            steerHopCooldown--;
            return;
        }
        if (!mob.m_20096_()) {
            return;
        }

        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.5) {
            return;
        }
        dx /= len;
        dz /= len;

        double probeDist = mob.m_20205_() / 2.0 + 0.5;
        double px = mob.m_20185_() + dx * probeDist;
        double pz = mob.m_20189_() + dz * probeDist;
        Level level = mob.m_9236_();

        BlockPos kneePos = BlockPos.m_274561_(px, mob.m_20186_() + 0.4, pz);
        VoxelShape kneeShape =
                level.m_8055_(kneePos).m_60812_(level, kneePos);
        if (kneeShape.m_83281_()) {
            return;
        }

        BlockPos headPos = BlockPos.m_274561_(px, mob.m_20186_() + 1.4, pz);
        if (!level.m_8055_(headPos).m_60812_(level, headPos).m_83281_()) {
            return;
        }

        // Obstacle top relative to the feet. A full block level with the feet gives 1.0 > 0.7 and
        // hops; a half-height block gives 0.5 and is stepped over.
        double obstacleTop = kneePos.m_123342_()
                + kneeShape.m_83297_(Direction.Axis.Y) - mob.m_20186_();
        if (obstacleTop <= STEP_HEIGHT) {
            return;
        }

        BlockPos beyondPos = BlockPos.m_274561_(px + dx * 2.0,
                mob.m_20186_() + obstacleTop + 0.4, pz + dz * 2.0);
        if (!level.m_8055_(beyondPos).m_60812_(level, beyondPos).m_83281_()) {
            return;
        }

        mob.m_21569_().m_24901_();
        steerHopCooldown = STEER_HOP_COOLDOWN;
    }

    /**
     * A missing or finished path, or one with no end node, counts as wrong. Otherwise a path is
     * wrong when its end's bearing differs from the target's by more than 30 degrees. Vectors
     * shorter than 0.5 never count as wrong.
     */
    private boolean isPathWrong(LivingEntity target) {
        Path path = mob.m_21573_().m_26570_();
        if (path == null || path.m_77392_()) {
            return true;
        }
        Node end = path.m_77395_();
        if (end == null) {
            return true;
        }

        double ddx = end.f_77271_ - mob.m_20185_();
        double ddz = end.f_77273_ - mob.m_20189_();

        double tdx = target.m_20185_() - mob.m_20185_();
        double tdz = target.m_20189_() - mob.m_20189_();
        double endLen = Math.sqrt(ddx * ddx + ddz * ddz);
        double tgtLen = Math.sqrt(tdx * tdx + tdz * tdz);
        if (endLen < 0.5 || tgtLen < 0.5) {
            return false;
        }

        double cos = (ddx * tdx + ddz * tdz) / (endLen * tgtLen);
        return cos < Math.cos(Math.toRadians(PATH_MISS_ANGLE));
    }

    /**
     * Returns the cached answer for 20 calls, then rescans the 9 × 9 × 4 box of blocks around the
     * mob and stops at the first fluid found.
     */
    private boolean isNearWater() {
        if (nearWaterTimer > 0) {
            nearWaterTimer--;
            return nearWaterCached;
        }
        nearWaterTimer = MIRROR_NEAR_WATER_REFRESH;
        Level level = mob.m_9236_();
        int cx = mob.m_20183_().m_123341_();
        int cy = mob.m_20183_().m_123342_();
        int cz = mob.m_20183_().m_123343_();
        boolean found = false;
        for (int dy = -MIRROR_NEAR_WATER_DOWN; dy <= MIRROR_NEAR_WATER_UP; dy++) {
            for (int dx = -MIRROR_NEAR_WATER_RADIUS; dx <= MIRROR_NEAR_WATER_RADIUS; dx++) {
                for (int dz = -MIRROR_NEAR_WATER_RADIUS; dz <= MIRROR_NEAR_WATER_RADIUS; dz++) {
                    if (!level.m_6425_(new BlockPos(cx + dx, cy + dy, cz + dz)).m_76178_()) {
                        found = true;
                        nearWaterCached = found;
                        return true;
                    }
                }
            }
        }
        nearWaterCached = found;
        return false;
    }

    /**
     * Copies a jump when the target left the ground since the last call with upward speed over
     * 0.1. The mob must be grounded and off its 8-tick cooldown, and it jumps with a 0.2
     * horizontal boost only if neither predicted landing line crosses fluid.
     */
    private void tryMirrorJump(LivingEntity target) {
        boolean onGroundNow = target.m_20096_();
        boolean justJumped = targetWasOnGround && !onGroundNow && target.m_20184_().f_82480_ > 0.1;
        targetWasOnGround = onGroundNow;

        if (mirrorJumpCooldown > 0) {
            mirrorJumpCooldown--;
        }
        if (!justJumped || mirrorJumpCooldown > 0 || !mob.m_20096_()) {
            return;
        }

        // Only copy the jump if neither of us would come down in water.
        Vec3 playerMotion = target.m_20184_();
        boolean targetLandsInWater = jumpLandsInWater(
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                playerMotion.f_82479_, playerMotion.f_82481_);

        Vec3 boost = mirrorBoostDirection(target);
        Vec3 myMotion = mob.m_20184_().m_82549_(boost);
        boolean mobLandsInWater = jumpLandsInWater(
                mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                myMotion.f_82479_, myMotion.f_82481_);

        if (!targetLandsInWater && !mobLandsInWater) {
            mob.m_21569_().m_24901_();
            mob.m_20256_(mob.m_20184_().m_82549_(boost));
            mirrorJumpCooldown = MIRROR_JUMP_COOLDOWN;
        }
    }

    /**
     * Boost of length 0.2 along the mob's horizontal motion, or toward the target when moving
     * slower than 0.05, or zero when standing on the target's column.
     */
    private Vec3 mirrorBoostDirection(LivingEntity target) {
        Vec3 motion = mob.m_20184_();
        double hx = motion.f_82479_;
        double hz = motion.f_82481_;
        double len = Math.sqrt(hx * hx + hz * hz);
        if (len < 0.05) {
            hx = target.m_20185_() - mob.m_20185_();
            hz = target.m_20189_() - mob.m_20189_();
            len = Math.sqrt(hx * hx + hz * hz);
        }
        if (len < 1e-3) {
            return Vec3.f_82478_;
        }
        double scale = MIRROR_JUMP_BOOST / len;
        return new Vec3(hx * scale, 0.0, hz * scale);
    }

    /**
     * While airborne, keeps horizontal speed at or above the take-off speed by rescaling the
     * current motion, or by heading toward the target when nearly stopped. Take-off 0.3 with
     * current 0.2 scales by 1.5, and a faster airborne speed becomes the new floor. mobWasOnGround
     * is written last so the next call can spot take-off.
     */
    private void keepPursuitMomentum(LivingEntity target) {
        Vec3 motion = mob.m_20184_();
        if (mob.m_20096_()) {

            jumpMomentum = Vec3.f_82478_;
        } else {
            double hx = motion.f_82479_;
            double hz = motion.f_82481_;
            double cur = Math.sqrt(hx * hx + hz * hz);
            if (mobWasOnGround) {
                // Just left the ground: remember the take-off speed.
                jumpMomentum = new Vec3(hx, 0.0, hz);
            }
            double keep = jumpMomentum.m_82553_();
            if (keep > 0.05) {
                if (cur >= keep) {

                    jumpMomentum = new Vec3(hx, 0.0, hz);
                } else {
                    // Restore the lost horizontal speed while airborne.
                    if (cur < 0.05) {
                        hx = target.m_20185_() - mob.m_20185_();
                        hz = target.m_20189_() - mob.m_20189_();
                        cur = Math.sqrt(hx * hx + hz * hz);
                    }
                    if (cur > 1e-3) {
                        double scale = keep / cur;
                        mob.m_20334_(hx * scale, motion.f_82480_, hz * scale);
                    }
                }
            }
        }
        mobWasOnGround = mob.m_20096_();
    }

    /**
     * Steps the horizontal motion forward 14 times with no drag or gravity, and at each step
     * checks the blocks from the start height down to 3 below for fluid.
     */
    private boolean jumpLandsInWater(double x, double y, double z, double mx, double mz) {
        Level level = mob.m_9236_();
        double px = x;
        double pz = z;
        for (int i = 0; i < MIRROR_FLIGHT_TICKS; i++) {
            px += mx;
            pz += mz;
            for (int dy = 0; dy <= MIRROR_WATER_SCAN_DOWN; dy++) {
                BlockPos probe = BlockPos.m_274561_(px, y - dy, pz);
                if (!level.m_6425_(probe).m_76178_()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gap between the two hitbox edges along the centre line, compared against HIT_REACH_GAP.
     */
    private boolean isWithinReach(LivingEntity target, double centerDistSqr) {
        double halves = mob.m_20205_() / 2.0 + target.m_20205_() / 2.0;
        double centerDist = Math.sqrt(centerDistSqr);
        return centerDist - halves <= HIT_REACH_GAP;
    }
}
