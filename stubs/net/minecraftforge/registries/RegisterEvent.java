// Stand-in for Forge's net.minecraftforge.registries.RegisterEvent (host class, not the real Forge).
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus when the registries are filled. */
public class RegisterEvent extends Event {
}
