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
import ellalin.xenaddons.features.impl.misc.CommandKeybindsModule;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.features.impl.misc.ItemPriceModule;
import ellalin.xenaddons.settings.Setting;

class ConfigManagerTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void modules() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        System.setProperty("xenhost.gamedir", gameDir.toString());
        ModuleManager.init();
    }

    @SuppressWarnings("unchecked")
    private static <T> Setting<T> setting(Module module, String name) {
        return (Setting<T>) module.settings.stream().filter(s -> s.name.equals(name)).findFirst().orElseThrow();
    }

    @Test
    void enabledFlagsAndSettingsSurviveSaveAndLoad() throws Exception {
        CopyChatModule copyChat = ModuleManager.getModule(CopyChatModule.class);
        ItemPriceModule itemPrice = ModuleManager.getModule(ItemPriceModule.class);
        CommandKeybindsModule keybinds = ModuleManager.getModule(CommandKeybindsModule.class);
        copyChat.setEnabled(true);
        ConfigManagerTest.<String>setting(copyChat, "Copy Mode").setValue("Left Copy");
        itemPrice.showAhPrice.setValue(false);
        keybinds.wardrobe.setValue(71);
        ConfigManager.save();

        copyChat.setEnabled(false);
        ConfigManagerTest.<String>setting(copyChat, "Copy Mode").setValue("Right Copy");
        itemPrice.showAhPrice.setValue(true);
        keybinds.wardrobe.setValue(-1);
        ConfigManager.load();

        assertTrue(copyChat.isEnabled());
        assertTrue(copyChat.isCopyOnLeftClickEnabled());
        assertFalse(itemPrice.showAhPrice.getValue());
        assertEquals(71, keybinds.wardrobe.getKey());
        String saved = Files.readString(gameDir.resolve("config/xenaddons_config.json"));
        assertTrue(saved.contains("\"Copy Mode\": \"Left Copy\""), saved);
    }

    @Test
    void unknownAndMalformedEntriesAreSkipped() throws Exception {
        ItemPriceModule itemPrice = ModuleManager.getModule(ItemPriceModule.class);
        CopyChatModule copyChat = ModuleManager.getModule(CopyChatModule.class);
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

        assertFalse(copyChat.isEnabled());
        assertTrue(itemPrice.isEnabled());
        assertFalse(itemPrice.showBzPrice.getValue());
    }
}
