// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client;

import xenhost.game.Out;

/**
 * The clipboard: what is copied is printed.
 */
public class KeyboardHandler {
    private String clipboard = "";

    public void setClipboard(String text) {
        clipboard = text;
        Out.print("clipboard", text);
    }

    public String getClipboard() {
        return clipboard;
    }
}
