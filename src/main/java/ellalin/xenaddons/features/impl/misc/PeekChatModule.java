/*
 * Turns a configurable key or mouse button into the peek flag. At the end of every client tick the
 * module polls the binding through GLFW and forwards the result to PeekChatController. When a peek
 * ends, it calls stop so the chat scroll resets. Disabling the module also stops any peek.
 */
package ellalin.xenaddons.features.impl.misc;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.KeybindSetting;

public class PeekChatModule extends Module {
    public final KeybindSetting peekKey = new KeybindSetting("Peek Key", -1);
    /**
     * Result from the previous tick, used to detect the moment the binding is released.
     */
    private boolean wasPeeking = false;

    public PeekChatModule() {
        super("Peek Chat", "Hold a key to temporarily open the chat view and scroll it", Category.MISC);
        registerSetting(peekKey);
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean peeking = shouldPeek(client);
            // stop runs before the flag is overwritten, so it still sees the peek as held and
            // resets the scroll.
            if (!peeking && wasPeeking) {
                PeekChatController.stop(client);
            }
            PeekChatController.setPeekHeld(peeking);
            wasPeeking = peeking;
        });
    }

    @Override
    public void onDisable() {
        wasPeeking = false;
        PeekChatController.stop(mc);
    }

    private boolean shouldPeek(Minecraft client) {
        if (client == null || !isEnabled()) return false;
        // Opening any screen ends the peek.
        if (client.player == null || client.gui == null || client.screen != null) return false;
        return isKeyPressed(peekKey.getKey());
    }

    private boolean isKeyPressed(int key) {
        // -1 means the binding is unset.
        if (key == -1 || mc == null || mc.getWindow() == null) return false;

        long handle = mc.getWindow().handle();
        try {
            // Negative codes other than -1 encode mouse buttons as -100 + button
            if (key < 0) {
                // Example: -100 maps to button 0 and -99 to button 1; codes below -100 give a
                // negative button and are rejected.
                int button = key + 100;
                return button >= 0 && GLFW.glfwGetMouseButton(handle, button) == GLFW.GLFW_PRESS;
            }
            return GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
        } catch (Exception ignored) {
            return false;
        }
    }
}
