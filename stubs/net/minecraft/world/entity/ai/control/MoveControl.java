// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.control;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Walks the mob toward the position set this tick (navigation and goals set it every tick, as in
 * the game): turns yRot and the body up to 90 degrees a tick and sets the horizontal speed to
 * MOVEMENT_SPEED * speed (no more than the distance left) while on ground or in water; in the air
 * the mob keeps its momentum. Jumps when the point is over a step up close by or a wall taller
 * than a step is just ahead. With no position set, a walking mob stops.
 */
public class MoveControl {
    private static final double STEP_HEIGHT = 0.6;

    protected final Mob mob;
    private double wantedX, wantedY, wantedZ, speedModifier;
    private boolean hasWanted, walking;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    /** setWantedPosition(x, y, z, speed) */
    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) {
            if (walking) halt();
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20186_(), dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        AttributeInstance attr = mob.m_21051_(Attributes.f_22279_);
        double speed = (attr == null ? 0.0 : attr.m_22115_()) * speedModifier;
        if (dist < 1.0E-3 || speed <= 0.0) {
            halt();
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float newYaw = LookControl.rotateTowards(mob.m_146908_(), yaw, 90.0F);
        mob.m_146922_(newYaw);
        mob.f_20883_ = newYaw;
        if (mob.m_20096_() || mob.m_20069_()) {
            double v = Math.min(speed, dist);
            mob.m_20334_(dx / dist * v, mob.m_20184_().f_82480_, dz / dist * v);
            walking = true;
        }
        if ((dy > STEP_HEIGHT && dist < Math.max(1.0, mob.m_20205_())) || wallAhead(dx / dist, dz / dist)) {
            mob.m_21569_().m_24901_();
        }
    }

    private void halt() {
        walking = false;
        Vec3 d = mob.m_20184_();
        if (mob.m_20096_() || mob.m_20069_()) mob.m_20334_(0.0, d.f_82480_, 0.0);
    }

    /** A block just ahead whose top is more than a step above the feet. */
    private boolean wallAhead(double dirX, double dirZ) {
        double probe = mob.m_20205_() / 2.0 + 0.2;
        Level level = mob.m_9236_();
        BlockPos pos = BlockPos.m_274561_(mob.m_20185_() + dirX * probe, mob.m_20186_() + 0.3, mob.m_20189_() + dirZ * probe);
        VoxelShape shape = level.m_8055_(pos).m_60812_(level, pos);
        return !shape.m_83281_() && pos.m_123342_() + shape.m_83297_(Direction.Axis.Y) - mob.m_20186_() > STEP_HEIGHT;
    }
}
