/*
 * Checks the mod's settings screen as reached from the title screen's Mods button. It opens with
 * five toggles labelled "name: ON" or "name: OFF" and a Done button, in a fixed order. Pressing a
 * toggle flips the cached Config field, saves the new value to the TOML file and relabels that
 * button in place. Done returns to the title screen the client opened on start. The static helpers
 * labels and readSaved are also used by the other client tests.
 */
package com.torverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.torverix.Config;
import com.torverix.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.fml.ModLoader;

class SettingsScreenTest {

    /**
     * Holds a button's label prefix, its TOML key (a dotted path for keys in the story section)
     * and a reader for the matching cached Config field.
     */
    private record Toggle(String label, String key, BooleanSupplier cached) {
    }

    @Test
    void eachToggleFlipsItsSettingSavesItAndRelabelsThenDoneGoesBack() {
        Path file = TestGame.freshGameDir().resolve("config").resolve("torverix-common.toml");
        ModLoader.get();
        Minecraft mc = Minecraft.m_91087_();
        mc.start();
        Screen title = mc.getScreen();
        assertInstanceOf(TitleScreen.class, title);

        title.pressButton("Mods");
        Screen screen = assertInstanceOf(TorveRixConfigScreen.class, mc.getScreen());
        assertEquals(List.of("World Recreation: ON", "Story Mode: ON", "Post-Story Encounters: ON",
                "World Edits (tunnels, signs): ON", "Test Mode (fast story clock): OFF", "Done"), labels(screen));

        // The list order must match the order of the buttons on screen, because indexOf is used to
        // pick the label to check.
        List<Toggle> toggles = List.of(
                new Toggle("World Recreation: ", "story.worldRecreation", () -> Config.worldRecreation),
                new Toggle("Story Mode: ", "story.storyMode", () -> Config.storyMode),
                new Toggle("Post-Story Encounters: ", "story.postStoryEncounters", () -> Config.postStoryEncounters),
                new Toggle("World Edits (tunnels, signs): ", "worldChanges", () -> Config.worldChanges),
                new Toggle("Test Mode (fast story clock): ", "story.testMode", () -> Config.testMode));
        for (Toggle toggle : toggles) {
            // The value is read before the press, so the check works whatever the defaults are; if
            // it was true, the label must now end in OFF, e.g. "Story Mode: OFF".
            boolean before = toggle.cached().getAsBoolean();
            // Only the label prefix is passed, and likewise "Test Mode" further down, so the
            // button is found from the start of its text.
            screen.pressButton(toggle.label());
            assertEquals(!before, readSaved(file, toggle.key()), toggle.key() + " in the file");
            assertEquals(!before, toggle.cached().getAsBoolean(), toggle.key() + " cached");
            assertEquals(toggle.label() + (before ? "OFF" : "ON"), labels(screen).get(toggles.indexOf(toggle)));
        }
        // Pressed again, a toggle flips back.
        screen.pressButton("Test Mode");
        assertEquals(false, readSaved(file, "story.testMode"));
        assertEquals("Test Mode (fast story clock): OFF", labels(screen).get(4));

        screen.pressButton("Done");
        assertSame(title, mc.getScreen());
    }

    static List<String> labels(Screen screen) {
        // Lists the text of the screen's children in their order, so tests can compare whole label
        // lists.
        return screen.children().stream().map(AbstractWidget::getMessage).map(c -> c.getString()).toList();
    }

    /**
     * Opens and loads the file on every call, so it sees what is on disk rather than any cached
     * field; try-with-resources closes it.
     */
    static Object readSaved(Path file, String key) {
        try (CommentedFileConfig toml = CommentedFileConfig.of(file)) {
            toml.load();
            return toml.get(key);
        }
    }
}
