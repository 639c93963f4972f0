package com.torverix.entity.ai;

import com.torverix.entity.TorveRixEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Once a run-off is requested, Green Steve sprints away along a free lane and
 * vanishes when unobserved for a moment, when far away and unwatched, or past
 * {@value #VANISH_DISTANCE} blocks.
 */
public class TorveRixRunOffGoal extends Goal {
    private static final double RUN_SPEED = 2.04;
    private static final double VANISH_DISTANCE = 112;
    // Distance past which he vanishes as soon as nobody is watching him.
    private static final double UNWATCHED_VANISH_DIST = 64;
    /** Unobserved this many ticks → vanished. */
    private static final int UNSEEN_TICKS = 30;
    private static final int LANE_AHEAD = 28;

    private final TorveRixEntity mob;
    /**
     * Reset on each start; counts consecutive ticks in which no qualifying player sees him.
     */
    private int unseenTicks;

    public TorveRixRunOffGoal(TorveRixEntity mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.isRunOffRequested() && mob.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return mob.m_6084_() && mob.isRunOffRequested();
    }

    @Override
    public boolean m_183429_() { return true; }

    @Override
    public void m_8056_() {
        unseenTicks = 0;
        pickLane(nearestThreatOrNull());
    }

    @Override
    public void m_8037_() {
        Player threat = nearestThreatOrNull();
        // With nobody qualifying within 128 blocks, dist is Double.MAX_VALUE, so both distance
        // tests below pass and he vanishes on the first such tick.
        double dist = threat == null ? Double.MAX_VALUE : mob.m_20270_(threat);
        // Seen only with line of sight plus either being within 6 blocks or inside the player's
        // view cone; a player facing away beyond 6 blocks does not count.
        boolean seenNow = threat != null && mob.m_142582_(threat)
                && (dist < 6 || insideViewCone(threat));
        if (seenNow) unseenTicks = 0; else unseenTicks++;

        if (mob.m_21573_().m_26571_()) pickLane(threat);

        if (unseenTicks >= UNSEEN_TICKS
                || (dist > UNWATCHED_VANISH_DIST && !seenNow)
                || dist > VANISH_DISTANCE) {
            vanish();
        }
    }

    /**
     * Nearest living player within 128 blocks who is neither in creative nor
     * in spectator mode.
     */
    private Player nearestThreatOrNull() {
        return mob.m_9236_().m_5788_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 128,
                p -> p instanceof Player pl && pl.m_6084_()
                        && !pl.m_7500_() && !pl.m_5833_());
    }

    private void pickLane(Player threat) {
        Vec3 away;
        if (threat != null) {
            away = new Vec3(mob.m_20185_() - threat.m_20185_(), 0, mob.m_20189_() - threat.m_20189_());
        } else {
            double ang = mob.m_217043_().m_188500_() * Math.PI * 2;
            away = new Vec3(Math.cos(ang), 0, Math.sin(ang));
        }
        double len = away.m_82553_();
        // A player straight above or below gives a zero horizontal vector; fall back to +X instead
        // of dividing by zero.
        if (len < 0.001) { away = new Vec3(1, 0, 0); len = 1; }
        away = away.m_82490_(1 / len);
        // Prefer the straight-away lane, then nudge the heading until
        // something is reachable — no point running into a wall.
        for (double spin : new double[] { 0, 0.7, -0.7, 1.4, -1.4 }) {
            // Spins are radians, about 0, ±40 and ±80 degrees; the first heading m_26519_ accepts
            // wins, and if none does, no new path is set this call.
            double c = Math.cos(spin), s = Math.sin(spin);
            // Rotates the unit (x, z) heading by spin, so the target always lies LANE_AHEAD = 28
            // blocks out horizontally.
            double dx = away.f_82479_ * c - away.f_82481_ * s;
            double dz = away.f_82479_ * s + away.f_82481_ * c;
            double tx = mob.m_20185_() + dx * LANE_AHEAD;
            double tz = mob.m_20189_() + dz * LANE_AHEAD;
            if (mob.m_21573_().m_26519_(tx, mob.m_20186_(), tz, RUN_SPEED)) return;
        }
    }

    private boolean insideViewCone(Player threat) {
        // Roughly "could plausibly see him" rather than target-grade sight.
        Vec3 look = threat.m_20252_(1);
        Vec3 to = new Vec3(mob.m_20185_() - threat.m_20185_(), mob.m_20188_() - threat.m_20188_(),
                mob.m_20189_() - threat.m_20189_()).m_82541_();
        // A dot product above 0.5 means within about 60 degrees of the look direction when both
        // vectors are unit length, a 120-degree cone.
        return look.m_82526_(to) > 0.5;
    }

    private void vanish() {
        mob.m_146870_();
    }
}
