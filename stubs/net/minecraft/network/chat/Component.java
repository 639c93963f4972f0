// Stand-in for Minecraft's net.minecraft.network.chat.Component (host class, not the real game): plain behaviour for the mod.
package net.minecraft.network.chat;

public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** The plain text. */
    String getString();
}
