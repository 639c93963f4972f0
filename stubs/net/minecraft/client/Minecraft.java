// Stand-in for Minecraft's net.minecraft.client.Minecraft (host class, not the real game): the client
// singleton with a fixed window, the screen on show and the entity renderers.
package net.minecraft.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class Minecraft {
    /** A 854x480 window at GUI scale 2. */
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;
    public static final int GUI_SCALE = 2;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private Screen screen;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Shows a screen (null for none): initialises it at the scaled size, then posts ScreenEvent.Init.Post. */
    public void m_91152_(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, WINDOW_WIDTH / GUI_SCALE, WINDOW_HEIGHT / GUI_SCALE);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
        }
    }

    public Screen getScreen() {
        return screen;
    }

    /** Client start, once the mod is loaded: renderers from the mod bus, then the title screen. */
    public void start() {
        loadRenderers();
        m_91152_(new TitleScreen());
    }

    /** Posts RegisterRenderers on the mod bus and builds one renderer per registered entity type. */
    public void loadRenderers() {
        EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
        ModLoader.get().postModBus(event);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        event.getProviders().forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public EntityRenderer<?> getRenderer(EntityType<?> type) {
        return renderers.get(type);
    }

    /** The screen on show as text lines: its title, then what it draws, button labels in [brackets]. */
    public String describeScreen() {
        if (screen == null) {
            return "(no screen)";
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0.0F);
        Set<String> labels = new HashSet<>();
        for (AbstractWidget widget : screen.children()) {
            labels.add(widget.getMessage().getString());
        }
        StringBuilder out = new StringBuilder("Screen: " + screen.getTitle().getString()
                + " (" + screen.getClass().getSimpleName() + ")");
        for (String text : graphics.drawnText()) {
            out.append("\n  ").append(labels.contains(text) ? "[" + text + "]" : text);
        }
        return out.toString();
    }
}
