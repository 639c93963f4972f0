/*
 * Checks the settings screen while Config.SPEC is not loaded. The screen then offers only a notice
 * that the server manages the config, plus Done. Pressing the notice keeps the screen open and
 * writes no config file, and Done returns to the parent. The test never calls ModLoader and runs
 * in its own JVM, so nothing loads the spec first.
 */
package com.torverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.torverix.Config;
import com.torverix.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/** Its own JVM (surefire forks per class): the settings have not been loaded here. */
class SettingsScreenUnloadedTest {

    @Test
    void beforeTheConfigIsLoadedOnlyTheServerNoticeAndDoneAreOffered() {
        Path configDir = TestGame.freshGameDir().resolve("config");
        Minecraft mc = Minecraft.m_91087_();
        Screen parent = new TitleScreen();
        mc.m_91152_(parent);
        // This guards the premise: had the spec been loaded, the rest of the test would check the
        // wrong case.
        assertFalse(Config.SPEC.isLoaded());

        Screen screen = new TorveRixConfigScreen(parent);
        mc.m_91152_(screen);
        assertEquals(List.of("Config is managed by the server", "Done"), SettingsScreenTest.labels(screen));

        screen.pressButton("Config is managed by the server");
        assertSame(screen, mc.getScreen());
        // Even after the notice is pressed, the fresh config folder has no torverix-common.toml.
        assertFalse(Files.exists(configDir.resolve("torverix-common.toml")));
        screen.pressButton("Done");
        assertSame(parent, mc.getScreen());
    }
}
