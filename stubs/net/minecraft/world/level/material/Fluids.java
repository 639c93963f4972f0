// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.material;

/** Host: the stand-in's fluids (plain names). */
public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty") { };
    public static final Fluid WATER = new Fluid("water") { };

    private Fluids() {
    }
}
