// Stand-in for Fabric Loader (not served here): the game directory is the one the stand-in host is told.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * The game directory comes from the system property xenhost.gamedir (default "run"); the config
 * directory is its config/ folder, made on first use.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("xenhost.gamedir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        config.toFile().mkdirs();
        return config;
    }
}
