package com.torverix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Points the host's game folder at a fresh temporary folder; call before the mod loads. */
public final class TestGame {
    private TestGame() {
    }

    public static Path freshGameDir() {
        try {
            Path dir = Files.createTempDirectory("torverix-game");
            System.setProperty("torverix.gameDir", dir.toString());
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
