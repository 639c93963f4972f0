// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.Boat (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A boat: floats up to the water surface and rests on it; on land it falls. Riders sit on it (startRiding). */
public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** In water when water is at its bottom or just below it (a boat rests on the surface). */
    @Override
    public boolean m_20069_() {
        return super.m_20069_() || !m_9236_().m_6425_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.1, m_20189_())).m_76178_();
    }

    @Override
    public void tick() {
        super.tick();
        if (!m_9236_().m_6425_(m_20183_()).m_76178_()) {
            m_20334_(m_20184_().f_82479_ * 0.9, 0.04, m_20184_().f_82481_ * 0.9);
            move(m_20184_());
        } else if (m_20069_()) {
            Vec3 v = m_20184_().m_82490_(0.9);
            m_20334_(v.f_82479_, 0, v.f_82481_);
            move(m_20184_());
        } else {
            travel();
        }
    }
}
