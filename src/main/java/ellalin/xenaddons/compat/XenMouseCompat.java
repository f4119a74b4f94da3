/*
 * Decides whether a raw mouse click or wheel event is taken by the addon before the game handles
 * it, returning true when it was used and false to let it pass on. Both handlers give up when the
 * event's window is not the game window or a loading overlay is showing. Clicks on an interactive
 * screen go to the Spotify overlay module with scaled coordinates. Wheel movement while chat peek
 * is shown is turned into whole chat lines by getScrollAmount, which keeps a fractional remainder
 * in a static field between events.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.PeekChatController;
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule;

public final class XenMouseCompat {
    private XenMouseCompat() {
    }

    /**
     * Wheel movement not yet turned into a whole step; it is reset on a change of direction and
     * reduced by each step handed out.
     */
    private static double peekChatAccumulatedScroll = 0.0;

    public static boolean handleSpotifyOverlayClick(Minecraft client, long window, MouseButtonInfo input, int action) {
        if (window != client.getWindow().handle()) {
            return false;
        }

        // Only presses are handled; releases and repeats return false so the game still sees them.
        if (action != GLFW.GLFW_PRESS) {
            return false;
        }

        if (client.getOverlay() != null) {
            return false;
        }

        if (!SpotifyOverlayModule.isInteractiveScreen(client.screen)) {
            return false;
        }

        SpotifyOverlayModule module = ModuleManager.getModule(SpotifyOverlayModule.class);
        if (module == null) {
            return false;
        }

        // Position in GUI-scaled coordinates, read from the same window the event was checked
        // against.
        double mouseX = client.mouseHandler.getScaledXPos(client.getWindow());
        double mouseY = client.mouseHandler.getScaledYPos(client.getWindow());

        if (!module.onMouseClicked(mouseX, mouseY, input.button())) {
            return false;
        }

        // The tracker is told about input only when the module used the click.
        client.getFramerateLimitTracker().onInputReceived();
        return true;
    }

    public static boolean handlePeekChatScroll(Minecraft client, long window, double vertical) {
        if (!PeekChatController.shouldRenderPeek(client)) {
            return false;
        }

        if (window != client.getWindow().handle()) {
            return false;
        }

        if (client.getOverlay() != null) {
            return false;
        }

        // The tracker is told and true is returned even when scrollAmount comes out 0, so every
        // wheel event is taken while peek is shown.
        client.getFramerateLimitTracker().onInputReceived();

        int scrollAmount = getScrollAmount(client, vertical);
        if (scrollAmount != 0) {
            client.gui.getChat().scrollChat(scrollAmount);
        }

        return true;
    }

    /**
     * Example with sensitivity 1.0, non-discrete, no shift, three events of 0.4: the remainder
     * goes 0.4 and 0.8 (both truncate to 0), then 1.2, which clamps to 1, returns 7 and leaves
     * 0.2.
     */
    private static int getScrollAmount(Minecraft client, double vertical) {
        boolean discrete = client.options.discreteMouseScroll().get();
        double sensitivity = client.options.mouseWheelSensitivity().get();
        // In discrete mode only the direction counts, so any notch gives plus or minus the
        // sensitivity.
        double adjustedVertical = (discrete ? Math.signum(vertical) : vertical) * sensitivity;

        // A remainder of the opposite sign is dropped so a reversal is not delayed; for example,
        // -0.8 followed by +0.4 starts again from 0.4.
        if (peekChatAccumulatedScroll != 0.0 && Math.signum(adjustedVertical) != Math.signum(peekChatAccumulatedScroll)) {
            peekChatAccumulatedScroll = 0.0;
        }

        peekChatAccumulatedScroll += adjustedVertical;
        double scroll = Mth.clamp(peekChatAccumulatedScroll, -1.0, 1.0);
        // The cast truncates toward zero, so -0.8 gives 0 and only a full unit in either direction
        // scrolls.
        int scrollAmount = (int) scroll;
        if (scrollAmount == 0) {
            return 0;
        }

        peekChatAccumulatedScroll -= scrollAmount;
        // Without shift each step moves 7 lines; with shift it moves 1.
        if (!client.hasShiftDown()) {
            scrollAmount *= 7;
        }

        return scrollAmount;
    }
}
