// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
