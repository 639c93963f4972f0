// Stand-in for Minecraft's net.minecraft.world.entity.item.PrimedTnt (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Lit TNT: falls, and after an 80-tick fuse explodes (power 4) and is gone. */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        travel();
        if (--fuse <= 0 && !m_9236_().f_46443_) {
            m_146870_();
            m_9236_().m_254849_(this, m_20185_(), m_20186_() + 0.0625, m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
        }
    }
}
