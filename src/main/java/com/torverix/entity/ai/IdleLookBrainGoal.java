/*
 * Drives a mob's idle head movement and its occasional walks, switching between a staring mode and
 * a walking mode on the walking flag. While idle, m_8037_ holds a look point built by setLook and
 * counts down stareTime. It then rests, glances elsewhere or commits to a walk. A walk either
 * steers along a straight corridor measured by findClearCorridor and split into legs, or uses the
 * m_26519_ route when no corridor is long enough or a corridor stalls. The end-of-walk paths in
 * tickWalking and advanceCorridorLeg go through beginArrival, which plans a long arrival stare and
 * a walk cooldown that covers it.
 */
package com.torverix.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class IdleLookBrainGoal extends Goal {
    private final Mob mob;
    private static final double LOOK_DISTANCE = 12.0;

    // ── Idle gaze ────────────────────────────────────────────────────────────
    private double lookX;
    private double lookY;
    private double lookZ;
    private float lookYaw;
    private int stareTime;
    private int plannedStare; // full length of the current passive stare
    private int restTime;     // brief rest before the next look / decision

    // ── Walk burst (goal-driven, easy to suspend / resume) ──────────────────
    private static final int WALK_CHANCE = 45; // % chance a roll becomes a walk
    private static final double WALK_SPEED = 1.2;
    private static final int COMMIT_MIN = 10;
    private static final int COMMIT_MAX = 30;
    private int walkCooldown; // idle-only gap before the next walk
    private int idlePhaseTime; // idle ticks left before a walk becomes due
    /**
     * The destination is projected 120 units out along the look direction; a corridor needs at
     * least 8 clear steps, and each leg stops 2 short of the last clear step, so the shortest
     * corridor leg is 6.
     */
    private static final float WALK_DESTINATION_DISTANCE = 120, MIN_CORRIDOR_LENGTH = 8;
    /**
     * Tick budget for one walk, drawn as 600..1200 in tryStartWalk; when it reaches zero,
     * tickWalking ends the walk even in the middle of a corridor leg.
     */
    private int walkPhaseTime;
    /**
     * Set when idlePhaseTime runs out; it forces the next stare end to commit to a walk once
     * walkCooldown is zero, and it is only cleared when a walk actually starts, so a failed start
     * is retried.
     */
    private boolean walkDue;
    private static final int WALK_COOLDOWN_MIN = 100;
    private static final int WALK_COOLDOWN_MAX = 200;
    private static final int PHASE_TIME_MIN = 600; // 30s
    private static final int PHASE_TIME_MAX = 1200; // 60s
    /**
     * True during the commit rest that precedes tryStartWalk; m_8056_ and m_8041_ both clear it,
     * so a resumed goal never finishes a half-made decision.
     */
    private boolean pendingWalk;
    private boolean walking;
    private boolean corridorWalk;
    /**
     * Final corridor destination; legTargetX/Z is the nearer waypoint the mob actually steers at,
     * recomputed by advanceCorridorLeg.
     */
    private double walkDestX, walkDestZ;
    private double legTargetX, legTargetZ;
    /**
     * Every 5 corridor ticks the path ahead is re-probed 6 units (120 / 20) along the current leg.
     */
    private static final int LEG_PROBE_INTERVAL = 5;
    private int legProbeTimer;

    /**
     * Every 20 ticks the mob must have moved at least 0.3 from the last checkpoint; two short
     * windows in a row, about 40 ticks, abandon the corridor.
     */
    private static final int STALL_WINDOW_TICKS = 20;
    private static final int STALL_WINDOWS_ALLOWED = 2;
    private int stallCheckTimer;
    private int stallWindows;
    private double stallCheckX , stallCheckZ;
    private int hopCooldown;
    private static final int HOP_COOLDOWN = 10;
    /**
     * Obstacles whose top is at or below 0.7 above the feet trigger no hop in tryCorridorHop.
     */
    private static final double STEP_HEIGHT = 0.7;

    private boolean arrivalLook; // stare grows longer right after reaching a destination

    // look-speed bookkeeping
    private float turnSpeed, pitchSpeed;

    // ── Sharp head snap-back behind ──────────────────────────────────────────
    private boolean justLookedBehind;
    private float forwardYaw;

    // ── Early walk loop guard ────────────────────────────────────────────────
    private static final int EARLY_WALK_MIN_STARE = 60;
    private static final int EARLY_WALK_MAX_PLANNED = 120;
    private static final int EARLY_WALK_ONE_IN = 300;

    public IdleLookBrainGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK, Goal.Flag.MOVE));
        // The first idlePhaseTime delays the first due walk by 600..1200 idle ticks that pass with
        // no cooldown running.
        idlePhaseTime = between(mob.m_217043_(), PHASE_TIME_MIN, PHASE_TIME_MAX);
    }

    @Override
    public boolean m_8036_() {
        // don't interfere during combat
        return mob.m_5448_() == null;
    }

    @Override
    public boolean m_8045_() {
        // yield the head-look slot the instant combat starts — LookControl
        // should never be driven from two goals at once
        return mob.m_5448_() == null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * A walk left running by m_8041_ resumes with fresh probe and stall counters, because the old
     * checkpoint no longer matches where the mob is; only a path walk can count as finished here,
     * when its navigation reports m_26571_.
     */
    @Override
    public void m_8056_() {
        restTime = 0;
        pendingWalk = false;

        if (walking) {
            boolean walkFinished = !corridorWalk && mob.m_21573_().m_26571_();
            if (!walkFinished) {
                legProbeTimer = LEG_PROBE_INTERVAL;
                stallCheckTimer = 0;
                stallWindows = 0;
                stallCheckX = mob.m_20185_();
                stallCheckZ = mob.m_20189_();
                pickWalkingLook();
            } else {
                beginArrival();
            }
        } else {
            pickNewLook();
        }

    }

    @Override
    public void m_8041_() {
        pendingWalk = false;
        // only yield the walk if combat took over — canContinueToUse() is
        // false then and abandons whatever nav we queued for ourselves, so
        // hand it straight to combat. Otherwise (idle decided to rest/look
        // between walk destinations), resume where that left off instead of
        // dropping a walking mob dead.
        if (mob.m_5448_() != null) {
            // stopWalkingMovement clears corridorWalk but leaves walking set, so the next m_8056_
            // judges the interrupted walk by navigation state alone.
            stopWalkingMovement();
        }
    }

    @Override
    public void m_8037_() {

        // walkCooldown counts down on every tick, walking or not, before the walking branch
        // returns; idlePhaseTime counts down only when idle, with the cooldown at zero and no walk
        // already due.
        if (walkCooldown > 0) walkCooldown--;
        if (walking) {
            tickWalking();
            return;
        }
        if (walkCooldown <= 0 && !walkDue) {
            idlePhaseTime--;
            if (idlePhaseTime <= 0) {
                walkDue = true;
            }
        }

        // brief pause between looks; on expiry either walk or pick a new
        // direction, rather than resuming the already-finished stare
        if (restTime > 0) {
            restTime--;
            if (restTime == 0) {
                if (pendingWalk) {
                    pendingWalk = false;
                    tryStartWalk();
                } else {
                    pickNewLook();
                }
            } else if (pendingWalk) {
                // committed to a walk, so keep facing the direction it will
                // walk out in
                mob.m_21563_().m_24950_(lookX, lookY, lookZ, turnSpeed, pitchSpeed);
            }
            return;
        }

        // hold the target look
        mob.m_21563_().m_24950_(lookX, lookY, lookZ, turnSpeed, pitchSpeed);

        // At stare end a walk is committed when the cooldown is zero and either a walk is due or
        // the WALK_CHANCE roll passes; otherwise a glance roll below 40 picks a new look at once,
        // one below 75 rests 5..20 ticks, and anything else rests 20..80.
        if (--stareTime <= 0) {
            RandomSource r = mob.m_217043_();
            if (walkCooldown <= 0 && (walkDue || r.m_188503_(100) < WALK_CHANCE)) {
                pendingWalk = true;
                restTime = between(r, COMMIT_MIN, COMMIT_MAX);
            } else {
                int glance = r.m_188503_(100);
                if (glance < 40) {
                    restTime = 0; // instant glance — move on straight away
                    pickNewLook();
                } else if (glance < 75) {
                    restTime = between(r, 5, 20); // brief fixed-look pause
                } else {
                    restTime = between(r, 20, 80); // longer, more settled pause
                }
            }
        } else if (walkCooldown <= 0 && plannedStare < EARLY_WALK_MAX_PLANNED && plannedStare - stareTime >= EARLY_WALK_MIN_STARE && mob.m_217043_().m_188503_(EARLY_WALK_ONE_IN) == 0) {
            // Example: a stare planned at 100 ticks qualifies once stareTime is 40 or less, since
            // 100 - 40 = 60; the commit rest then faces lookX/Y/Z just like a normal stare end.
            pendingWalk = true;
            restTime = between(mob.m_217043_(),COMMIT_MIN, COMMIT_MAX);
        }
    }

    // ── walk-burst phase ─────────────────────────────────────────────────────

    /** Advances one tick of an in-progress walk burst. */
    private void tickWalking() {
        // Once the phase budget is spent, the walk ends on the next tick in either mode.
        if (walkPhaseTime <= 0) {
            stopWalkingMovement();
            beginArrival();
        } else {
            walkPhaseTime--;
            if (corridorWalk) {
                double ldx = legTargetX - mob.m_20185_();
                double ldz = legTargetZ - mob.m_20189_();
                // Within 1 unit of the leg target (squared distance of 1.0 or less), the next leg
                // is planned and steering resumes on the following tick.
                if (ldx * ldx + ldz * ldz <= 1.0) {
                    advanceCorridorLeg();
                    return;
                }
                // The steering call is repeated every tick toward the leg target, at the mob's own
                // m_20186_ height, because nothing else in the corridor mode keeps it moving.
                mob.m_21566_().m_6849_(legTargetX, mob.m_20186_(), legTargetZ, WALK_SPEED);
                tryCorridorHop();

                if (--legProbeTimer <= 0) {
                    legProbeTimer = LEG_PROBE_INTERVAL;
                    double bdx = legTargetX - mob.m_20185_();
                    double bdz = legTargetZ - mob.m_20189_();
                    double blen = Math.sqrt(bdx * bdx + bdz * bdz);
                    if (blen > 0.5) {
                        // findClearCorridor steps in whole units, so ahead below 2.5 means fewer
                        // than three clear steps; the walk then hands off to m_26519_ or ends.
                        float ahead = findClearCorridor(bdx / blen, bdz / blen, WALK_DESTINATION_DISTANCE/20);
                        if (ahead < 2.5f) {
                            if (tryHandoffToPathfinding()) return;
                            stopWalkingMovement();
                            beginArrival();
                            return;
                        }
                    }
                }

                tickStallWatchdog();
                if (stallWindows >= STALL_WINDOWS_ALLOWED) {
                    if (tryHandoffToPathfinding()) return;
                    stopWalkingMovement();
                    beginArrival();
                    return;
                }
            } else {
                if (mob.m_21573_().m_26571_()) {
                    stopWalkingMovement();
                    beginArrival();
                    return;
                }
            }

            // stareTime is shared with idle staring; while walking it only times the gaze changes
            // made by pickWalkingLook.
            if (--stareTime <= 0) {
                pickWalkingLook(); // re-roll only on its own gaze-span
            } else {
                mob.m_21563_().m_24950_(lookX, lookY, lookZ, turnSpeed, pitchSpeed);
            }
        }

    }

    /**
     * Each call advances the timer; every 20th call, a move of less than 0.3 (0.3 squared is 0.09)
     * adds a stalled window, any larger move resets the count to zero, and the checkpoint moves to
     * the current spot either way.
     */
    private void tickStallWatchdog() {
        stallCheckTimer++;
        if (stallCheckTimer >= STALL_WINDOW_TICKS) {
            stallCheckTimer = 0;
            double movedSq = mob.m_20275_(stallCheckX, mob.m_20186_(), stallCheckZ);
            stallWindows = movedSq < 0.09 ? stallWindows + 1 : 0;
            stallCheckX = mob.m_20185_();
            stallCheckZ = mob.m_20189_();
        }
    }

    /**
     * Cleanup shared by both walk modes: the corridor mode also gets a speed-0 m_6849_ aimed at
     * the mob's own position, so the per-tick steering from tickWalking is overridden. walking
     * stays set; beginArrival clears it.
     */
    private void stopWalkingMovement() {
        mob.m_21573_().m_26573_();
        if (corridorWalk) {
            mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0);
            corridorWalk = false;
        }
        stallWindows = 0;

    }

    /**
     * arrivalLook must be set before pickNewLook, which reads and clears it. The cooldown is added
     * on top of the arrival stare: a 300-tick stare plus a 150 gap gives 450, and since the
     * cooldown also ticks during the stare, 150 ticks remain once it ends.
     */
    private void beginArrival() {
        RandomSource r = mob.m_217043_();
        walking = false;
        justLookedBehind = false;
        arrivalLook = true;
        pickNewLook();
        walkCooldown = plannedStare + between(r, WALK_COOLDOWN_MIN, WALK_COOLDOWN_MAX);
    }

    /** Starts a walk in the current look direction, along a clear corridor or via pathfinding. */
    private void tryStartWalk() {
        RandomSource r = mob.m_217043_();
        walkPhaseTime = between(r, PHASE_TIME_MIN, PHASE_TIME_MAX);
        // (-sin yaw, cos yaw) matches setLook's horizontal offset, so the walk heads toward the
        // point just faced; for example, lookYaw 90 gives dx -1 and dz 0.
        double yrad = Math.toRadians(lookYaw);
        double dx = -Math.sin(yrad);
        double dz = Math.cos(yrad);

        double destX = mob.m_20185_() + dx * WALK_DESTINATION_DISTANCE;
        double destZ = mob.m_20189_() + dz * WALK_DESTINATION_DISTANCE;

        float clearDist = findClearCorridor(dx, dz, WALK_DESTINATION_DISTANCE);

        if (clearDist >= MIN_CORRIDOR_LENGTH) {
            walkDestX = destX;
            walkDestZ = destZ;
            // Example: 20 clear steps give a leg of 18, so a leg never reaches the last clear
            // step.
            float legLen = Math.min(clearDist - 2.0f, WALK_DESTINATION_DISTANCE);
            legTargetX = mob.m_20185_() + dx * legLen;
            legTargetZ = mob.m_20189_() + dz * legLen;
            corridorWalk = true;
            walking = true;
            walkDue = false;
            legProbeTimer = LEG_PROBE_INTERVAL;
            hopCooldown = 0;
            stallCheckTimer = 0;
            stallWindows = 0;
            stallCheckX = mob.m_20185_();
            stallCheckZ = mob.m_20189_();
            // Re-rolled so the next due walk counts from a fresh 600..1200 idle ticks.
            idlePhaseTime = between(r, PHASE_TIME_MIN, PHASE_TIME_MAX);
            return;
        }

        if (mob.m_21573_().m_26519_(destX, mob.m_20186_(), destZ, WALK_SPEED)) {
            corridorWalk = false;
            walking = true;
            walkDue = false;
            idlePhaseTime = between(r, PHASE_TIME_MIN, PHASE_TIME_MAX);
        } else {
            // On failure walking stays false, and with pendingWalk already cleared this rest ends
            // in pickNewLook; walkDue is untouched, so a due walk is retried at the next stare
            // end.
            restTime = between(r, 5, 20);
        }

    }

    /**
     * Runs on reaching a leg target. It re-aims at walkDestX/Z from the current spot, which
     * corrects sideways drift, and ends the walk within 2 units of it. Otherwise it plans a leg
     * capped at the remaining distance, or hands off to m_26519_ when fewer than 8 clear steps
     * remain.
     */
    private void advanceCorridorLeg() {
        double bdx = walkDestX - mob.m_20185_();
        double bdz = walkDestZ - mob.m_20189_();
        double blen = Math.sqrt(bdx * bdx + bdz * bdz);
        if (blen < 2.0) {
            stopWalkingMovement();
            beginArrival();
            return;
        }
        double dx = bdx / blen;
        double dz = bdz / blen;
        float clearDist = findClearCorridor(dx, dz, WALK_DESTINATION_DISTANCE);
        if (clearDist >= MIN_CORRIDOR_LENGTH) {
            float legLen = Math.min(clearDist - 2.0f, (float) blen);
            legTargetX = mob.m_20185_() + dx * legLen;
            legTargetZ = mob.m_20189_() + dz * legLen;
            legProbeTimer = LEG_PROBE_INTERVAL;
            stallCheckTimer = 0;
            stallWindows = 0;
            stallCheckX = mob.m_20185_();
            stallCheckZ = mob.m_20189_();
            return;
        }
        if (tryHandoffToPathfinding()) return;
        stopWalkingMovement();
        beginArrival();
    }

    /**
     * Probes a point half of m_20205_() plus 0.5 ahead along the leg. A hop needs a non-empty
     * shape at knee height (+0.4), an empty one at +1.4, an obstacle top above STEP_HEIGHT, and
     * empty space two units further at the obstacle top plus 0.4. Only then is m_24901_ called and
     * a 10-tick cooldown started.
     */
    private void tryCorridorHop() {
        if (hopCooldown > 0) {
            hopCooldown--;
            return;
        }
        if (!mob.m_20096_()) return;
        double dx = legTargetX - mob.m_20185_();
        double dz = legTargetZ - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);

        // Too close to the leg target to give a usable direction.
        if (len < 0.5) return;
        dx /= len;
        dz /= len;

        double probeDist = mob.m_20205_() / 2.0 + 0.5;
        double px = mob.m_20185_() + dx * probeDist;
        double pz = mob.m_20189_() + dz * probeDist;

        Level level = mob.m_9236_();
        BlockPos kneePos = BlockPos.m_274561_(px, mob.m_20186_() + 0.4, pz);
        VoxelShape kneeShape = level.m_8055_(kneePos).m_60812_(level, kneePos);

        if (kneeShape.m_83281_()) return;

        BlockPos headPos = BlockPos.m_274561_(px, mob.m_20186_() + 1.4, pz);
        if (!level.m_8055_(headPos).m_60812_(level, headPos).m_83281_()) return;

        // Example: with feet at 64.0, a full block at knee level gives 64 + 1.0 - 64.0 = 1.0,
        // above 0.7, so a hop is considered; a shape topping out at 0.5 returns here.
        double obstacleTop = kneePos.m_123342_() + kneeShape.m_83297_(Direction.Axis.Y) - mob.m_20186_();
        if (obstacleTop <= STEP_HEIGHT) return;

        BlockPos beyondPos = BlockPos.m_274561_(px + dx * 2, mob.m_20186_() + obstacleTop + 0.4, pz + dz * 2);
        if (!level.m_8055_(beyondPos).m_60812_(level, beyondPos).m_83281_()) return;

        mob.m_21569_().m_24901_();
        hopCooldown = HOP_COOLDOWN;

    }

    /**
     * Keeps walking and walkPhaseTime but moves the walk onto the m_26519_ route toward the final
     * destination; if that call returns false, nothing changes and the caller ends the walk.
     */
    private boolean tryHandoffToPathfinding() {
        if (mob.m_21573_().m_26519_(walkDestX, mob.m_20186_(), walkDestZ, WALK_SPEED)) {
            corridorWalk = false;
            stallWindows = 0;
            return true;
        }
        return false;
    }

    /**
     * Walks outward in whole-unit steps and returns the last step where the mob could stand: there
     * must be a block hit below, a limited height change, no fluid, and room for the body.
     */
    private float findClearCorridor(double dx, double dz, float maxDist) {
        Level level = mob.m_9236_();
        double baseX = mob.m_20185_();
        double baseZ = mob.m_20189_();
        double footY = mob.m_20186_();
        double halfWidth = mob.m_20205_() / 2.0 + 0.05;
        double height = mob.m_20206_();
        float lastGood = 0f;

        // footY moves to each step's ground, so each rise is measured against the previous step: a
        // slope rising 1 per step passes, while a rise above 1.05 or a drop deeper than 2.05 stops
        // the scan.
        for (float d = 1f; d <= maxDist; d += 1f) {
            double sx = baseX + dx * d;
            double sz = baseZ + dz * d;

            // The downward ray runs from 2.5 above to 3.0 below the previous ground, which bounds
            // the steps it can find.
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    new Vec3(sx, footY + 2.5, sz),
                    new Vec3(sx, footY - 3.0, sz),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    mob
            ));
            if (hit.m_6662_() != HitResult.Type.BLOCK) break;

            double groundY = hit.m_82450_().f_82480_;
            double rise = groundY - footY;
            if (rise > 1.05 || rise < -2.05) break;

            BlockPos floorPos = BlockPos.m_274561_(sx, groundY - 0.01, sz);
            // Fluid is checked at the floor block, just above the ground and one block higher; any
            // non-empty result ends the corridor.
            if (!level.m_6425_(BlockPos.m_274561_(sx, groundY + 0.1, sz)).m_76178_()
                    || !level.m_6425_(BlockPos.m_274561_(sx, groundY + 1.1, sz)).m_76178_()
                    || !level.m_6425_(floorPos).m_76178_()) {
                break;
            }

            // The body box starts 0.01 above the ground and is padded by 0.05 each side, so
            // touching the floor or grazing a wall does not count as blocked.
            AABB body = new AABB(sx - halfWidth, groundY + 0.01, sz - halfWidth, sx + halfWidth, groundY + height, sz + halfWidth);

            if (!level.m_45756_(mob, body)) break;
            footY = groundY;
            lastGood = d;
        }
        // Steps are counted only up to the first failure, so a blocked first step returns 0 even
        // if farther ground is clear.
        return lastGood;
    }

    /** Picks the next look direction while actively walking toward a spot. */
    private void pickWalkingLook() {
        // Starts from f_20883_ rather than the f_20885_ used by pickNewLook. A roll below 35 makes
        // small yaw (±10) and pitch (±4) shifts; below 75 turns 20..50 to either side; otherwise
        // tilts the pitch by 10..30, positive when m_188501_() is below 0.6.
        RandomSource r = mob.m_217043_();
        float yaw = mob.f_20883_;
        float pitch = 0f;
        int roll = r.m_188503_(100);
        if (roll < 35) {
            yaw += (r.m_188501_() - 0.5f) * 20f;
            pitch = (r.m_188501_() - 0.5f) * 8f;
            turnSpeed = 8f;
            pitchSpeed = 5f;
        } else if (roll < 75) {
            yaw += (r.m_188499_() ? 1f : -1f) * (20f + r.m_188501_() * 30f);
            pitch = (r.m_188501_() - 0.5f) * 12f;
            turnSpeed = 10f;
            pitchSpeed = 7f;
        } else {
            pitch = r.m_188501_() < 0.6f ? 10f + r.m_188501_() * 20f : -(10f + r.m_188501_() * 20f);
            yaw += (r.m_188501_() - 0.5f) * 20f;
            turnSpeed = 7f;
            pitchSpeed = 5f;
        }
        setLook(yaw, pitch);
        planStare(between(r, 20, 100));
    }

    private void pickNewLook() {
        RandomSource r = mob.m_217043_();
        float yaw = mob.f_20885_;
        float pitch = 0f;
        int roll = r.m_188503_(100);
        boolean arrival = arrivalLook;
        arrivalLook = false;

        // snap-back: the next look after looking behind is biased back to where it was
        if (justLookedBehind) {
            justLookedBehind = false;

            if (r.m_188503_(100) < 75) {
                yaw = forwardYaw;
                pitch = (r.m_188501_() - 0.5f) * 10f;
                turnSpeed = 7f;
                pitchSpeed = 5f;

                setLook(yaw, pitch);
                planStare(between(r, 10, 40));
                return;
            }

            // Re-rolled from m_188503_(88), so the look-behind branch (88 and up) cannot fire
            // twice in a row.
            roll = r.m_188503_(88);
        }

        // Bands: side glance of 25..60 at turn speed 12, vertical look, slow wide sweep of up to
        // ±70 at speed 4, realign to f_20883_, or look behind.
        if (roll < 25) {
            yaw += (r.m_188499_() ? 1f : -1f) * (25f + r.m_188501_() * 35f);
            pitch = (r.m_188501_() - 0.5f) * 20f;
            turnSpeed = 12f;
            pitchSpeed = 8f;
        } else if (roll < 50) {
            pitch = r.m_188499_() ? -(20f + r.m_188501_() * 20f) : (10f + r.m_188501_() * 25f);
            yaw += (r.m_188501_() - 0.5f) * 30f;
            turnSpeed = 7f;
            pitchSpeed = 5f;
        } else if (roll < 75) {
            yaw += (r.m_188501_() - 0.5f) * 140f;
            pitch = (r.m_188501_() - 0.3f) * 30f;
            turnSpeed = 4f;
            pitchSpeed = 3f;
        } else if (roll < 88) {
            yaw = mob.f_20883_;
            pitch = 0f;
            turnSpeed = 8f;
            pitchSpeed = 5f;
        } else {
            // forwardYaw is recorded before the 180 ± 20 turn, so the snap-back returns to the
            // pre-turn heading.
            forwardYaw = yaw;
            justLookedBehind = true;
            yaw += 180f + (r.m_188501_() - 0.5f) * 40f;
            pitch = (r.m_188501_() - 0.5f) * 10f;
            turnSpeed = 8f;
            pitchSpeed = 5f;
        }
        setLook(yaw, pitch);

        // An arrival stare always lasts at least 120 ticks, unlike ordinary stares, which can be
        // as short as 10.
        if (arrival) {
            if (r.m_188503_(100) < 50) {
                planStare(between(r, 120, 300));
            } else {
                planStare(between(r, 300, 900));
            }
        } else {
            int durationRoll = r.m_188503_(100);
            if (durationRoll < 25) {
                planStare(between(r, 10, 50));
            } else if (durationRoll < 45) {
                planStare(between(r, 50, 120));
            } else if (durationRoll < 75) {
                planStare(between(r, 120, 300));
            } else {
                planStare(between(r, 300, 900));
            }
        }
    }

    /**
     * plannedStare keeps the full length so m_8037_ can work out elapsed time (plannedStare -
     * stareTime) and beginArrival can size walkCooldown.
     */
    private void planStare(int ticks) {
        stareTime = ticks;
        plannedStare = ticks;
    }

    /**
     * The point is fixed in the world from the current position, so while walking the head drifts
     * relative to it until the next pick. Example: yaw 90 and pitch 30 give flat = 10.39, lookX =
     * x - 10.39, and lookY 6 below m_20188_().
     */
    private void setLook(float yaw, float pitch) {
        lookYaw = yaw;
        double yrad = Math.toRadians(yaw);
        double prad = Math.toRadians(pitch);
        double flat = Math.cos(prad) * LOOK_DISTANCE;
        lookX = mob.m_20185_() - Math.sin(yrad) * flat;
        lookY = mob.m_20188_() - Math.sin(prad) * LOOK_DISTANCE;
        lookZ = mob.m_20189_() + Math.cos(yrad) * flat;
    }


    private static int between(net.minecraft.util.RandomSource random, int min, int max) {
        // Passing max - min + 1 keeps max inclusive: between(r, 10, 30) asks m_188503_ for 21
        // values.
        return min + random.m_188503_(max - min + 1);
    }
}
