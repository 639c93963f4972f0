// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Factory of damage sources for one level. */
public class DamageSources {
    public DamageSource m_269264_() { return new DamageSource("generic", null); }

    public DamageSource m_269333_(LivingEntity attacker) { return new DamageSource("mob", attacker); }

    /** Host: the end of a fall. */
    public DamageSource fall() { return new DamageSource("fall", null); }

    /** Host: an explosion caused by the given entity (may be null). */
    public DamageSource explosion(Entity cause) { return new DamageSource("explosion", cause); }
}
