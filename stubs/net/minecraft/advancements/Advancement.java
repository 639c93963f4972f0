// Stand-in for Minecraft's net.minecraft.advancements.Advancement (host class, not the real game): plain behaviour for the mod.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

import java.util.List;

/** An advancement read from data/<ns>/advancements/<path>.json: its id and the names of its criteria. */
public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    public Advancement(ResourceLocation id, List<String> criteria) {
        this.id = id;
        this.criteria = List.copyOf(criteria);
    }

    public ResourceLocation getId() { return id; }

    public List<String> criteria() { return criteria; }

    @Override
    public String toString() { return id.toString(); }
}
