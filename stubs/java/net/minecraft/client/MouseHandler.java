// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

/**
 * The cursor, in GUI-scaled coordinates as the stand-in game sets it.
 */
public class MouseHandler {
    private double x;
    private double y;

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A button pressed (action 1) or released (0) over the open screen.
     */
    public void onButton(long window, net.minecraft.client.input.MouseButtonInfo info, int action) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.input.MouseButtonEvent event = new net.minecraft.client.input.MouseButtonEvent(x, y, info);
        if (mc.screen == null) return;
        if (action == 1) {
            boolean handled = mc.screen.mouseClicked(event, false);
            xenhost.game.Out.print("host", "mouse " + info.button() + " at " + (int) x + "," + (int) y + (handled ? " handled" : " not handled"));
        } else {
            mc.screen.mouseReleased(event);
        }
    }

    /**
     * The wheel: scrolls the open screen, or the chat while its screen is open.
     */
    public void onScroll(long window, double horizontal, double vertical) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, horizontal, vertical);
    }

    public double getScaledXPos(Window window) {
        return x;
    }

    public double getScaledYPos(Window window) {
        return y;
    }
}
