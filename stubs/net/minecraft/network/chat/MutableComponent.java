// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent (host class, not the real game): plain behaviour for the mod.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.ChatFormatting;

/** A literal text with the formattings applied to it. */
public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        styles.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        Collections.addAll(styles, formats);
        return this;
    }

    /** Host: the formattings, in the order applied. */
    public List<ChatFormatting> getStyles() {
        return Collections.unmodifiableList(styles);
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
