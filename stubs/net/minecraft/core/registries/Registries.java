// Stand-in for Minecraft's net.minecraft.core.registries.Registries (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class Registries {
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.registryKey("dimension");
    // Host registry keys (plain names).
    public static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.registryKey("block");
    public static final ResourceKey<Registry<Fluid>> FLUID = ResourceKey.registryKey("fluid");
    public static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.registryKey("worldgen/biome");
    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = ResourceKey.registryKey("sound_event");

    private Registries() {
    }
}
