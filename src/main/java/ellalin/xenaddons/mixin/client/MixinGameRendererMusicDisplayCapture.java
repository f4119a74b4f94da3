/*
 * After every renderLevel call, updates MusicCaptureManager with the Minecraft instance. This
 * happens only when SpotifyOverlayModule exists, its in-game HUD rendering is on and its better
 * display is enabled.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule;
import ellalin.xenaddons.render.music.MusicCaptureManager;

@Mixin(GameRenderer.class)
public class MixinGameRendererMusicDisplayCapture {

    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void xenaddons$captureWorldForMusicLiquidGlass(DeltaTracker deltaTracker, CallbackInfo ci) {
        SpotifyOverlayModule module = ModuleManager.getModule(SpotifyOverlayModule.class);
        if (module == null || !module.shouldRenderInGameHud() || !module.isBetterDisplayEnabled()) {
            // Runs on every world render while any of those conditions fails, so cleanup must
            // tolerate repeated calls.
            MusicCaptureManager.cleanup();
            return;
        }
        MusicCaptureManager.update(Minecraft.getInstance());
    }
}
