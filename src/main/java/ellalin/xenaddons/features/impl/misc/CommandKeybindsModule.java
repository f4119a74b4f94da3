/*
 * Sends a fixed command when one of five bound keys is pressed, but only while no screen is open.
 * Each end of client tick polls every keybind through checkKey. Each setting has its own
 * previous-state flag, so a held key sends its command only once.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.KeybindSetting;

public class CommandKeybindsModule extends Module {
    public final KeybindSetting wardrobe = new KeybindSetting("Wardrobe", -1);
    public final KeybindSetting equipment = new KeybindSetting("Equipment", -1);
    public final KeybindSetting trades = new KeybindSetting("Trades", -1);
    public final KeybindSetting garden = new KeybindSetting("Garden", -1);
    public final KeybindSetting pet = new KeybindSetting("Pets", -1);

    /**
     * Previous-tick pressed state for each keybind, in the same order as the settings.
     */
    private boolean wardP = false, equipP = false, tradeP = false, gardP = false, petP = false;

    public CommandKeybindsModule() {
        super("Custom Keybinds", "Bind commands to keys", Category.MISC);
        registerSetting(wardrobe);
        registerSetting(equipment);
        registerSetting(trades);
        registerSetting(garden);
        registerSetting(pet);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null || !isEnabled()) return;
            // Key states are still tracked while a screen is open. A key held while a screen
            // closes therefore does not fire.
            boolean allowTrigger = client.screen == null;

            wardP = checkKey(wardrobe, "/wardrobe", wardP, allowTrigger);
            equipP = checkKey(equipment, "/equipment", equipP, allowTrigger);
            tradeP = checkKey(trades, "/trades", tradeP, allowTrigger);
            gardP = checkKey(garden, "/warp garden", gardP, allowTrigger);
            petP = checkKey(pet, "/pet", petP, allowTrigger);
        });
    }

    /**
     * Returns the current pressed state, which the caller must store back into that key's flag for
     * edge detection. Unbound keys (-1) return false, and negative keys are mouse buttons encoded
     * as -100 + button.
     */
    private boolean checkKey(KeybindSetting setting, String cmd, boolean wasPressed, boolean allowTrigger) {
        int key = setting.getKey();
        if (key == -1) return false;

        long handle = mc.getWindow().handle();
        boolean isPressed = false;

        try {
            if (key < 0) {
                // mouse buttons are stored as -100 + button
                int btn = key + 100;
                if (btn >= 0) isPressed = GLFW.glfwGetMouseButton(handle, btn) == GLFW.GLFW_PRESS;
            } else {
                isPressed = GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
            }
        } catch (Exception ignored) {}

        if (isPressed && !wasPressed && allowTrigger && mc.player != null) {
            // Commands are written with a leading slash, which is removed before sending.
            String c = cmd.startsWith("/") ? cmd.substring(1) : cmd;
            mc.player.connection.sendCommand(c);
        }
        return isPressed;
    }
}
