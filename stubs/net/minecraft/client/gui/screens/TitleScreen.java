// Stand-in for Minecraft's net.minecraft.client.gui.screens.TitleScreen (host class, not the real game):
// the main menu with a play button and a mods button that opens the mod's config screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }

    @Override
    protected void m_7856_() {
        int x = f_96543_ / 2 - 100;
        int y = f_96544_ / 4 + 48;
        // Playing leaves the menu for the world.
        m_142416_(Button.m_253074_(Component.m_237113_("Singleplayer"), b -> f_96541_.m_91152_(null))
                .m_252987_(x, y, 200, 20).m_253136_());
        // The mods list's "Config" button, for the one loaded mod.
        m_142416_(Button.m_253074_(Component.m_237113_("Mods"), b -> ModLoadingContext.get()
                        .getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                        .ifPresent(factory -> f_96541_.m_91152_(factory.screenFunction().apply(f_96541_, this))))
                .m_252987_(x, y + 24, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 30, 0xFFFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
