// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {
    private Component header;
    private Component footer;

    public void setHeader(Component header) {
        this.header = header;
    }

    public void setFooter(Component footer) {
        this.footer = footer;
    }
}
