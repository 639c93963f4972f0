// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
