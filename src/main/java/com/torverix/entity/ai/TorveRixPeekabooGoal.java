package com.torverix.entity.ai;

import com.torverix.Config;
import com.torverix.entity.TorveRixEntity;
import com.torverix.entity.TorveRixMood;
import com.torverix.entity.TorveRixStalkerSpawner;
import com.torverix.world.ModDimensions;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The peekaboo actor's whole life.
 *   - Stalk: slip along on his side of the player and stay hidden. If the player looks at him or
 *     comes too close, vanish instead - never be seen;
 *   - forest: in a forest he may stop to chop a few logs of a nearby trunk;
 *   - ending: when the stalk runs out, a mood roll says whether he rushes the player before he is gone;
 *   - never close: keep an 8-12 block gap, jogging faster when the player sprints;
 *   - footfalls: step sounds of the block under him while he moves, so he is heard before he is seen.
 */
public class TorveRixPeekabooGoal extends Goal {
    /**
     * 900 to 1800 ticks at 20 ticks a second; stalkBudget adds a random 0-900 to STALK_MIN, so
     * both ends can come up.
     */
    private static final int STALK_MIN = 900;        // a stalk lasts 45-90s
    private static final int STALK_MAX = 1800;
    private static final int REACH = 40;             // beyond this he cannot be seen
    /**
     * A dot product above 0.42 means he is within about 65 degrees of where the player looks.
     */
    private static final double SEEN_COS = 0.42;     // inside this view cone of the player, he vanishes
    private static final double TOO_CLOSE = 6.0;     // this close he always counts as seen
    // Closer than this he vanishes.
    private static final double PEEK_TOO_CLOSE = 5.0;
    // The follow band: he holds 8-12 blocks from the player, walking while the player walks and
    // running (FOLLOW_RUN_SPEED) only while the player sprints.
    private static final double MIN_GAP = 7.0;
    private static final double FOLLOW_GAP = 12.0;
    private static final double FAR_GAP = 28.0;
    private static final int FOLLOW_REPATH_TICKS = 20;
    private static final double FOLLOW_SPEED = 1.05;
    private static final double FOLLOW_RUN_SPEED = 1.4;
    // Footfalls: ticks between steps while walking and running, and how loud they are.
    private static final int STEP_WALK_TICKS = 9;
    private static final int STEP_RUN_TICKS = 6;
    private static final float STEP_VOLUME = 1.6F;
    // The charge at the end of a stalk.
    private static final double CHARGE_SPEED = 2.21;
    private static final int CHARGE_CAP = 60;

    // Mood shapes the ending: a kind player makes him merely gone, a sour one can make him rush.
    private static final int ATTACK_PCT = 30;
    /**
     * At mood 40 the chance is 30 + 10 * 1.4 = 44 percent; at mood 0 it reaches 100, and from
     * about 71.5 up it is 0.
     */
    private static final float ATTACK_MOOD_SCALE = 1.4F;  // +1.4 percent for each point of mood below 50

    // A forest stalker may chop part of a nearby trunk.
    private static final int STRIP_PCT = 60;          // chance per stalk this one strips a trunk
    /**
     * At one swing every 6 ticks, this is about 8 swings per log.
     */
    private static final int STRIP_TICKS = 50;        // ~2.5s of chopping per log
    private static final int STRIP_LOGS_MAX = 3;

    private final TorveRixEntity mob;
    private Player victim;
    private int stalkTicks;
    private int stalkBudget;
    private int followTicks;
    private int stepTimer;
    private int retryWait;
    private int failedPicks;
    /**
     * Once set, every later tick goes to the ending until the goal is started again.
     */
    private boolean decided;
    private boolean rush;
    private int chargeTicks;

    // Forest stalking: chop up to a few logs of a nearby trunk.
    private boolean willStrip;
    private boolean stripped;
    private int logsStripped;
    private BlockPos stripPos;
    private int stripProgress;
    private int stripTimer;
    private int swingTimer;

    public TorveRixPeekabooGoal(TorveRixEntity mob) {
        this.mob = mob;
        // Claims movement and look, so no other goal using those flags steers him while he stalks.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.isPeekabooActor() && mob.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return mob.m_6084_() && mob.isPeekabooActor();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    /**
     * Every field is reset here, so a goal started again begins a fresh stalk. The strip choice
     * uses the biome where he stands at the start.
     */
    @Override
    public void m_8056_() {
        // The nearest stalkable player within 48 blocks.
        victim = mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 48.0,
                p -> p instanceof Player pl && TorveRixStalkerSpawner.isStalkable(pl));
        stalkTicks = 0;
        followTicks = 0;
        stepTimer = 0;
        retryWait = 0;
        failedPicks = 0;
        decided = false;
        rush = false;
        chargeTicks = 0;
        stripPos = null;
        stripped = false;
        logsStripped = 0;
        stripProgress = 0;
        stripTimer = 0;
        swingTimer = 0;
        stalkBudget = STALK_MIN + mob.m_217043_().m_188503_(STALK_MAX - STALK_MIN + 1);
        willStrip = Config.worldChanges && isForestStalk() && mob.m_217043_().m_188503_(100) < STRIP_PCT;
    }

    @Override
    public void m_8037_() {
        if (decided) {
            tickEnding();
            return;
        }
        stalkTicks++;

        // He was hurt, lost the player, or ran out of time - the stalk is over.
        if (mob.m_21188_() != null) {
            endStalk(false);
            return;
        }
        if (victim == null || !victim.m_6084_() || mob.m_20270_(victim) > 48.0D) {
            endStalk(false);
            return;
        }
        if (stalkTicks >= stalkBudget) {
            endStalk(true);
            return;
        }

        // Now and then, read the signs around him.
        if (stalkTicks % 20 == 0) {
            TorveRixMood.readSignsAround(mob, victim.m_20148_());
        }

        // This comes before the chopping step, so being looked at makes him vanish even mid-chop.
        if (seenBy(victim)) {
            vanish();
            return;
        }
        if (mob.m_20270_(victim) < PEEK_TOO_CLOSE) {
            vanish(); // too close to hide in - never stand in plain sight
            return;
        }

        // Forest stalkers sometimes stop to chop a nearby trunk.
        if (stripPos != null) {
            tickStrip();
            return;
        }
        // Only after 5 seconds, at most once per stalk, with a 4 percent try each tick. Each try
        // samples random spots, so a nearby trunk can still be missed.
        if (willStrip && !stripped && stalkTicks > 100 && mob.m_217043_().m_188503_(100) < 4) {
            BlockPos log = findLogNear(mob.m_20183_(), 5);
            if (log != null) {
                beginStrip(log);
                return;
            }
        }

        // Hold the band: periodically re-pick where to stand.
        followTicks++;
        // After a failed round of picks, he waits FOLLOW_REPATH_TICKS before trying again.
        if (retryWait > 0) {
            retryWait--;
        } else if (mob.m_21573_().m_26571_() || followTicks >= FOLLOW_REPATH_TICKS) {
            pickFollowSpot();
        }
        tickFootsteps();
    }

    // Step sounds while he moves; faster while the player sprints or while he charges.
    private void tickFootsteps() {
        if (mob.m_21573_().m_26571_()) {
            stepTimer = 0; // silent while he stands; the next move starts the walk at a full interval
            return;
        }
        boolean running = (victim != null && victim.m_20142_()) || rush;
        // Walking at 9 ticks per step gives about 2.2 steps a second; running at 6 gives about
        // 3.3.
        stepTimer++;
        int interval = running ? STEP_RUN_TICKS : STEP_WALK_TICKS;
        if (stepTimer >= interval) {
            stepTimer = 0;
            playStepSound();
        }
    }

    private void playStepSound() {
        Level level = mob.m_9236_();
        if (level.f_46443_) {
            return;
        }
        SoundType type = level.m_8055_(mob.m_20183_().m_7495_()).m_60827_();
        // Pitch varies from 0.85 to 1.05 so repeated steps do not sound identical.
        level.m_5594_(null, mob.m_20183_(), type.m_56776_(), SoundSource.NEUTRAL, STEP_VOLUME,
                0.85F + mob.m_217043_().m_188501_() * 0.2F);
    }

    /** Picks a standing spot out of the player's sight, 8-12 blocks from the player on his own side,
        and walks there. Gives up the stalk after three rounds without a spot. */
    private void pickFollowSpot() {
        followTicks = 0;
        double dist = mob.m_20270_(victim);
        // Run only while the player sprints.
        double speed = victim.m_20142_() ? FOLLOW_RUN_SPEED : FOLLOW_SPEED;

        for (int i = 0; i < 24; i++) {
            // The bearing from him to the player. The spot is placed back along it from the
            // player, so it stays on his own side, turned by up to 0.8 radians either way.
            double ang = Math.atan2(victim.m_20189_() - mob.m_20189_(), victim.m_20185_() - mob.m_20185_());
            ang += (mob.m_217043_().m_188500_() - 0.5D) * 1.6D;
            double step = 4.0D + mob.m_217043_().m_188500_() * 4.0D; // 4-8 blocks closer than now
            // Never nearer than 8 or farther than 12 blocks from the player.
            double want = Mth.m_14008_(dist - step, MIN_GAP + 1.0, FOLLOW_GAP);
            double px = victim.m_20185_() - Math.cos(ang) * want;
            double pz = victim.m_20189_() - Math.sin(ang) * want;
            // A standable block at his height or one above or below, never over fluid.
            BlockPos p = null;
            // His own height is tried first, then one below, then one above.
            for (int dy : new int[] {0, -1, 1}) {
                BlockPos c = new BlockPos(Mth.m_14107_(px), mob.m_20183_().m_123342_() + dy, Mth.m_14107_(pz));
                if (standable(c)) {
                    p = c;
                    break;
                }
            }
            // A spot the player could see is never used, even if it is otherwise fine.
            if (p == null || visibleTo(victim, p)) {
                continue;
            }
            // In a forest, the first half of the tries only take spots near a tree.
            boolean needTree = i < 12 && isForestStalk();
            if (needTree && findLogNear(p, 4) == null) {
                continue;
            }
            // A spot with no path is skipped like a visible one.
            if (!mob.m_21573_().m_26519_(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D, speed)) {
                continue;
            }
            failedPicks = 0;
            return;
        }
        // A round fails only when all 24 tries fail. Three failed rounds in a row end the stalk,
        // and any success clears the count.
        failedPicks++;
        if (failedPicks >= 3) {
            endStalk(false);
        } else {
            retryWait = FOLLOW_REPATH_TICKS;
        }
    }

    /** Ends the stalk; a stalk that ran its full time may roll a charge at the player. */
    private void endStalk(boolean roll) {
        // From here on, every tick goes to tickEnding, which vanishes him at once unless a charge
        // is on.
        decided = true;
        chargeTicks = 0;
        // Dropping the trunk here keeps the ending from chopping.
        if (stripPos != null) {
            abandonStrip();
        }
        // He never charges in the Recreated Forest; he simply goes.
        if (mob.m_9236_().m_46472_() == ModDimensions.RECREATED_FOREST_LEVEL) {
            rush = false;
            return;
        }
        rush = roll && victim != null && moodAttackRoll();
        if (rush) {
            mob.m_21573_().m_26519_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), CHARGE_SPEED);
        }
    }

    /** The player's mood sets the attack chance: 30% at a mood of 50, ATTACK_MOOD_SCALE percent more
        for each point below it (less above), clamped to 0-100. */
    private boolean moodAttackRoll() {
        float mood = TorveRixMood.moodOf(victim.m_20148_());
        float pct = ATTACK_PCT + (50.0F - mood) * ATTACK_MOOD_SCALE;
        pct = Mth.m_14036_(pct, 0.0F, 100.0F);
        // The chance is truncated, so 44.9 percent rolls as 44.
        return mob.m_217043_().m_188503_(100) < (int) pct;
    }

    /** After the ending decision: finish the charge if one is on, then vanish for good. */
    private void tickEnding() {
        if (rush && victim != null && victim.m_6084_()) {
            chargeTicks++;
            tickFootsteps();
            if (chargeTicks % 10 == 0) {
                // The charge re-paths every 10 ticks to follow a moving player.
                mob.m_21573_().m_26519_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), CHARGE_SPEED);
            }
            // The charge lasts at most 60 ticks, 3 seconds, or until he is within 3 blocks. It
            // never outlasts the stalk he had.
            if (mob.m_20270_(victim) <= 3.0D || chargeTicks >= CHARGE_CAP) {
                vanish();
            }
        } else {
            vanish();
        }
    }

    /** Starts chopping at the lowest log of the trunk (up to 8 blocks down) and walks over to it. */
    private void beginStrip(BlockPos log) {
        BlockPos base = log;
        // At most 8 steps down, so the chopping starts at the bottom of the trunk and finishOneLog
        // climbs upward from there.
        for (int down = 0; down < 8 && mob.m_9236_().m_8055_(base.m_7495_()).m_204336_(BlockTags.f_13106_); down++) {
            base = base.m_7495_();
        }
        stripPos = base;
        stripProgress = 0;
        stripTimer = 0;
        swingTimer = 0;
        mob.m_21573_().m_26519_(base.m_123341_() + 0.5D, base.m_123342_(), base.m_123343_() + 0.5D, FOLLOW_SPEED);
    }

    private void tickStrip() {
        stripTimer++;
        // The log is gone (broken, burned, or already chopped): count it and move on.
        if (!mob.m_9236_().m_8055_(stripPos).m_204336_(BlockTags.f_13106_)) {
            finishOneLog();
            return;
        }
        double dx = mob.m_20185_() - (stripPos.m_123341_() + 0.5D);
        double dy = mob.m_20186_() - (stripPos.m_123342_() + 0.5D);
        double dz = mob.m_20189_() - (stripPos.m_123343_() + 0.5D);
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // 3 blocks from the log's centre is his reach. Farther than that, he re-paths once a
        // second.
        if (d > 3.0D) {
            if (stripTimer % 20 == 0) {
                mob.m_21573_().m_26519_(stripPos.m_123341_() + 0.5D, stripPos.m_123342_(), stripPos.m_123343_() + 0.5D, FOLLOW_SPEED);
            }
            // Give up a strip he could not reach.
            if (stripTimer > 200) {
                abandonStrip();
            }
            return;
        }
        // He stops moving while chopping, so he stands still at the trunk.
        mob.m_21573_().m_26573_();
        stripProgress++;
        swingTimer++;
        if (swingTimer % 6 == 0) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
            playChopSound(stripPos, true);
        }
        if (stripProgress >= STRIP_TICKS) {
            playChopSound(stripPos, false);
            mob.m_9236_().m_46961_(stripPos, false);
            finishOneLog();
        }
    }

    /** One log done: keep cutting up the trunk, up to STRIP_LOGS_MAX logs, or stop for this stalk. */
    private void finishOneLog() {
        logsStripped++;
        BlockPos above = stripPos.m_7494_();
        if (logsStripped < STRIP_LOGS_MAX && mob.m_9236_().m_8055_(above).m_204336_(BlockTags.f_13106_)) {
            stripPos = above;
            stripProgress = 0;
            stripTimer = 0;
            return;
        }
        stripPos = null;
        // Setting stripped rules out a second trunk in the same stalk.
        stripped = true;
    }

    /** Stops chopping for the rest of this stalk. */
    private void abandonStrip() {
        stripPos = null;
        stripped = true;
    }

    /** Whether this is a forest stalk - trees to strip, a grove to hide in. */
    private boolean isForestStalk() {
        return mob.m_9236_().m_204166_(mob.m_20183_()).m_203656_(BiomeTags.f_207611_);
    }

    /** Whether the player's view cone contains the mob, with a clear line between them. */
    private boolean seenBy(Player p) {
        // The order matters: beyond REACH he is never seen, even up close to a wall; under
        // TOO_CLOSE he is always seen, even behind one.
        double d = mob.m_20270_(p);
        if (d > REACH) {
            return false;
        }
        if (d < TOO_CLOSE) {
            return true; // he is never really hidden this close
        }
        if (!mob.m_142582_(p)) {
            return false; // no line of sight, not seen
        }
        Vec3 look = p.m_20252_(1.0F);
        // The vector to the mob is normalised. The look vector needs no normalising, so the dot
        // product is the cosine of the angle between them.
        Vec3 to = new Vec3(mob.m_20185_() - p.m_20185_(), mob.m_20188_() - p.m_20188_(), mob.m_20189_() - p.m_20189_()).m_82541_();
        return look.m_82526_(to) > SEEN_COS;
    }

    /** Whether a ray from the player's eyes reaches one block above the spot without hitting a block. */
    private boolean visibleTo(Player p, BlockPos spot) {
        Vec3 from = new Vec3(p.m_20185_(), p.m_20188_(), p.m_20189_());
        Vec3 to = new Vec3(spot.m_123341_() + 0.5D, spot.m_123342_() + 1.0D, spot.m_123343_() + 0.5D);
        // Fluids are ignored, so water does not hide a spot; only collidable blocks block the ray.
        HitResult hit = mob.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /** Air at the spot and above it, and a non-air block without fluid under it. */
    private boolean standable(BlockPos p) {
        Level level = mob.m_9236_();
        return level.m_8055_(p).m_60795_() && level.m_8055_(p.m_7494_()).m_60795_()
                && !level.m_8055_(p.m_7495_()).m_60795_()
                && level.m_8055_(p.m_7495_()).m_60819_().m_76178_();
    }

    private BlockPos findLogNear(BlockPos center, int radius) {
        Level level = mob.m_9236_();
        for (int i = 0; i < 30; i++) {
            // The offsets run from -radius to +radius sideways, but from 0 to 6 upward only. With
            // 30 random samples, a present log can still be missed.
            int dx = mob.m_217043_().m_188503_(radius * 2 + 1) - radius;
            int dz = mob.m_217043_().m_188503_(radius * 2 + 1) - radius;
            int dy = mob.m_217043_().m_188503_(7);
            BlockPos p = center.m_7918_(dx, dy, dz);
            if (level.m_8055_(p).m_204336_(BlockTags.f_13106_)) {
                return p;
            }
        }
        return null;
    }

    private void playChopSound(BlockPos pos, boolean hit) {
        Level level = mob.m_9236_();
        if (level.f_46443_) {
            return;
        }
        SoundType type = level.m_8055_(pos).m_60827_();
        level.m_5594_(null, pos, hit ? type.m_56778_() : type.m_56775_(),
                SoundSource.BLOCKS, hit ? 2.0F : 2.5F, 0.9F + mob.m_217043_().m_188501_() * 0.2F);
    }

    private void vanish() {
        mob.m_146870_();
    }
}
