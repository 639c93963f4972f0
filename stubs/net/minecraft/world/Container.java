// Stand-in for Minecraft's net.minecraft.world.Container (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    /** removeItem: takes up to count from the slot and returns what was taken. */
    ItemStack m_7407_(int slot, int count);

    void m_6836_(int slot, ItemStack stack);
}
