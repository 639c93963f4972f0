/*
 * Checks the common TOML file torverix-common.toml in the config folder. Loading with no file
 * writes one with the defaults, and edits made on disk reach Config's cached static fields after
 * another load. A value outside its range falls back to the default, while valid keys in the same
 * file still load. Each test starts from a fresh game folder, so the file is absent until the
 * first load.
 */
package com.torverix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import net.minecraftforge.fml.ModLoader;

class SettingsTest {

    @Test
    void defaultsAreWrittenAndEditsReachTheCachedFields() throws Exception {
        Path file = TestGame.freshGameDir().resolve("config").resolve("torverix-common.toml");
        ModLoader loader = ModLoader.get();
        loader.loadConfigs();

        assertTrue(Files.exists(file));
        try (CommentedFileConfig toml = CommentedFileConfig.of(file)) {
            toml.load();
            assertEquals(true, toml.get("worldChanges"));
            assertEquals(true, toml.get("story.storyMode"));
            assertEquals(true, toml.get("story.worldRecreation"));
            assertEquals(true, toml.get("story.postStoryEncounters"));
            assertEquals(false, toml.get("story.testMode"));
            assertEquals(35, ((Number) toml.get("story.trapSceneDropTicks")).intValue());
        }

        // The plain text replace needs the written file to use exactly "key = value" spacing;
        // otherwise nothing changes and the assertions below fail.
        String edited = Files.readString(file)
                .replace("storyMode = true", "storyMode = false")
                .replace("trapSceneDropTicks = 35", "trapSceneDropTicks = 50");
        Files.writeString(file, edited);
        // The second load rereads the edited file and refreshes the cached fields, while
        // worldChanges, left untouched, keeps its default true.
        loader.loadConfigs();

        assertFalse(Config.storyMode);
        assertEquals(50, Config.trapSceneDropTicks);
        assertTrue(Config.worldChanges);
    }

    @Test
    void aValueOutsideItsRangeFallsBackToTheDefault() throws Exception {
        Path file = TestGame.freshGameDir().resolve("config").resolve("torverix-common.toml");
        Files.createDirectories(file.getParent());
        // 500 is out of range for trapSceneDropTicks, while testMode = true is valid, so only the
        // former reverts to 35.
        Files.writeString(file, "[story]\ntrapSceneDropTicks = 500\ntestMode = true\n");

        ModLoader.get().loadConfigs();

        assertEquals(35, Config.trapSceneDropTicks);
        assertTrue(Config.testMode);
    }
}
