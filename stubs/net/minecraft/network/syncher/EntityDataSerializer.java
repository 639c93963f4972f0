// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer (host class, not the real game): plain behaviour for the mod.
package net.minecraft.network.syncher;

/** The value kind of a synced entry (no network here, so it only names the kind). */
public interface EntityDataSerializer<T> {
}
