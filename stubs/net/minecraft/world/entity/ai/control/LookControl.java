// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/**
 * Turns the head (yHeadRot) and pitch (xRot) toward a point, at most the given degrees per tick.
 * A point holds for two ticks, so goals ticked every other tick keep the head on it; with none
 * the head eases back to the body. Past 75 degrees from the head, the body turns along.
 */
public class LookControl {
    private static final float MAX_HEAD_FROM_BODY = 75.0F;

    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private int lookTicks;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /** setLookAt(x, y, z) at the default turn speeds (10 degrees yaw, 40 pitch). */
    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, 10.0F, 40.0F);
    }

    /** setLookAt(x, y, z, max yaw turn per tick, max pitch turn per tick) */
    public void m_24950_(double x, double y, double z, float yMaxRot, float xMaxRot) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        yMaxRotSpeed = yMaxRot;
        xMaxRotAngle = xMaxRot;
        lookTicks = 2;
    }

    public void tick() {
        if (lookTicks > 0) {
            lookTicks--;
            double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (horizontal > 1.0E-5 || Math.abs(dy) > 1.0E-5) {
                float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                float pitch = (float) -(Math.atan2(dy, horizontal) * (180.0 / Math.PI));
                if (horizontal > 1.0E-5) mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, yMaxRotSpeed);
                mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
            }
        } else {
            mob.f_20885_ = rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
            mob.m_146926_(rotateTowards(mob.m_146909_(), 0.0F, 10.0F));
        }
        float apart = wrapDegrees(mob.f_20885_ - mob.f_20883_);
        if (Math.abs(apart) > MAX_HEAD_FROM_BODY) {
            mob.f_20883_ = mob.f_20885_ - Math.copySign(MAX_HEAD_FROM_BODY, apart);
        }
    }

    /** from turned toward to the short way round, by at most max degrees. */
    static float rotateTowards(float from, float to, float max) {
        float diff = wrapDegrees(to - from);
        return from + Math.max(-max, Math.min(max, diff));
    }

    static float wrapDegrees(float deg) {
        deg %= 360.0F;
        if (deg >= 180.0F) deg -= 360.0F;
        if (deg < -180.0F) deg += 360.0F;
        return deg;
    }
}
