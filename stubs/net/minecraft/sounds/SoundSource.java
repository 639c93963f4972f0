// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (host class, not the real game): plain behaviour for the mod.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, BLOCKS
}
