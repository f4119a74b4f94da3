// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.gui.navigation;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

public record ScreenRectangle(int left, int top, int width, int height) {
    /**
     * The smallest rectangle holding this one's corners after the transform.
     */
    public ScreenRectangle transformMaxBounds(Matrix3x2f pose) {
        Vector2f a = pose.transformPosition(new Vector2f(left, top));
        Vector2f b = pose.transformPosition(new Vector2f(left + width, top + height));
        int x0 = (int) Math.floor(Math.min(a.x, b.x));
        int y0 = (int) Math.floor(Math.min(a.y, b.y));
        int x1 = (int) Math.ceil(Math.max(a.x, b.x));
        int y1 = (int) Math.ceil(Math.max(a.y, b.y));
        return new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
    }

    public ScreenRectangle intersection(ScreenRectangle other) {
        int x0 = Math.max(left, other.left);
        int y0 = Math.max(top, other.top);
        int x1 = Math.min(left + width, other.left + other.width);
        int y1 = Math.min(top + height, other.top + other.height);
        return x1 <= x0 || y1 <= y0 ? null : new ScreenRectangle(x0, y0, x1 - x0, y1 - y0);
    }
}
