// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.material;

public abstract class Fluid {
    private final String name;
    private final FluidState state = new FluidState(this);

    protected Fluid(String name) {
        this.name = name;
    }

    /** Host: the state of this fluid (one per fluid in the stand-in). */
    public FluidState defaultFluidState() {
        return state;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
