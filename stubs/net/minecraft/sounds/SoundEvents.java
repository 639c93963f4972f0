// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (host class, not the real game): plain behaviour for the mod.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The sounds the mod plays; identities marked ? in api-surface.md are best guesses from their use. */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_11689_ = holder("ambient.cave");
    public static final SoundEvent f_11850_ = new SoundEvent("entity.enderman.scream");
    public static final SoundEvent f_11908_ = new SoundEvent("entity.generic.big_fall");
    public static final SoundEvent f_12090_ = new SoundEvent("entity.lightning_bolt.thunder");
    public static final SoundEvent f_12288_ = new SoundEvent("block.portal.trigger");
    public static final SoundEvent f_12313_ = new SoundEvent("entity.player.attack.crit");
    public static final SoundEvent f_12316_ = new SoundEvent("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = new SoundEvent("entity.player.attack.sweep");
    public static final SoundEvent f_12323_ = new SoundEvent("entity.player.hurt");
    public static final SoundEvent f_12449_ = new SoundEvent("block.stone_pressure_plate.click_on");
    public static final SoundEvent f_12512_ = new SoundEvent("entity.tnt.primed");
    public static final SoundEvent f_12627_ = new SoundEvent("ambient.cave.spooky");
    public static final SoundEvent f_215762_ = new SoundEvent("entity.warden.heartbeat");
    public static final SoundEvent f_215771_ = new SoundEvent("entity.warden.sonic_boom");

    private SoundEvents() {
    }

    /**
     * Pairs a key with a new SoundEvent; nothing in this stub registers any sound, unlike the
     * game, whose SoundEvents registers each sound in the built-in sound registry.
     */
    private static Holder.Reference<SoundEvent> holder(String id) {
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.SOUND_EVENT, new ResourceLocation(id)), new SoundEvent(id));
    }
}
