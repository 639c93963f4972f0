// Stand-in for Minecraft's net.minecraft.world.item.Items (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_42354_ = new Item(new ResourceLocation("turtle_helmet"));

    private Items() {
    }
}
