/*
 * Turns a mob toward an entity or a point by deriving yaw from the X/Z offset and pitch from the
 * height offset against the mob's m_20188_() value. The instant methods write the full angle
 * through apply, while the smooth ones use rotateToward, which moves at most speed degrees per
 * call and so needs repeated calls to finish a large turn. Each faces method also hands the same
 * point to m_21563_().m_24950_, with limits of 90 for the instant ones and speed for the smooth
 * ones.
 */
package com.torverix.entity.ai;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class TorveRixFacing {

    private TorveRixFacing() {}

    public static void faceTarget(Mob mob, net.minecraft.world.entity.LivingEntity target) {
        double dx = target.m_20185_() - mob.m_20185_();
        double dy = target.m_20188_() - mob.m_20188_();
        double dz = target.m_20189_() - mob.m_20189_();
        float yaw   = yawOf(dx, dz);
        float pitch = pitchOf(dy, dx, dz);
        apply(mob, yaw, pitch);
        mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), 90f, 90f);
    }

    public static void facePoint(Mob mob, double x, double y, double z) {
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20188_();
        double dz = z - mob.m_20189_();
        float yaw   = yawOf(dx, dz);
        float pitch = pitchOf(dy, dx, dz);
        apply(mob, yaw, pitch);
        mob.m_21563_().m_24950_(x, y, z, 90f, 90f);
    }

    public static void faceTargetSmooth(Mob mob, net.minecraft.world.entity.LivingEntity target, float speed) {
        if (target == null) return;
        double dx = target.m_20185_() - mob.m_20185_();
        double dy = target.m_20188_() - mob.m_20188_();
        double dz = target.m_20189_() - mob.m_20189_();
        float wantYaw   = yawOf(dx, dz);
        float wantPitch = pitchOf(dy, dx, dz);
        rotateToward(mob, wantYaw, wantPitch, speed);
        mob.m_21563_().m_24950_(target.m_20185_(), target.m_20188_(), target.m_20189_(), speed, speed);
    }

    public static void facePointSmooth(Mob mob, double x, double y, double z, float speed) {
        double dx = x - mob.m_20185_();
        double dy = y - mob.m_20188_();
        double dz = z - mob.m_20189_();
        float wantYaw   = yawOf(dx, dz);
        float wantPitch = pitchOf(dy, dx, dz);
        rotateToward(mob, wantYaw, wantPitch, speed);
        mob.m_21563_().m_24950_(x, y, z, speed, speed);
    }

    public static void rotateToward(Mob mob, float wantYaw, float wantPitch, float speed) {
        // Wrapping the difference picks the shorter turn: f_20883_ at 170 and a wanted yaw of -170
        // give -340, wrapped to +20, instead of a 340-degree turn.
        float yawDiff = normalizeAngleDeg(wantYaw - mob.f_20883_);
        // With speed 10 and a difference of 20 the step is 10, so reaching the target takes two
        // calls.
        float yawStep = Mth.m_14036_(yawDiff, -speed, speed);
        float newYaw  = mob.f_20883_ + yawStep;
        mob.m_146922_(newYaw);
        mob.f_20883_ = newYaw;
        mob.f_20885_ = newYaw;

        // Pitch is not wrapped, since pitchOf only yields values between -90 and 90.
        float pitchDiff = wantPitch - mob.m_146909_();
        float pitchStep = Mth.m_14036_(pitchDiff, -speed, speed);
        mob.m_146926_(mob.m_146909_() + pitchStep);
    }

    /** The world yaw (in entity-yRot terms) that points from the mob toward (x,z). */
    public static float yawTowards(Mob mob, double x, double z) {
        double dx = x - mob.m_20185_();
        double dz = z - mob.m_20189_();
        return yawOf(dx, dz);
    }

    /** Wrap an angle to [-180, 180). */
    public static float normalizeAngleDeg(float deg) {
        // Java's % keeps the sign of the dividend: 540 becomes 180 and then -180, and -540 becomes
        // -180, which is kept.
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }

    private static float yawOf(double dx, double dz) {
        // Subtracting 90 gives 0 for an offset along +Z, -90 along +X and 90 along -X; the result
        // is left unwrapped because rotateToward wraps the difference.
        return (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
    }

    private static float pitchOf(double dy, double dx, double dz) {
        // Negated, so a point above gives a negative pitch: dy 1 over a horizontal distance of 1
        // gives -45.
        return (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
    }

    /**
     * Writes the yaw into both f_20883_ and f_20885_ along with the rotation setters, so no field
     * lags behind after an instant turn.
     */
    private static void apply(Mob mob, float yaw, float pitch) {
        mob.m_146922_(yaw);
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
        mob.m_146926_(pitch);
    }
}
