// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (host class, not the real game): records
// the text drawn on it, with position and colour, instead of rendering.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    /** One centred string: x is its centre. */
    public record DrawnText(String text, int x, int y, int color) {
    }

    private final List<DrawnText> drawn = new ArrayList<>();

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280137_(font, text.getString(), x, y, color);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        drawn.add(new DrawnText(text, x, y, color));
    }

    public List<DrawnText> drawn() {
        return drawn;
    }

    public List<String> drawnText() {
        return drawn.stream().map(DrawnText::text).toList();
    }
}
