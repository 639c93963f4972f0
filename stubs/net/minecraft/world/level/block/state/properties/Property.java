// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** Host: the property's name. */
    public String getName() {
        return name;
    }

    /** Host: the values it can take; the first is the default. */
    public List<T> getPossibleValues() {
        return values;
    }

    /** Host: the value as a T if it is one this property allows, else null. */
    public T cast(Object value) {
        return type.isInstance(value) && values.contains(value) ? type.cast(value) : null;
    }

    /** Host: lower-case name of a value. */
    public String valueName(Object value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase() : String.valueOf(value);
    }

    @Override
    public String toString() {
        return name;
    }
}
