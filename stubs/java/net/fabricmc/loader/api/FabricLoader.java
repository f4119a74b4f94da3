// Stand-in for Fabric Loader (not served here): the game directory is the one the stand-in host is told.
package net.fabricmc.loader.api;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The game directory comes from the system property xenhost.gamedir (default "run"); the config
 * directory is its config/ folder, made on first use. The mods are the one whose fabric.mod.json is
 * on the class path and Minecraft itself, at the version xenhost.minecraft.version names.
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

    public Optional<ModContainer> getModContainer(String id) {
        if (id.equals("minecraft")) return Optional.of(container(System.getProperty("xenhost.minecraft.version", "1.21.11")));
        try (InputStream in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) return Optional.empty();
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return id.equals(mod.get("id").getAsString()) ? Optional.of(container(mod.get("version").getAsString())) : Optional.empty();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    private static ModContainer container(String version) {
        return () -> () -> () -> version;
    }

    public Path getConfigDir() {
        Path config = getGameDir().resolve("config");
        config.toFile().mkdirs();
        return config;
    }
}
