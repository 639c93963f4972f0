// Stand-in for Minecraft's net.minecraft.tags.BiomeTags (host class, not the real game): plain behaviour for the mod.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class BiomeTags {
    /** IS_FOREST: holds biome keys. */
    public static final TagKey<Biome> f_207611_ = TagKey.of(Registries.BIOME, "is_forest",
            Biomes.f_48205_, Biomes.f_48149_, Biomes.f_186762_);

    private BiomeTags() {
    }
}
