/*
 * Makes a mob occasionally look toward a nearby visible player who passes the m_6084_, m_7500_ and
 * m_5833_ checks, for a limited time. m_8036_ passes only when m_188501_() is below 0.02. It then
 * takes the nearest matching player within lookDistance and records their position at m_20188_
 * height. m_8056_ sets the hold and lose-sight counters, and m_8037_ refreshes or decays them
 * while facing the last seen position. m_8045_ ends the look when either counter reaches zero or
 * the player leaves range.
 */
package com.torverix.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class LookAtSurvivalPlayersGoal extends Goal {
    private static final float NOTICE_CHANCE = 0.02f;
    private static final int MIN_STARE_TICKS = 100;
    private static final int MAX_STARE_TICKS = 140;
    /**
     * After 40 ticks without sight the look ends; each sighting refills the count.
     */
    private static final int LOSE_SIGHT_TICKS = 40;

    private final Mob mob;
    private final float lookDistance;
    private Player target;
    private int holdTime;
    private Vec3 lastSeenPos;
    private int loseSightTime;

    public LookAtSurvivalPlayersGoal(Mob mob, float lookDistance) {
        this.mob = mob;
        this.lookDistance = lookDistance;
        this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= NOTICE_CHANCE) return false;

        Player nearest = mob.m_9236_().m_5788_(
                mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                lookDistance,
                potential -> potential instanceof Player player&&(player.m_6084_()&&!player.m_7500_()&&!player.m_5833_()&&canSeeTarget(player))
        );
        if (nearest == null) return false;

        this.target = nearest;
        this.lastSeenPos = new Vec3(nearest.m_20185_(), nearest.m_20188_(), nearest.m_20189_());
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Distance is compared squared: a lookDistance of 8 allows up to 64.
        return target != null
            && target.m_6084_()
            && !target.m_7500_()
            && !target.m_5833_()
            && mob.m_20280_(target) <= lookDistance * lookDistance
            && loseSightTime > 0
            && holdTime > 0;
    }

    @Override
    public void m_8056_() {
        // 5s -> 7s
        holdTime = MIN_STARE_TICKS + mob.m_217043_().m_188503_(MAX_STARE_TICKS - MIN_STARE_TICKS + 1);
        loseSightTime = LOSE_SIGHT_TICKS;
    }

    @Override
    public void m_8041_() {
        target = null;
        lastSeenPos = null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (canSeeTarget(target)) {
            lastSeenPos = new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_());
            loseSightTime = LOSE_SIGHT_TICKS;
        } else {
            loseSightTime--;
        }

        // While the player is unseen, the mob keeps facing lastSeenPos instead of tracking them.
        if (lastSeenPos != null) mob.m_21563_().m_24946_(lastSeenPos.f_82479_, lastSeenPos.f_82480_, lastSeenPos.f_82481_);
        holdTime--;
    }

    private boolean canSeeTarget(Player player) {
        return mob.m_142582_(player);
    }
}
