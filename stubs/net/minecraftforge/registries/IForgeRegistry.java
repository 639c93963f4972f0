// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (host class, not the real Forge).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;

/** Entries by id; an entry may be told its id when it is registered. */
public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final BiConsumer<ResourceLocation, V> onRegister;

    IForgeRegistry(BiConsumer<ResourceLocation, V> onRegister) {
        this.onRegister = onRegister;
    }

    public void register(ResourceLocation id, V value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        entries.put(id, value);
        onRegister.accept(id, value);
    }

    public V getValue(ResourceLocation id) {
        return entries.get(id);
    }
}
