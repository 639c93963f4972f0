// Stand-in for Minecraft's net.minecraft.world.level.ItemLike (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** Host: the item this stands for. */
    Item asItem();
}
