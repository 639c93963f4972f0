// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
