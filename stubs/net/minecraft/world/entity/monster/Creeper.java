// Stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A creeper: swells while ignited or while a survival player is within 3 blocks in sight, shrinks
 * otherwise; after 30 ticks of swelling it explodes (power 3) and is gone.
 */
public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private boolean ignited;
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public void m_32312_() { ignited = true; }

    /** Host: ticks of swelling so far (0..30). */
    public int getSwell() { return swell; }

    @Override
    public void tick() {
        super.tick();
        if (!m_6084_() || m_9236_().f_46443_) return;
        Player near = m_9236_().m_5788_(m_20185_(), m_20186_(), m_20189_(), 3.0,
                p -> !p.m_5833_() && !((Player) p).m_7500_() && p.m_6084_() && m_142582_(p));
        if (ignited || (near != null && !isNoAi())) swell++;
        else if (swell > 0) swell--;
        if (swell >= MAX_SWELL) {
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 3.0F, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }
}
