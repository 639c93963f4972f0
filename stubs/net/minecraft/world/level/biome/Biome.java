// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.biome;

/** A biome; the stand-in knows biomes by their key only (see Biomes.holder). */
public class Biome {
}
