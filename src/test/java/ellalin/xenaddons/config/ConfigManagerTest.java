/*
 * Checks that ConfigManager.save and load carry module enabled flags and setting values through
 * config/xenaddons_config.json, and that load skips entries it cannot use. ModuleManager.init
 * builds the modules once, and they are shared static state. Each test therefore sets every value
 * it later asserts instead of depending on the order the tests run in.
 */
package ellalin.xenaddons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.dev.ColorsModule;
import ellalin.xenaddons.features.impl.dungeons.MilestoneDisplayModule;
import ellalin.xenaddons.features.impl.misc.CommandKeybindsModule;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.features.impl.misc.ItemPriceModule;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.Setting;

class ConfigManagerTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void modules() throws Exception {
        // The config directory and the xenhost.gamedir property are set before ModuleManager.init,
        // and both tests then read and write the config file under this directory.
        Files.createDirectories(gameDir.resolve("config"));
        System.setProperty("xenhost.gamedir", gameDir.toString());
        ModuleManager.init();
    }

    @SuppressWarnings("unchecked")
    private static <T> Setting<T> setting(Module module, String name) {
        // Looks a setting up by exact name, and a missing name throws from orElseThrow. Because
        // the cast is unchecked, a wrong type argument surfaces only where the value is used.
        return (Setting<T>) module.settings.stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void enabledFlagsAndEachSettingTypeSurviveSaveAndLoad() throws Exception {
        Module copyChat = ModuleManager.getModule(CopyChatModule.class);
        Module milestone = ModuleManager.getModule(MilestoneDisplayModule.class);
        Module colors = ModuleManager.getModule(ColorsModule.class);
        Module keybinds = ModuleManager.getModule(CommandKeybindsModule.class);
        copyChat.setEnabled(true);
        ConfigManagerTest.<Boolean>setting(copyChat, "Ctrl Click").setValue(true);
        ConfigManagerTest.<String>setting(copyChat, "Copy Mode").setValue("Left Copy");
        ConfigManagerTest.<String>setting(milestone, "Reminder Text").setValue("&aLow!");
        ConfigManagerTest.<Double>setting(milestone, "HUD Scale").setValue(2.5);
        ConfigManagerTest.<Integer>setting(colors, "Menu Color").setValue(0x80FF0000);
        ConfigManagerTest.<Integer>setting(keybinds, "Wardrobe").setValue(71);
        // One value of each kind is stored: a boolean, a choice, free text, a double, an ARGB
        // colour and an integer keybind.
        ConfigManager.save();

        copyChat.setEnabled(false);
        // Every non-action setting is nulled and Copy Chat is switched off, so each value asserted
        // below can only come back from load.
        for (Module module : ModuleManager.modules) {
            for (Setting<?> setting : module.settings) {
                if (!(setting instanceof ActionSetting)) ConfigManagerTest.<Object>setting(module, setting.name).setValue(null);
            }
        }
        // A colour ignores null, so it gets another colour.
        ConfigManagerTest.<Integer>setting(colors, "Menu Color").setValue(0xFF00FF00);
        ConfigManager.load();

        assertTrue(copyChat.isEnabled());
        assertEquals(true, setting(copyChat, "Ctrl Click").getValue());
        assertEquals("Left Copy", setting(copyChat, "Copy Mode").getValue());
        assertEquals("&aLow!", setting(milestone, "Reminder Text").getValue());
        assertEquals(2.5, setting(milestone, "HUD Scale").getValue());
        assertEquals(0x80FF0000, setting(colors, "Menu Color").getValue());
        assertEquals(71, setting(keybinds, "Wardrobe").getValue());
    }

    @Test
    void unknownAndMalformedEntriesAreSkipped() throws Exception {
        ItemPriceModule itemPrice = ModuleManager.getModule(ItemPriceModule.class);
        CopyChatModule copyChat = ModuleManager.getModule(CopyChatModule.class);
        // Item Price starts off with Bazaar Price on, the opposite of what the file below sets, so
        // applying the file is visible.
        itemPrice.setEnabled(false);
        itemPrice.showBzPrice.setValue(true);
        copyChat.setEnabled(false);
        Files.writeString(gameDir.resolve("config/xenaddons_config.json"), """
                {"Modules": {
                  "No Such Module": {"enabled": true},
                  "Copy Chat": 5,
                  "Item Price": {"enabled": true, "settings": {"No Such Setting": 3, "Bazaar Price": false}}
                }}""");

        ConfigManager.load();

        // "Copy Chat": 5 is not an object, so it is skipped and the module stays off. The unknown
        // module and the unknown setting are ignored, while Bazaar Price on the known module is
        // still applied.
        assertFalse(copyChat.isEnabled());
        assertTrue(itemPrice.isEnabled());
        assertFalse(itemPrice.showBzPrice.getValue());

        // A file cut short and a value of the wrong type leave the modules as they are.
        Files.writeString(gameDir.resolve("config/xenaddons_config.json"), "{\"Modules\": {\"Copy Chat\": {\"enabled\": tr");
        ConfigManager.load();
        Files.writeString(gameDir.resolve("config/xenaddons_config.json"), "{\"Modules\": {\"Copy Chat\": {\"enabled\": {}}}}");
        ConfigManager.load();
        assertFalse(copyChat.isEnabled());
    }
}
