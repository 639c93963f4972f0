// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.FloatGoal (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

/** Keeps a mob that is more than waist-deep in water swimming up (jumping), 80% of ticks as in the game. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        BlockPos waist = BlockPos.m_274561_(mob.m_20185_(), mob.m_20186_() + 0.4, mob.m_20189_());
        return mob.m_20069_() && !mob.m_9236_().m_6425_(waist).m_76178_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188501_() < 0.8F) mob.m_21569_().m_24901_();
    }
}
