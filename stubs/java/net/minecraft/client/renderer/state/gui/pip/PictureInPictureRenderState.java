// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer.state.gui.pip;

import org.joml.Matrix3x2f;

import net.minecraft.client.gui.navigation.ScreenRectangle;

/**
 * An element drawn into its own texture by a picture-in-picture renderer.
 */
public interface PictureInPictureRenderState {
    int x0();

    int x1();

    int y0();

    int y1();

    float scale();

    ScreenRectangle scissorArea();

    ScreenRectangle bounds();

    default Matrix3x2f pose() {
        return new Matrix3x2f();
    }
}
