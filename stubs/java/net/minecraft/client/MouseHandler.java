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

    public double getScaledXPos(Window window) {
        return x;
    }

    public double getScaledYPos(Window window) {
        return y;
    }
}
