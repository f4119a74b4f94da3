// Stand-in host: the part of the Fabric game launcher that starts this mod outside Minecraft.
package xenhost;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Reads fabric.mod.json, boots Mixin with {@link MixinServiceHost}, applies the mod's mixins to the
 * stand-in Minecraft classes through {@link TransformingLoader}, then hands over to the stand-in
 * game, xenhost.game.Host, which it reaches only by reflection.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        JsonObject mod;
        try (InputStream in = Launcher.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        System.setProperty("mixin.service", MixinServiceHost.class.getName());
        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Mixin takes the configs out of this set when it selects them, so they are kept here.
        List<Config> configs = new ArrayList<>(Mixins.getConfigs());
        IMixinTransformer transformer = MixinServiceHost.transformerFactory.createTransformer();
        TransformingLoader loader = new TransformingLoader(Launcher.class.getClassLoader(), transformer);
        MixinServiceHost.gameLoader = loader;

        // Loading the host selects the mixin configs; then every target is loaded at once, so a
        // mixin that does not apply stops the start here.
        Class<?> host = loader.loadClass("xenhost.game.Host");
        try {
            for (Config config : configs) {
                for (String target : config.getConfig().getTargets()) {
                    Set<String> applied = new TreeSet<>();
                    for (Method method : Class.forName(target, false, loader).getDeclaredMethods()) {
                        MixinMerged merged = method.getAnnotation(MixinMerged.class);
                        if (merged != null) applied.add(merged.mixin());
                    }
                    for (String mixin : applied) System.out.println("[host] applied mixin " + mixin + " to " + target);
                }
            }
        } catch (Throwable failure) {
            System.out.println("[host] a mixin failed to apply: " + failure);
            failure.printStackTrace();
            System.exit(1);
        }

        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        host.getMethod("run", List.class, List.class).invoke(null, names(entrypoints, "preLaunch"), names(entrypoints, "client"));
    }

    private static List<String> names(JsonObject entrypoints, String key) {
        List<String> names = new ArrayList<>();
        if (entrypoints.has(key)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) names.add(entry.getAsString());
        }
        return names;
    }
}
