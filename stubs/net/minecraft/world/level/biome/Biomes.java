// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> f_48205_ = key("forest");
    public static final ResourceKey<Biome> f_48149_ = key("birch_forest");
    /** Third forest biome of the forest locator (guessed: old growth birch forest). */
    public static final ResourceKey<Biome> f_186762_ = key("old_growth_birch_forest");
    /** Host: the overworld's biome unless set (plain name). */
    public static final ResourceKey<Biome> PLAINS = key("plains");
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new HashMap<>();

    private Biomes() {
    }

    /** Host: the key for a biome id such as "minecraft:forest". */
    public static ResourceKey<Biome> key(String id) {
        return ResourceKey.m_135785_(Registries.BIOME, new ResourceLocation(id));
    }

    /** Host: the one holder of the biome with this key. */
    public static synchronized Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new Biome()));
    }
}
