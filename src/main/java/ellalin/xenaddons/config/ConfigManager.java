/*
 * Saves each registered module's enabled flag and setting values to a pretty-printed JSON file in
 * the Fabric config directory, and loads them back. The file has the shape {"Modules": {name:
 * {"enabled": bool, "settings": {settingName: value}}}}. When no file exists, load writes the
 * current values instead of reading. Otherwise it applies stored values to the modules in
 * ModuleManager.modules, skipping entries that are missing or have the wrong shape and ignoring
 * unknown names. save and load check the same six setting types in the same order, so a value
 * written by one is read back as the same type.
 */
package ellalin.xenaddons.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.CustomSizeModule;
import ellalin.xenaddons.features.impl.misc.InvButtonsModule;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.settings.KeybindSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.Setting;
import ellalin.xenaddons.settings.StringSetting;

public class ConfigManager {

    /**
     * The path is resolved once, when the class loads.
     */
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "xenaddons_config.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void save() {
        JsonObject json = new JsonObject();
        JsonObject modulesObj = new JsonObject();

        // Modules are keyed by name; if two modules share a name, the later one replaces the
        // earlier in the file.
        for (Module module : ModuleManager.modules) {
            JsonObject moduleJson = new JsonObject();
            moduleJson.addProperty("enabled", module.isEnabled());

            JsonObject settingsJson = new JsonObject();

            // Settings of any type not listed here are neither written nor read, and a repeated
            // setting name keeps only the last value.
            for (Setting<?> setting : module.settings) {
                if (setting instanceof BooleanSetting) {
                    settingsJson.addProperty(setting.name, (Boolean) setting.getValue());
                }
                else if (setting instanceof ColorSetting) {
                    settingsJson.addProperty(setting.name, (Integer) setting.getValue());
                }
                else if (setting instanceof NumberSetting) {
                    // Numbers are written as whatever Number they hold but are always read back as
                    // double.
                    settingsJson.addProperty(setting.name, (Number) setting.getValue());
                }
                else if (setting instanceof ModeSetting) {
                    settingsJson.addProperty(setting.name, (String) setting.getValue());
                }
                else if (setting instanceof KeybindSetting) {
                    settingsJson.addProperty(setting.name, (Integer) setting.getValue());
                }
                else if (setting instanceof StringSetting) {
                    settingsJson.addProperty(setting.name, (String) setting.getValue());
                }
            }
            moduleJson.add("settings", settingsJson);
            modulesObj.add(module.name, moduleJson);
        }

        json.add("Modules", modulesObj);

        // Opening the writer replaces the old contents; an IOException is only printed, and the
        // caller is not told that saving failed.
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(json, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void load() {
        // On first run the in-memory defaults are written and nothing is read.
        if (!CONFIG_FILE.exists()) {
            save();
            return;
        }

        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            JsonElement rootElement = JsonParser.parseReader(reader);
            // A root that is not an object (for example, an empty file, which parses to JSON null)
            // or a missing "Modules" key leaves every module as it is.
            if (!rootElement.isJsonObject()) return;
            JsonObject root = rootElement.getAsJsonObject();
            
            if (!root.has("Modules")) return;
            // If "Modules" is not an object, this throws ClassCastException, which the
            // RuntimeException catch below handles.
            JsonObject modulesObj = root.getAsJsonObject("Modules");

            for (Module module : ModuleManager.modules) {
                JsonElement moduleElement = getModuleElement(modulesObj, module);
                if (moduleElement == null || !moduleElement.isJsonObject()) {
                    continue;
                }
                JsonObject moduleJson = moduleElement.getAsJsonObject();

                if (moduleJson.has("enabled")) {
                    boolean enabled = moduleJson.get("enabled").getAsBoolean();
                    // A module whose state already matches the file is never passed through
                    // setEnabled.
                    if (enabled != module.isEnabled()) {
                        module.setEnabled(enabled);
                    }
                }

                if (moduleJson.has("settings")) {
                    // Like "Modules", a non-object "settings" value throws and ends loading for
                    // this module and all later ones.
                    JsonObject settingsJson = moduleJson.getAsJsonObject("settings");

                    // Settings missing from the file keep their current values.
                    for (Setting<?> setting : module.settings) {
                        if (settingsJson.has(setting.name)) {
                            if (setting instanceof BooleanSetting) {
                                ((BooleanSetting) setting).setValue(settingsJson.get(setting.name).getAsBoolean());
                            }
                            else if (setting instanceof ColorSetting) {
                                ((ColorSetting) setting).setValue(settingsJson.get(setting.name).getAsInt());
                            }
                            else if (setting instanceof NumberSetting) {
                                ((NumberSetting) setting).setValue(settingsJson.get(setting.name).getAsDouble());
                            }
                            else if (setting instanceof ModeSetting) {
                                ((ModeSetting) setting).setValue(settingsJson.get(setting.name).getAsString());
                            }
                            else if (setting instanceof KeybindSetting) {
                                ((KeybindSetting) setting).setValue(settingsJson.get(setting.name).getAsInt());
                            }
                            else if (setting instanceof StringSetting) {
                                ((StringSetting) setting).setValue(settingsJson.get(setting.name).getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // A file cut short or a value of the wrong type is printed, and the start goes on with
            // what was read before it.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the module's current name first, then two fixed fallback keys. For example, a
     * CustomSizeModule whose name is absent from the file still gets the "Custom Size" entry if
     * one exists; the next save writes it under module.name.
     */
    private static JsonElement getModuleElement(JsonObject modulesObj, Module module) {
        if (modulesObj.has(module.name)) {
            return modulesObj.get(module.name);
        }
        if (module instanceof CustomSizeModule && modulesObj.has("Custom Size")) {
            return modulesObj.get("Custom Size");
        }
        if (module instanceof InvButtonsModule && modulesObj.has("InvButtons")) {
            return modulesObj.get("InvButtons");
        }
        return null;
    }
}
