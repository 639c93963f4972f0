// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.BlockPathTypes (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.pathfinder;

/** What a path cell is, with the default malus a mob gives it (negative = never walk there). */
public enum BlockPathTypes {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WATER(8.0F);

    private final float malus;

    BlockPathTypes(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
