// Stand-in for Minecraft's net.minecraft.tags.BlockTags (host class, not the real game): plain behaviour for the mod.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Block tags as sets of the stand-in's blocks; identities marked ? in api-surface.md are guesses from their use. */
public final class BlockTags {
    public static final TagKey<Block> f_13106_ = tag("logs", Blocks.f_49999_, Blocks.f_50001_);
    public static final TagKey<Block> f_13035_ = tag("leaves", Blocks.f_50050_, Blocks.f_50052_);
    public static final TagKey<Block> f_13090_ = tag("planks", Blocks.f_50705_);
    public static final TagKey<Block> f_13096_ = tag("wooden_stairs", Blocks.f_50086_);
    public static final TagKey<Block> f_13097_ = tag("wooden_slabs", Blocks.OAK_SLAB);
    public static final TagKey<Block> f_13095_ = tag("wooden_doors", Blocks.f_50154_);
    public static final TagKey<Block> f_13098_ = tag("wooden_fences", Blocks.OAK_FENCE);
    public static final TagKey<Block> f_13102_ = tag("wooden_trapdoors", Blocks.OAK_TRAPDOOR);
    public static final TagKey<Block> f_13038_ = tag("beds", Blocks.f_50028_);
    public static final TagKey<Block> f_13032_ = tag("walls", Blocks.COBBLESTONE_WALL);
    /** ? house structure list: standing signs. */
    public static final TagKey<Block> f_13089_ = tag("standing_signs", Blocks.f_50095_);
    /** ? house structure list (1.19-era): natural logs. */
    public static final TagKey<Block> f_215838_ = tag("overworld_natural_logs", Blocks.f_49999_, Blocks.f_50001_);
    public static final TagKey<Block> f_13061_ = tag("base_stone_overworld", Blocks.STONE);
    /** ? mineable (1.17-era): stone ore replaceables. */
    public static final TagKey<Block> f_144262_ = tag("stone_ore_replaceables", Blocks.STONE);
    /** ? mineable (1.17-era): deepslate ore replaceables (the stand-in has no deepslate). */
    public static final TagKey<Block> f_144258_ = tag("deepslate_ore_replaceables");

    private BlockTags() {
    }

    private static TagKey<Block> tag(String name, Block... blocks) {
        return TagKey.of(Registries.BLOCK, name, (Object[]) blocks);
    }
}
