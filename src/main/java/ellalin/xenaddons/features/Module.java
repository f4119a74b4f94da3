package ellalin.xenaddons.features;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import ellalin.xenaddons.settings.Setting;

/**
 * Base of every feature: a name, a description and a category for the config screen, an enabled
 * flag and the settings saved with it.
 */
public class Module {
    public final String name;
    public final String description;
    public final Category category;
    public final List<Setting<?>> settings = new ArrayList<>();
    public final Minecraft mc = Minecraft.getInstance();
    private boolean enabled = false;

    public Module(String name, String description, Category category) {
        this.name = name;
        this.description = description;
        this.category = category;
    }

    public void registerSetting(Setting<?> setting) {
        settings.add(setting);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * onDisable runs only when the flag really turns off.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (!enabled) onDisable();
    }

    public void onDisable() {
    }

    /**
     * Run when the module is clicked in the config screen.
     */
    public void onClick() {
    }
}
