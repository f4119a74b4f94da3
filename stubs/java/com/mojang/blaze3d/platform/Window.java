// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.platform;

/**
 * The game window; the stand-in game has no real one, so its handle is a token the stand-in GLFW
 * library takes for the one window.
 */
public class Window {
    public long handle() {
        return 1L;
    }

    /**
     * The window is the GUI size at GUI scale 2, and its framebuffer has as many pixels.
     */
    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    public int getScreenWidth() {
        return getGuiScaledWidth() * 2;
    }

    public int getScreenHeight() {
        return getGuiScaledHeight() * 2;
    }

    public int getGuiScaledWidth() {
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
