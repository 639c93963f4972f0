// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignText (host class, not the real game): plain behaviour for the mod.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** Four lines and a colour; immutable, setters return a changed copy. */
public final class SignText {
    private final Component[] lines;
    private final DyeColor color;

    public SignText() {
        this(new Component[] {Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_(""), Component.m_237113_("")},
                DyeColor.BLACK);
    }

    private SignText(Component[] lines, DyeColor color) {
        this.lines = lines;
        this.color = color;
    }

    /** getMessage (the stand-in keeps no filtered text, so filtered gives the same line). */
    public Component m_277138_(int line, boolean filtered) {
        return lines[line];
    }

    public SignText m_276913_(int line, Component text) {
        Component[] copy = lines.clone();
        copy[line] = text;
        return new SignText(copy, color);
    }

    public SignText m_276901_(DyeColor newColor) {
        return new SignText(lines, newColor);
    }

    /** Host: the colour. */
    public DyeColor getColor() {
        return color;
    }

    /** Host: color and line0..line3 as plain text. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("color", color.name().toLowerCase());
        for (int i = 0; i < 4; i++) tag.m_128359_("line" + i, lines[i].getString());
        return tag;
    }

    /** Host: reads what save wrote (a missing tag gives blank text). */
    public static SignText load(CompoundTag tag) {
        SignText text = new SignText();
        if (tag.m_128441_("color")) text = text.m_276901_(DyeColor.valueOf(tag.m_128461_("color").toUpperCase()));
        for (int i = 0; i < 4; i++) text = text.m_276913_(i, Component.m_237113_(tag.m_128461_("line" + i)));
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignText t && t.color == color && Arrays.equals(strings(), t.strings());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(strings()) * 31 + color.hashCode();
    }

    private String[] strings() {
        return Arrays.stream(lines).map(Component::getString).toArray(String[]::new);
    }

    @Override
    public String toString() {
        return String.join(" | ", strings()) + " (" + color.name().toLowerCase() + ")";
    }
}
