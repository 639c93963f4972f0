// Stand-in for Minecraft's net.minecraft.ChatFormatting (host class, not the real game): plain behaviour for the mod.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN('2'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), BOLD('l'), ITALIC('o');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
