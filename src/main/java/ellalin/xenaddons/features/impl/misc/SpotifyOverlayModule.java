package ellalin.xenaddons.features.impl.misc;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

import ellalin.xenaddons.compat.XenDrawContextCompat;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.SpotifyCoverCache;
import ellalin.xenaddons.utils.SpotifyNowPlaying;
import ellalin.xenaddons.utils.SvgIconTextures;

/**
 * The now-playing overlay: cover art, "artist - title", progress and the play state, with
 * previous, play/pause and next buttons that a click in the chat screen presses. Its box is left
 * anchored at the screen centre plus the HUD offset, scaled by the HUD scale.
 */
public class SpotifyOverlayModule extends Module {
    private static final int WIDTH = 200;
    private static final int HEIGHT = 48;
    private static final int COVER = 40;
    private static final int ICON = 12;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFFAAAAAA;

    private final BooleanSetting betterDisplay = new BooleanSetting("Better Display", false);
    private final BooleanSetting showControls = new BooleanSetting("Show Controls", true);
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 84, -1000, 1000, 1);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    private record Control(SpotifyNowPlaying.ControlAction action, double x, double y, double size) {
    }

    private final List<Control> controls = new ArrayList<>();

    public SpotifyOverlayModule() {
        super("Spotify Overlay", "Shows the playing track with its controls", Category.MISC);
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        registerSetting(betterDisplay);
        registerSetting(showControls);
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);
    }

    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public void setHudOffsetX(int value) {
        hudOffsetX.setValue((double) value);
    }

    public int getHudY() {
        return hudY.getValue().intValue();
    }

    public void setHudY(int value) {
        hudY.setValue((double) value);
    }

    public double getHudScale() {
        return hudScale.getValue();
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }

    public boolean isBetterDisplayEnabled() {
        return betterDisplay.getValue();
    }

    public boolean shouldRenderInGameHud() {
        return isEnabled() && mc.player != null && !mc.options.hideGui;
    }

    /**
     * The chat screen lets the mouse reach the overlay's buttons.
     */
    public static boolean isInteractiveScreen(Screen screen) {
        return screen instanceof ChatScreen;
    }

    public int getPreviewWidth() {
        return WIDTH;
    }

    public int getPreviewHeight() {
        return HEIGHT;
    }

    /**
     * Draws nothing while nothing plays.
     */
    public void renderInGameHud(GuiGraphicsExtractor context) {
        controls.clear();
        if (!shouldRenderInGameHud()) return;
        SpotifyNowPlaying.requestRefreshIfNeeded(true);
        SpotifyNowPlaying.Snapshot snapshot = SpotifyNowPlaying.getSnapshot();
        if (!snapshot.isPlaying() && !snapshot.isPaused()) return;
        draw(context, XenDrawContextCompat.scaledWidth(context) / 2 + getHudOffsetX(), getHudY(), snapshot, true);
    }

    public void renderPreviewAt(GuiGraphicsExtractor context, int x, int y) {
        draw(context, x, y, new SpotifyNowPlaying.Snapshot("Spotify", "Author", "Song Title", "Playing", null, null, null, 42, 180), false);
    }

    private void draw(GuiGraphicsExtractor context, int x, int y, SpotifyNowPlaying.Snapshot snapshot, boolean live) {
        float scale = (float) getHudScale();
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        context.pose().scale(scale, scale);
        context.fill(0, 0, WIDTH, HEIGHT, 0xB0101014);

        Identifier cover = live ? SpotifyCoverCache.getOrLoad(snapshot) : null;
        if (cover != null) {
            XenDrawContextCompat.drawTexture(context, cover, 4, 4, 0, 0, COVER, COVER, COVER, COVER);
        } else {
            context.fill(4, 4, 4 + COVER, 4 + COVER, 0xFF2A2A30);
        }

        int textX = 8 + COVER;
        String line = snapshot.artist() + " - " + snapshot.title();
        int maxWidth = WIDTH - textX - 4;
        while (mc.font.width(line) > maxWidth && line.length() > 1) line = line.substring(0, line.length() - 2) + "\u2026";
        XenDrawContextCompat.text(context, mc.font, line, textX, 6, TEXT_COLOR);
        XenDrawContextCompat.text(context, mc.font, snapshot.isPaused() ? "Paused" : "Playing", textX, 17, MUTED_COLOR);

        if (snapshot.hasProgress()) {
            String time = formatTime(snapshot.progressSeconds()) + " / " + formatTime(snapshot.durationSeconds());
            XenDrawContextCompat.text(context, mc.font, time, WIDTH - 4 - mc.font.width(time), 17, MUTED_COLOR);
            int barWidth = WIDTH - textX - 4;
            int filled = (int) Math.round(barWidth * Math.min(1.0, snapshot.progressSeconds() / snapshot.durationSeconds()));
            context.fill(textX, 29, textX + barWidth, 31, 0xFF3A3A42);
            context.fill(textX, 29, textX + filled, 31, 0xFF1DB954);
        }

        if (showControls.getValue()) {
            int iconY = HEIGHT - ICON - 3;
            int centre = textX + (WIDTH - textX) / 2;
            drawControl(context, SpotifyNowPlaying.ControlAction.PREVIOUS, "previous", centre - ICON * 2, iconY, x, y, scale, live);
            drawControl(context, SpotifyNowPlaying.ControlAction.PLAY_PAUSE, snapshot.isPaused() ? "play" : "pause", centre - ICON / 2, iconY, x, y, scale, live);
            drawControl(context, SpotifyNowPlaying.ControlAction.NEXT, "next", centre + ICON, iconY, x, y, scale, live);
        }
        context.pose().popMatrix();
    }

    private void drawControl(GuiGraphicsExtractor context, SpotifyNowPlaying.ControlAction action, String icon, int iconX, int iconY,
            int boxX, int boxY, float scale, boolean live) {
        Identifier texture = SvgIconTextures.get("/assets/xenaddons/spotify/" + icon + ".svg", ICON, TEXT_COLOR);
        if (texture != null) XenDrawContextCompat.drawTexture(context, texture, iconX, iconY, 0, 0, ICON, ICON, ICON, ICON);
        if (live) controls.add(new Control(action, boxX + iconX * scale, boxY + iconY * scale, ICON * scale));
    }

    private static String formatTime(double seconds) {
        int total = (int) Math.max(0, seconds);
        return total / 60 + ":" + String.format("%02d", total % 60);
    }

    /**
     * A left click on a drawn button sends its command.
     */
    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !isEnabled()) return false;
        for (Control control : controls) {
            if (mouseX >= control.x() && mouseX <= control.x() + control.size() && mouseY >= control.y() && mouseY <= control.y() + control.size()) {
                SpotifyNowPlaying.control(control.action());
                return true;
            }
        }
        return false;
    }
}
