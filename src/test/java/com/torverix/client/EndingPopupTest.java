/*
 * Checks the ending popup, which the client shows in place of a title screen while the
 * ending_popup.flag file exists in the config folder's torverix subfolder. Before each test the
 * settings are reloaded in a fresh game folder and the flag is written. The tests then cover the
 * popup at client start, its three buttons, and that another screen opening leaves the flag for a
 * later title screen. The choices change the cached Config fields and the saved TOML file, which
 * are read back through SettingsScreenTest.readSaved.
 */
package com.torverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torverix.Config;
import com.torverix.TestGame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.fml.ModLoader;

class EndingPopupTest {
    private final Minecraft mc = Minecraft.m_91087_();
    private Path configFile;
    private Path flag;

    @BeforeEach
    void freshSettings() throws Exception {
        Path config = TestGame.freshGameDir().resolve("config");
        configFile = config.resolve("torverix-common.toml");
        // Only the flag file's existence is checked by the tests, never its "pending" content.
        flag = config.resolve("torverix").resolve("ending_popup.flag");
        ModLoader.get().loadConfigs();
        Files.createDirectories(flag.getParent());
        Files.writeString(flag, "pending");
    }

    @Test
    void theTitleScreenShowsTheEndingOnceAndContinuingKeepsEncountersWithoutTheStory() {
        // Set to false first so that a later true proves Continue turned it on; refreshCached is
        // called so the cached field matches before the client starts.
        Config.POST_STORY_ENCOUNTERS.set(false);
        Config.refreshCached();
        mc.start();
        Screen ending = assertInstanceOf(TorveRixStoryEndingScreen.class, mc.getScreen());
        // The flag is deleted once the popup is open, which is what keeps it from showing twice.
        assertFalse(Files.exists(flag));
        String shown = mc.describeScreen();
        for (String line : new String[] {"THE TALE OF GREEN STEVE", "Story Arc Completed",
                "\"One of the developers wanted to add Green Steve to Minecraft,",
                "but we said no and we had caught him adding it in.\"", "— Anonymous Minecraft Developer",
                "How would you like to proceed with your world save?",
                "[Continue with Natural Encounters]", "[Retire Green Steve (Peaceful)]", "[Configure Mod Settings...]"}) {
            // Each expected line must follow a newline and two spaces in describeScreen's output;
            // the message lambda is only evaluated on failure and then prints the whole screen.
            assertTrue(shown.contains("\n  " + line), () -> line + " missing from\n" + shown);
        }

        // Continue switches encounters on and story mode off, both in the cached fields and in the
        // saved file.
        ending.pressButton("Continue with Natural Encounters");
        assertTrue(Config.postStoryEncounters);
        assertFalse(Config.storyMode);
        assertEquals(true, SettingsScreenTest.readSaved(configFile, "story.postStoryEncounters"));
        assertEquals(false, SettingsScreenTest.readSaved(configFile, "story.storyMode"));
        // Back on the title screen, which opened again without the popup: the flag was used up.
        assertInstanceOf(TitleScreen.class, mc.getScreen());
    }

    @Test
    void retiringTurnsEncountersOffAndLeavesStoryModeAlone() {
        // Opening a plain TitleScreen while the flag exists brings up the popup, so getScreen on
        // the next line is the popup.
        mc.m_91152_(new TitleScreen());
        mc.getScreen().pressButton("Retire Green Steve (Peaceful)");
        assertFalse(Config.postStoryEncounters);
        // Retire changes only postStoryEncounters; storyMode keeps its default true.
        assertTrue(Config.storyMode);
        assertEquals(false, SettingsScreenTest.readSaved(configFile, "story.postStoryEncounters"));
        assertInstanceOf(TitleScreen.class, mc.getScreen());
    }

    @Test
    void configuringOpensTheSettingsWhoseDoneReturnsToTheTitleScreen() {
        TitleScreen title = new TitleScreen();
        mc.m_91152_(title);
        mc.getScreen().pressButton("Configure Mod Settings...");
        Screen settings = assertInstanceOf(TorveRixConfigScreen.class, mc.getScreen());
        settings.pressButton("Done");
        // The popup replaced this TitleScreen, and Done in the settings returns to that same
        // instance, so the popup hands its replaced title screen on as parent.
        assertSame(title, mc.getScreen());
    }

    @Test
    void anotherScreenOpeningLeavesTheFlagForTheTitleScreen() {
        // A null parent is accepted here; a screen other than the title screen opens as itself and
        // the flag file stays, so the next TitleScreen is swapped for the popup.
        mc.m_91152_(new TorveRixConfigScreen(null));
        assertInstanceOf(TorveRixConfigScreen.class, mc.getScreen());
        assertTrue(Files.exists(flag));
        mc.m_91152_(new TitleScreen());
        assertInstanceOf(TorveRixStoryEndingScreen.class, mc.getScreen());
    }
}
