// Stand-in for Forge's net.minecraftforge.fml.event.config.ModConfigEvent (host class, not the real Forge).
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once a config has been read from its file. */
public abstract class ModConfigEvent extends Event {
    public static class Loading extends ModConfigEvent {
    }
}
