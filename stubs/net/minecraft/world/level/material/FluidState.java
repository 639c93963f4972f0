// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_76178_() {
        return fluid == Fluids.EMPTY;
    }

    /** Host: the fluid. */
    public Fluid getType() {
        return fluid;
    }

    /** Host: true if the fluid is in the tag (e.g. FluidTags WATER). */
    public boolean is(TagKey<Fluid> tag) {
        return tag.contains(fluid);
    }

    @Override
    public String toString() {
        return "FluidState{" + fluid + "}";
    }
}
