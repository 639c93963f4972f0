// Stand-in for Forge's net.minecraftforge.common.MinecraftForge (host class, not the real Forge).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The FORGE bus: game events. */
    public static final IEventBus EVENT_BUS = new IEventBus();
}
