/*
 * Immutable picture-in-picture render state for one screen rectangle (x, y, width, height) with
 * its pose matrix, optional scissor area and a Runnable that draws the content. The shorter
 * constructor works out bounds from the raw rectangle, so callers pass only the rectangle, pose
 * and scissor. The overridden accessors report the corners as x to x+width and y to y+height.
 */
package ellalin.xenaddons.render.nvg;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import org.joml.Matrix3x2f;

public record XenNvgRenderState(
        int x,
        int y,
        int width,
        int height,
        float scale,
        Matrix3x2f poseMatrix,
        ScreenRectangle scissorArea,
        ScreenRectangle bounds,
        Runnable renderContent
) implements PictureInPictureRenderState {

    public XenNvgRenderState(
            int x, int y,
            int width,
            int height,
            float scale,
            Matrix3x2f poseMatrix,
            ScreenRectangle scissorArea,
            Runnable renderContent
    ) {
        // createBounds is static and runs inside the arguments because this(...) must be the first
        // statement; for example x=10 and width=20 give x1=30.
        this(
                x,
                y,
                width,
                height,
                scale,
                poseMatrix,
                scissorArea,
                createBounds(x, y, x + width, y + height, poseMatrix, scissorArea),
                renderContent
        );
    }

    @Override
    public Matrix3x2f pose() {
        return poseMatrix;
    }

    @Override
    public int x0() {
        return x;
    }

    @Override
    public int y0() {
        return y;
    }

    @Override
    public int x1() {
        return x + width;
    }

    @Override
    public int y1() {
        return y + height;
    }

    private static ScreenRectangle createBounds(
            int x0,
            int y0,
            int x1,
            int y1,
            Matrix3x2f poseMatrix,
            ScreenRectangle scissorArea
    ) {
        // Maps the rectangle through the pose matrix into screen space, so a scaled or moved
        // element gets bounds that match where it is drawn.
        ScreenRectangle screenRect = new ScreenRectangle(x0, y0, x1 - x0, y1 - y0).transformMaxBounds(poseMatrix);
        // With no scissor the transformed rectangle is used as it is; otherwise only the part that
        // overlaps the scissor area is kept.
        return scissorArea != null ? scissorArea.intersection(screenRect) : screenRect;
    }
}
