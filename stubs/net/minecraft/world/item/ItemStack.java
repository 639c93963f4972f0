// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;

    public ItemStack(ItemLike thing) {
        this(thing, 1);
    }

    /** Host: a stack of count items. */
    public ItemStack(ItemLike thing, int count) {
        this.item = thing == null ? null : thing.asItem();
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || count <= 0 || item == Blocks.f_50016_.asItem();
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public boolean m_150930_(Item other) {
        return !m_41619_() && item == other;
    }

    /** Host: takes up to n items off this stack into a new stack. */
    public ItemStack split(int n) {
        int taken = Math.min(n, m_41613_());
        if (taken <= 0) return f_41583_;
        count -= taken;
        return new ItemStack(item, taken);
    }

    /** Host: writes id and Count into tag. */
    public CompoundTag save(CompoundTag tag) {
        tag.m_128359_("id", m_41619_() ? "minecraft:air" : item.getId().toString());
        tag.m_128405_("Count", m_41613_());
        return tag;
    }

    /** Host: reads a stack written by save (unknown ids give EMPTY). */
    public static ItemStack of(CompoundTag tag) {
        Item item = tag.m_128441_("id") ? Item.byId(new ResourceLocation(tag.m_128461_("id"))) : null;
        return item == null ? f_41583_ : new ItemStack(item, tag.m_128451_("Count"));
    }

    @Override
    public String toString() {
        return m_41619_() ? "0 air" : count + " " + item;
    }
}
