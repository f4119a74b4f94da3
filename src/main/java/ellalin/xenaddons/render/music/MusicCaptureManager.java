/*
 * Keeps a GPU copy of the main render target's colour texture for the music liquid-glass shader,
 * recopied at most about 30 times a second. update must run on the render thread. It builds the
 * copy texture, view and sampler when none exist or the screen size changes, and otherwise only
 * copies. cleanup frees all three. textureSetup returns no texture until a capture exists.
 */
package ellalin.xenaddons.render.music;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.TextureSetup;

/**
 * Keeps a throttled background snapshot for the music liquid-glass shader.
 */
public final class MusicCaptureManager {

    /**
     * 1_000_000_000 / 30 = 33_333_333 ns, about 33.3 ms between copies.
     */
    private static final long CAPTURE_INTERVAL_NANOS = 1_000_000_000L / 30L;

    private static GpuTexture captureTexture;
    private static GpuTextureView captureView;
    private static GpuSampler captureSampler;
    private static TextureSetup textureSetup;
    /**
     * 0 means no copy yet or just cleaned up, which skips the throttle.
     */
    private static long lastCaptureNanos;

    private MusicCaptureManager() {
    }

    public static TextureSetup textureSetup() {
        return textureSetup != null ? textureSetup : TextureSetup.noTexture();
    }

    public static void update(Minecraft minecraft) {
        // Off-thread calls and a missing render target capture nothing.
        if (!RenderSystem.isOnRenderThread() || minecraft == null || minecraft.getMainRenderTarget() == null) {
            return;
        }

        GpuTexture screenTexture = minecraft.getMainRenderTarget().getColorTexture();
        if (screenTexture == null || screenTexture.isClosed()) {
            return;
        }

        int width = screenTexture.getWidth(0);
        int height = screenTexture.getHeight(0);
        // A zero-sized target is skipped, so no texture is ever created with a zero dimension.
        if (width <= 0 || height <= 0) {
            return;
        }

        // A size change forces recreation and bypasses the throttle, so the copy never runs
        // between mismatched sizes.
        boolean recreateCapture = captureTexture == null
                || captureTexture.getWidth(0) != width
                || captureTexture.getHeight(0) != height;
        long now = System.nanoTime();
        // For example, a call 20 ms after the last copy at the same size returns early, while one
        // at 40 ms copies again.
        if (!recreateCapture && lastCaptureNanos != 0L && now - lastCaptureNanos < CAPTURE_INTERVAL_NANOS) {
            return;
        }

        if (recreateCapture) {
            // The old view, texture and sampler are closed before ones of the new size are made.
            cleanup();
            // The screen's format is reused, so the texture-to-texture copy is between matching
            // formats.
            captureTexture = RenderSystem.getDevice().createTexture(
                    "XenAddons Music Liquid Glass Capture",
                    15,
                    screenTexture.getFormat(),
                    width,
                    height,
                    1,
                    1
            );
            captureView = RenderSystem.getDevice().createTextureView(captureTexture);
            // Edge clamping keeps shader samples near a border from wrapping to the opposite side.
            // Linear filtering smooths samples taken between pixels.
            captureSampler = RenderSystem.getDevice().createSampler(
                    AddressMode.CLAMP_TO_EDGE,
                    AddressMode.CLAMP_TO_EDGE,
                    FilterMode.LINEAR,
                    FilterMode.LINEAR,
                    1,
                    OptionalDouble.empty()
            );
            textureSetup = TextureSetup.singleTexture(captureView, captureSampler);
        }

        // Copies the whole frame from the origin of mip level 0.
        RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(screenTexture, captureTexture, 0, 0, 0, 0, 0, width, height);
        // The timestamp only moves after a copy was issued.
        lastCaptureNanos = now;
    }

    public static void cleanup() {
        // Resetting to 0 makes the next update copy at once.
        lastCaptureNanos = 0L;
        // Cleared before the close calls, so textureSetup falls back to no texture instead of
        // handing out a closed view.
        textureSetup = null;
        if (captureView != null) {
            captureView.close();
            captureView = null;
        }
        if (captureTexture != null) {
            captureTexture.close();
            captureTexture = null;
        }
        if (captureSampler != null) {
            captureSampler.close();
            captureSampler = null;
        }
    }
}
