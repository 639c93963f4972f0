// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** Hit particles at the player's eyes on the punch (guessed: crit). */
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");

    private ParticleTypes() {
    }
}
