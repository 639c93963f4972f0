// Stand-in for Minecraft's net.minecraft.world.level.Explosion (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An explosion at a point: hurts and pushes living entities within twice its power, may break blocks within its power. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 position;
    private final float power;
    private final boolean breaksBlocks;

    public Explosion(Level level, Entity source, double x, double y, double z, float power, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.position = new Vec3(x, y, z);
        this.power = power;
        this.breaksBlocks = breaksBlocks;
    }

    public Vec3 getPosition() { return position; }

    /** Host: applies the explosion to the level. */
    public void explode() {
        double reach = power * 2.0;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(position.f_82479_, position.f_82480_, position.f_82481_,
                position.f_82479_, position.f_82480_, position.f_82481_).m_82400_(reach), e -> e != source)) {
            Vec3 away = e.m_20182_().m_82546_(position);
            double dist = away.m_82553_();
            if (dist > reach) continue;
            // Unlike the game, which scales impact by how much of the entity the blast can see,
            // this stub ignores any blocks in between.
            double impact = 1.0 - dist / reach;
            e.m_6469_(level.m_269111_().explosion(source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            if (dist > 1.0E-4) e.m_20256_(e.m_20184_().m_82549_(away.m_82490_(impact / dist)));
            e.f_19864_ = true;
        }
        if (!breaksBlocks) return;
        int r = Mth.m_14143_(power);
        BlockPos centre = BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
        for (BlockPos pos : BlockPos.m_121940_(centre.m_7918_(-r, -r, -r), centre.m_7918_(r, r, r))) {
            // Unlike the game, which traces resistance rays, this stub clears every block in the
            // sphere except one kind.
            if (pos.m_123331_(centre) <= power * power && !level.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                level.m_7731_(pos.m_7949_(), Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }
}
