// Stand-in for Minecraft's net.minecraft.sounds.SoundEvent (host class, not the real game): plain behaviour for the mod.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    /** Host: a sound named by its id, e.g. "block.stone.break". */
    public SoundEvent(String id) {
        this.location = new ResourceLocation(id);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
