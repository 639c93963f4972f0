// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor (host class, not the real game): plain behaviour for the mod.
package net.minecraft.network.syncher;

/** A synced-data key; one static instance per entry, compared by reference. */
public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    public int getId() { return id; }
}
