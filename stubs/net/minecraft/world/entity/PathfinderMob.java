// Stand-in for Minecraft's net.minecraft.world.entity.PathfinderMob (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that finds paths over land (the navigation of every mob here). */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
