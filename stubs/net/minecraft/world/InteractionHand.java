// Stand-in for Minecraft's net.minecraft.world.InteractionHand (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
