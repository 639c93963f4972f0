// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.JumpControl (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** A jump asked for this tick: on ground it sets the upward speed to 0.42; in water it swims up (+0.04). */
public class JumpControl {
    protected final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    /** jump */
    public void m_24901_() {
        jump = true;
    }

    public void tick() {
        if (!jump) return;
        jump = false;
        Vec3 d = mob.m_20184_();
        if (mob.m_20069_()) {
            mob.m_20334_(d.f_82479_, d.f_82480_ + 0.04, d.f_82481_);
        } else if (mob.m_20096_()) {
            mob.m_20334_(d.f_82479_, 0.42, d.f_82481_);
        }
    }
}
