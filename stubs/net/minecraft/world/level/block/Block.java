// Stand-in for Minecraft's net.minecraft.world.level.block.Block (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    private static final Map<ResourceLocation, Block> BY_ID = new HashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;
    private ResourceLocation id;
    private Item item;

    /** Host: a block with its settings and state properties (each defaults to its first value). */
    public Block(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) values.put(p, p.getPossibleValues().get(0));
        defaultState = state(values);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    /** Host: the one state of this block with these values. */
    public synchronized BlockState state(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, values));
    }

    /** Host: the block entity this block keeps at pos (signs, chests, barrels, furnaces), else null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    void register(ResourceLocation id) {
        this.id = id;
        synchronized (BY_ID) {
            BY_ID.put(id, this);
        }
    }

    /** Host: the block with this id, or null. */
    public static Block byId(ResourceLocation id) {
        if (Blocks.f_50016_ == null) return null; // makes sure Blocks is loaded
        synchronized (BY_ID) {
            return BY_ID.get(id);
        }
    }

    /** Host: the registry id. */
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public synchronized Item asItem() {
        if (item == null) item = new Item(id);
        return item;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
