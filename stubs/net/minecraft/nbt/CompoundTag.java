// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag (host class, not the real game): plain behaviour for the mod.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A map of named values (boolean, int, long, double, String, nested tags); missing or mistyped reads give defaults. */
public class CompoundTag {
    private static final byte END = 0, BOOL = 1, INT = 3, LONG = 4, DOUBLE = 6, STRING = 8, COMPOUND = 10;
    /**
     * Keys keep insertion order here, so getAllKeys and write follow it; Minecraft's CompoundTag
     * keeps them in a HashMap.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * True only for a stored boolean true; Minecraft's reads any numeric value and gives true when
     * its byte is nonzero.
     */
    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean b && b;
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    /**
     * Reads only a stored int; Minecraft's converts any numeric tag, so a stored boolean or double
     * gives 0 here.
     */
    public int m_128451_(String key) {
        return values.get(key) instanceof Integer i ? i : 0;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Double d ? d : 0.0;
    }

    public void put(String key, CompoundTag tag) {
        values.put(key, tag);
    }

    /** The nested tag under key, or a fresh empty one. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    /** Host: writes this tag (typed entries, then an end byte). */
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            byte type = v instanceof Boolean ? BOOL : v instanceof Integer ? INT : v instanceof Long ? LONG
                    : v instanceof Double ? DOUBLE : v instanceof String ? STRING : COMPOUND;
            out.writeByte(type);
            out.writeUTF(e.getKey());
            switch (type) {
                case BOOL -> out.writeBoolean((Boolean) v);
                case INT -> out.writeInt((Integer) v);
                case LONG -> out.writeLong((Long) v);
                case DOUBLE -> out.writeDouble((Double) v);
                case STRING -> out.writeUTF((String) v);
                default -> ((CompoundTag) v).write(out);
            }
        }
        out.writeByte(END);
    }

    /** Host: reads a tag written by write. */
    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != END; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, switch (type) {
                case BOOL -> in.readBoolean();
                case INT -> in.readInt();
                case LONG -> in.readLong();
                case DOUBLE -> in.readDouble();
                case STRING -> in.readUTF();
                case COMPOUND -> read(in);
                default -> throw new IOException("Unknown tag type " + type);
            });
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
