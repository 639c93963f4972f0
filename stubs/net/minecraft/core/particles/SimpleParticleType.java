// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    /** Host: a particle named by its id. */
    public SimpleParticleType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
