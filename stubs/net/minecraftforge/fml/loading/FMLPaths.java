// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths (host class, not the real Forge).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game folder comes from the setting torverix.gameDir (default run/). */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path game = Path.of(System.getProperty("torverix.gameDir", "run")).toAbsolutePath();
        return this == GAMEDIR ? game : game.resolve("config");
    }
}
