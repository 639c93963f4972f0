// Stand-in for Minecraft's net.minecraft.tags.TagKey (host class, not the real game): plain behaviour for the mod.
package net.minecraft.tags;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named tag that holds its members as a set (values, or ResourceKeys for biomes). */
public final class TagKey<T> {
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;
    private final Set<Object> members;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location, Set<Object> members) {
        this.registry = registry;
        this.location = location;
        this.members = members;
    }

    /** Host: a tag of the given registry with a fixed member set. */
    public static <T> TagKey<T> of(ResourceKey<? extends Registry<T>> registry, String path, Object... members) {
        return new TagKey<>(registry, new ResourceLocation(path), Set.of(members));
    }

    /** Host: membership test. */
    public boolean contains(Object member) {
        return members.contains(member);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
