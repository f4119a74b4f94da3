/*
 * Declares the Cooldown Items module with three boolean settings and starts CooldownItemsTracker
 * on the first construction in the process. The static get and isActive give other code the
 * instance held by ModuleManager, and isActive treats a missing instance as inactive.
 */
package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.BooleanSetting;

public class CooldownItemsModule extends Module {
    public final BooleanSetting showWhenReady = new BooleanSetting("Show When Ready", true);
    public final BooleanSetting cooldownBackground = new BooleanSetting("Cooldown Background", false);
    public final BooleanSetting seeInInventory = new BooleanSetting("See In Inventory", true);

    /**
     * Static guard so later constructions skip CooldownItemsTracker.init; nothing in this class
     * resets it.
     */
    private static boolean initialized = false;

    /**
     * Settings are registered before the tracker starts, and the tracker init runs whether or not
     * the module is enabled.
     */
    public CooldownItemsModule() {
        super("Cooldown Items", "Show item ability cooldowns like SkyHanni", Category.MISC);
        this.registerSetting(showWhenReady);
        this.registerSetting(cooldownBackground);
        this.registerSetting(seeInInventory);

        if (!initialized) {
            initialized = true;
            CooldownItemsTracker.init();
        }
    }

    public static CooldownItemsModule get() {
        return ModuleManager.getModule(CooldownItemsModule.class);
    }

    public static boolean isActive() {
        CooldownItemsModule module = get();
        return module != null && module.isEnabled();
    }
}
