// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    // Host materials (plain names).
    public static final SoundType EMPTY = new SoundType("empty", 1.0f, 1.0f);
    public static final SoundType STONE = new SoundType("stone", 1.0f, 1.0f);
    public static final SoundType WOOD = new SoundType("wood", 1.0f, 1.0f);
    public static final SoundType GRASS = new SoundType("grass", 1.0f, 1.0f);
    public static final SoundType GRAVEL = new SoundType("gravel", 1.0f, 1.0f);
    public static final SoundType SAND = new SoundType("sand", 1.0f, 1.0f);
    public static final SoundType GLASS = new SoundType("glass", 1.0f, 1.0f);
    public static final SoundType WOOL = new SoundType("wool", 1.0f, 1.0f);

    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, hitSound, fallSound;

    /** Host: the sounds block.NAME.break/step/hit/fall. */
    public SoundType(String name, float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
        // Event names are built from the material name here; the game's types take fixed events
        // and also carry a place sound, absent here.
        breakSound = new SoundEvent("block." + name + ".break");
        stepSound = new SoundEvent("block." + name + ".step");
        hitSound = new SoundEvent("block." + name + ".hit");
        fallSound = new SoundEvent("block." + name + ".fall");
    }

    public float m_56773_() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    public SoundEvent m_56775_() {
        return breakSound;
    }

    public SoundEvent m_56776_() {
        return stepSound;
    }

    public SoundEvent m_56778_() {
        return hitSound;
    }

    public SoundEvent m_56779_() {
        return fallSound;
    }
}
