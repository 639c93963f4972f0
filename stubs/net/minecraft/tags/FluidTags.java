// Stand-in for Minecraft's net.minecraft.tags.FluidTags (host class, not the real game): plain behaviour for the mod.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidTags {
    public static final TagKey<Fluid> f_13131_ = TagKey.of(Registries.FLUID, "water", Fluids.WATER);

    private FluidTags() {
    }
}
