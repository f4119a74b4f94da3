/*
 * Gives Java callers the Kotlin theme and screens, and rebuilds the config screen's element tree
 * from the modules each time that screen opens. Every widget is paired with a ConfigManager
 * binding under a key: the module name alone for the enabled switch, or the module name, a dot and
 * the setting name for a setting. The binding's read lambda returns the live value, and its write
 * lambda stores into the Module or Setting. Old bindings are cleared before each rebuild, so
 * widgets start from current values.
 */
package ellalin.xenaddons.utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.gui.HudEditorScreen;
import ellalin.xenaddons.gui.config.ui.ClickGUI;
import ellalin.xenaddons.gui.config.ui.elements.base.ElementType;
import ellalin.xenaddons.gui.managers.config.CategoryElement;
import ellalin.xenaddons.gui.managers.config.ConfigElement;
import ellalin.xenaddons.gui.managers.config.ConfigManager;
import ellalin.xenaddons.gui.managers.config.FeatureElement;
import ellalin.xenaddons.gui.ui.Theme;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.settings.KeybindSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.Setting;
import ellalin.xenaddons.settings.StringSetting;

/**
 * Java's way into the Kotlin screens and their theme. It also builds the config screen's tree from
 * the modules: one panel per category, one row per module (its switch is the enabled flag), and
 * one widget per setting, each key bound to the module so the screen edits the module itself.
 */
public final class KotlinGuiBridge {
    private KotlinGuiBridge() {
    }

    public static void applyMenuPrimary(int argb) {
        Theme.Primary.setColor(argb);
    }

    public static Screen createHudEditorScreen(Screen parent) {
        return new HudEditorScreen(parent);
    }

    public static void openConfigScreen() {
        buildConfigTree();
        Minecraft.getInstance().setScreen(ClickGUI.INSTANCE);
    }

    private static void buildConfigTree() {
        ConfigManager.INSTANCE.clear();
        List<CategoryElement> tree = new ArrayList<>();
        // Panels follow Category's enum order and rows follow the order of ModuleManager.modules.
        // A category with no modules gets no panel.
        for (Category category : Category.values()) {
            CategoryElement element = new CategoryElement(category.name);
            for (Module module : ModuleManager.modules) {
                if (module.category == category) element.getFeatures().add(feature(module));
            }
            if (!element.getFeatures().isEmpty()) tree.add(element);
        }
        ConfigManager.INSTANCE.setConfigTree(tree);
    }

    /**
     * Turning a module on or off in the screen also counts as clicking it.
     */
    private static FeatureElement feature(Module module) {
        // A write from the switch sets the flag first and only then calls onClick.
        ConfigManager.INSTANCE.bind(module.name, module::isEnabled, value -> {
            module.setEnabled((Boolean) value);
            module.onClick();
            return Unit.INSTANCE;
        });
        FeatureElement feature = new FeatureElement(module.name, module.description,
                new ConfigElement(module.name, new ElementType.Switch(module.isEnabled()), values -> true, null));
        for (Setting<?> setting : module.settings) {
            ElementType type = widget(module, setting);
            // A setting type with no widget gets neither an option nor a binding.
            if (type == null) continue;
            String key = module.name + "." + setting.name;
            feature.addFeatureOption(setting.name, "Options", new ConfigElement(key, type, values -> setting.isVisible(), null));
        }
        return feature;
    }

    @SuppressWarnings("unchecked")
    private static ElementType widget(Module module, Setting<?> setting) {
        String key = module.name + "." + setting.name;
        if (setting instanceof BooleanSetting bool) {
            bindValue(key, bool::getValue, value -> bool.setValue((Boolean) value));
            return new ElementType.Switch(bool.getValue());
        }
        if (setting instanceof NumberSetting number) {
            bindValue(key, number::getValue, value -> number.setValue(((Number) value).doubleValue()));
            // The last argument is true when increment is below 1: 0.1 gives true and 1 gives
            // false.
            return new ElementType.Slider(number.min, number.max, number.getValue(), number.increment < 1);
        }
        if (setting instanceof ModeSetting mode) {
            // The screen may send either a mode's index or its text. An index is looked up in
            // modes.
            bindValue(key, mode::getValue, value -> mode.setValue(value instanceof Number index ? mode.modes.get(index.intValue()) : (String) value));
            // indexOf gives -1 for a value missing from modes, so the first mode is shown.
            return new ElementType.Dropdown(mode.modes, Math.max(0, mode.modes.indexOf(mode.getValue())));
        }
        if (setting instanceof StringSetting text) {
            bindValue(key, text::getValue, value -> text.setValue((String) value));
            return new ElementType.TextInput(text.getValue(), setting.name, text.maxLength);
        }
        if (setting instanceof ColorSetting color) {
            // Colours go to the screen as 0 to 255 channels and come back the same way. For
            // example, 0x80FF0000 reads as r 255, g 0, b 0, a 128, and Color.getRGB rebuilds the
            // ARGB int.
            bindValue(key, () -> {
                Color c = new Color(color.getValue(), true);
                return Map.of("r", c.getRed(), "g", c.getGreen(), "b", c.getBlue(), "a", c.getAlpha());
            }, value -> {
                Map<String, Number> channels = (Map<String, Number>) value;
                color.setValue(new Color(channels.get("r").intValue(), channels.get("g").intValue(), channels.get("b").intValue(), channels.get("a").intValue()).getRGB());
            });
            return new ElementType.ColorPicker(new Color(color.getValue(), true));
        }
        if (setting instanceof KeybindSetting keybind) {
            bindValue(key, keybind::getValue, value -> keybind.setValue(((Number) value).intValue()));
            return new ElementType.Keybind(keybind.getValue());
        }
        if (setting instanceof ActionSetting action) {
            // Actions hold no value, so no binding is made and the button only runs the action.
            return new ElementType.Button(setting.name, () -> {
                action.run();
                return Unit.INSTANCE;
            });
        }
        return null;
    }

    /**
     * Adapts Java functional types to the Kotlin lambdas ConfigManager.bind takes, whose writer
     * must return Unit.
     */
    private static void bindValue(String key, java.util.function.Supplier<Object> read, java.util.function.Consumer<Object> write) {
        ConfigManager.INSTANCE.bind(key, read::get, value -> {
            write.accept(value);
            return Unit.INSTANCE;
        });
    }
}
