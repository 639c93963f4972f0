// Stand-in for Minecraft's net.minecraft.util.Mth (host class, not the real game): plain behaviour for the mod.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }

    public static int m_14107_(double v) {
        return (int) Math.floor(v);
    }

    public static float m_14036_(float v, float min, float max) {
        return v < min ? min : Math.min(v, max);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    /**
     * Exact Math.cos here, unlike Minecraft, whose Mth.cos reads an approximate sine lookup table.
     */
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
