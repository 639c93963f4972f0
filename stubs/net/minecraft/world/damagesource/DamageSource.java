// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What dealt damage: a kind name and the entity responsible (null for none). */
public class DamageSource {
    private final String kind;
    private final Entity attacker;

    public DamageSource(String kind, Entity attacker) {
        this.kind = kind;
        this.attacker = attacker;
    }

    public String kind() { return kind; }

    public Entity attacker() { return attacker; }

    @Override
    public String toString() { return attacker == null ? kind : kind + " by " + attacker; }
}
