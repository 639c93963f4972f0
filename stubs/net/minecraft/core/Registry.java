// Stand-in for Minecraft's net.minecraft.core.Registry (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core;

/** Only used as a type argument of registry keys. */
public interface Registry<T> {
}
