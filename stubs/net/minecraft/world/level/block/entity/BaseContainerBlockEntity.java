// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity with a fixed number of item slots, saved under "Items" by slot number. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items;

    protected BaseContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state);
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack taken = m_8020_(slot).split(count);
        if (!taken.m_41619_()) {
            if (items[slot].m_41619_()) items[slot] = ItemStack.f_41583_;
            m_6596_();
        }
        return taken;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items[slot] = stack;
        m_6596_();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Items are saved as a compound keyed by slot number, while the game writes a list of
        // stacks each with a Slot byte.
        CompoundTag list = new CompoundTag();
        for (int i = 0; i < items.length; i++) {
            if (!items[i].m_41619_()) list.put(Integer.toString(i), items[i].save(new CompoundTag()));
        }
        tag.put("Items", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        Arrays.fill(items, ItemStack.f_41583_);
        CompoundTag list = tag.getCompound("Items");
        for (String key : list.getAllKeys()) {
            int slot = Integer.parseInt(key);
            if (slot >= 0 && slot < items.length) items[slot] = ItemStack.of(list.getCompound(key));
        }
    }
}
