// Stand-in for Minecraft's net.minecraft.core.Holder (host class, not the real game): plain behaviour for the mod.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    boolean m_203565_(ResourceKey<T> key);

    boolean m_203656_(TagKey<T> tag);

    T m_203334_();

    /** A registered value with its key; a tag holds either values or keys. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        /** Host: binds a key to its value. */
        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** Host: the key. */
        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public boolean m_203565_(ResourceKey<T> k) {
            return key == k;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            return tag.contains(value) || tag.contains(key);
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "}";
        }
    }
}
