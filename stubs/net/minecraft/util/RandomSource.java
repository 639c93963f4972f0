// Stand-in for Minecraft's net.minecraft.util.RandomSource (host class, not the real game): plain behaviour for the mod.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int m_188503_(int bound);

    float m_188501_();

    double m_188500_();

    boolean m_188499_();

    /** Host: a randomly seeded source. */
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    /** Host: a source with a fixed seed (same seed, same sequence). */
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return r.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return r.nextFloat();
            }

            @Override
            public double m_188500_() {
                return r.nextDouble();
            }

            @Override
            public boolean m_188499_() {
                return r.nextBoolean();
            }
        };
    }
}
