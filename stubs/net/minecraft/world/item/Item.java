// Stand-in for Minecraft's net.minecraft.world.item.Item (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    private static final Map<ResourceLocation, Item> BY_ID = new HashMap<>();
    private final ResourceLocation id;

    /** Host: an item with its registry id (registered on creation). */
    public Item(ResourceLocation id) {
        this.id = id;
        synchronized (BY_ID) {
            BY_ID.put(id, this);
        }
    }

    /** Host: the item with this id (block items included), or null. */
    public static Item byId(ResourceLocation id) {
        synchronized (BY_ID) {
            Item item = BY_ID.get(id);
            if (item != null) return item;
        }
        Block block = Block.byId(id);
        return block == null ? null : block.asItem();
    }

    /** Host: the registry id. */
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
