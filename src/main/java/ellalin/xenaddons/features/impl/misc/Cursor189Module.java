/*
 * Positions the mouse cursor when screens open, in two exclusive modes chosen by
 * hardInDungeonsOnly. With it on and the player in a dungeon, the cursor is centered each time it
 * turns visible. With it off, the position captured while the player inventory is open is restored
 * the next time it opens, and reset to center once it closes. The tick handler tracks screen and
 * visibility between ticks, while the two static hooks act on inventory open and capture. All this
 * state is static, so it is shared by every instance.
 */
package ellalin.xenaddons.features.impl.misc;

import java.nio.DoubleBuffer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class Cursor189Module extends ellalin.xenaddons.features.Module {

    /**
     * On: only dungeon centering applies. Off: legacy inventory cursor memory applies everywhere.
     */
    public final BooleanSetting hardInDungeonsOnly = new BooleanSetting("Hard in dungeons only", true);
    // Cursor position restored when an inventory opens; negative means unset.
    private static double rememberedX = -1;
    private static double rememberedY = -1;
    // Screen seen on the previous tick.
    private static Screen lastScreen = null;
    // Whether the cursor was visible on the previous tick, so it is centered only once when it appears.
    private static boolean wasCursorVisible = false;

    /**
     * One-element native buffers reused for glfwGetCursorPos and rewound before each read.
     */
    private static final DoubleBuffer X_POS = BufferUtils.createDoubleBuffer(1);
    private static final DoubleBuffer Y_POS = BufferUtils.createDoubleBuffer(1);

    public Cursor189Module() {
        super("Cursor 1.8.9", "Centers cursor in dungeons and can optionally keep legacy inventory cursor behavior", Category.MISC);
        registerSetting(hardInDungeonsOnly);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Screen current = client.screen;

            // Keeping lastScreen current while disabled stops a stale screen change from firing
            // right after enabling.
            if (!isEnabled()) {
                lastScreen = current;
                wasCursorVisible = false;
                return;
            }

            // Returns before the reset below so wasCursorVisible survives between hard-mode ticks,
            // which is what limits centering to once per appearance.
            if (isHardDungeonModeActive(client)) {
                handleHardDungeonCursor(client);
                lastScreen = current;
                return;
            }

            if (isLegacyInventoryCursorActive()) {
                // Reset the remembered position to the center once the inventory closes.
                if (lastScreen instanceof InventoryScreen && current == null) {
                    rememberedX = centerX(client);
                    rememberedY = centerY(client);
                }
            } else {
                rememberedX = centerX(client);
                rememberedY = centerY(client);
                wasCursorVisible = false;
            }
            lastScreen = current;
            // Cleared so that on entering hard mode the first visible tick centers the cursor.
            wasCursorVisible = false;
        });
    }

    public static boolean isFeatureEnabled() {
        Cursor189Module module = ModuleManager.getModule(Cursor189Module.class);
        return module != null && module.isEnabled();
    }

    public static void applyRememberedOnInventoryInit(Minecraft client) {
        if (client == null || client.getWindow() == null || !isFeatureEnabled()) {
            return;
        }

        if (isHardDungeonModeActive(client)) {
            centerCursor(client);
            return;
        }

        if (!isLegacyInventoryCursorActive()) {
            return;
        }

        // A negative coordinate means nothing was captured yet, so the center is used.
        double targetX = rememberedX >= 0 ? rememberedX : centerX(client);
        double targetY = rememberedY >= 0 ? rememberedY : centerY(client);
        setCursorNormalAt(client, targetX, targetY);
    }

    /**
     * Records the cursor only while an InventoryScreen is open in legacy mode, clamped to the
     * window.
     */
    public static void captureCurrentCursorInInventory(Minecraft client) {
        if (client == null || client.getWindow() == null || !isFeatureEnabled()) {
            return;
        }
        if (isHardDungeonModeActive(client)) {
            return;
        }
        if (!isLegacyInventoryCursorActive()) {
            return;
        }
        if (!(client.screen instanceof InventoryScreen)) {
            return;
        }

        X_POS.rewind();
        Y_POS.rewind();
        GLFW.glfwGetCursorPos(client.getWindow().handle(), X_POS, Y_POS);
        rememberedX = clamp(X_POS.get(0), 0, client.getWindow().getScreenWidth() - 1);
        rememberedY = clamp(Y_POS.get(0), 0, client.getWindow().getScreenHeight() - 1);
    }

    @Override
    public void onDisable() {
        lastScreen = mc.screen;
        wasCursorVisible = false;
    }

    private static boolean isHardDungeonModeActive(Minecraft client) {
        Cursor189Module module = ModuleManager.getModule(Cursor189Module.class);
        return module != null
            && module.isEnabled()
            && module.hardInDungeonsOnly.getValue()
            && client != null
            && DungeonUtils.inDungeon();
    }

    private static boolean isLegacyInventoryCursorActive() {
        Cursor189Module module = ModuleManager.getModule(Cursor189Module.class);
        return module != null
            && module.isEnabled()
            && !module.hardInDungeonsOnly.getValue();
    }

    private static void handleHardDungeonCursor(Minecraft client) {
        if (client == null || client.getWindow() == null) {
            return;
        }

        // GLFW_CURSOR_NORMAL means a free, visible cursor; centering triggers only on the change
        // from not visible to visible.
        int cursorMode = GLFW.glfwGetInputMode(client.getWindow().handle(), GLFW.GLFW_CURSOR);
        boolean cursorVisible = cursorMode == GLFW.GLFW_CURSOR_NORMAL;
        if (cursorVisible && !wasCursorVisible) {
            centerCursor(client);
        }
        wasCursorVisible = cursorVisible;
    }

    private static void centerCursor(Minecraft client) {
        if (client == null || client.getWindow() == null) {
            return;
        }

        rememberedX = centerX(client);
        rememberedY = centerY(client);
        setCursorNormalAt(client, rememberedX, rememberedY);
    }

    private static void setCursorNormalAt(Minecraft client, double x, double y) {
        long handle = client.getWindow().handle();
        double targetX = clamp(x, 0, client.getWindow().getScreenWidth() - 1);
        double targetY = clamp(y, 0, client.getWindow().getScreenHeight() - 1);

        // Forces normal mode first so the new position applies to a visible, free cursor.
        GLFW.glfwSetInputMode(handle, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        GLFW.glfwSetCursorPos(handle, targetX, targetY);
    }

    private static double centerX(Minecraft client) {
        // Half the window width in screen pixels; 1920 gives 960.
        return client.getWindow().getScreenWidth() / 2.0;
    }

    private static double centerY(Minecraft client) {
        return client.getWindow().getScreenHeight() / 2.0;
    }

    /**
     * A zero-size window makes max -1, below min 0, so 0 is returned.
     */
    private static double clamp(double value, double min, double max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
