// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A farm animal (no vanilla animals are spawned by the stand-in; hosts may subclass). */
public abstract class Animal extends PathfinderMob {
    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }
}
