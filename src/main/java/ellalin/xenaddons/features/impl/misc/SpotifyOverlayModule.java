/*
 * Draws the now-playing box for the live HUD and for a fixed preview, both through draw. On each
 * live frame, renderInGameHud clears the button hit boxes and then draws the box. While drawing,
 * drawControl records each button's screen-space square, and onMouseClicked tests clicks against
 * those squares. Clicks therefore reach only the buttons from the last live frame. The width and
 * text methods branch on the same setting, so measuring and drawing always use the same font and
 * scale.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2f;
import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.resources.Identifier;

import ellalin.xenaddons.compat.XenDrawContextCompat;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.render.music.MusicCaptureManager;
import ellalin.xenaddons.render.music.MusicRenderPipelines;
import ellalin.xenaddons.render.music.MusicVertexConsumer;
import ellalin.xenaddons.render.music.font.MusicMsdfFontManager;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.SpotifyCoverCache;
import ellalin.xenaddons.utils.SpotifyNowPlaying;
import ellalin.xenaddons.utils.SvgIconTextures;

/**
 * The now-playing overlay: cover art, "artist - title", progress and the play state, with
 * previous, play/pause and next buttons that a click in the chat screen presses. Its box is left
 * anchored at the screen centre plus the HUD offset, scaled by the HUD scale. The better display
 * draws the box as liquid glass over the captured world and its text in the distance-field font.
 */
public class SpotifyOverlayModule extends Module {
    private static final int WIDTH = 200;
    private static final int HEIGHT = 48;
    private static final int COVER = 40;
    private static final int ICON = 12;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    private static final int MUTED_COLOR = 0xFFAAAAAA;
    /**
     * ARGB; an alpha of 0x30 (48 of 255) keeps the tint light over the glass.
     */
    private static final int GLASS_TINT = 0x30101014;
    private static final int GLASS_GLOW = 0xFF1DB954;
    private static final int TEXT_SIZE = 8;

    /**
     * Switches both the box (glass or flat fill) and the text path (distance-field atlas or the
     * vanilla font).
     */
    private final BooleanSetting betterDisplay = new BooleanSetting("Better Display", false);
    private final BooleanSetting showControls = new BooleanSetting("Show Controls", true);
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 84, -1000, 1000, 1);
    /**
     * Size only: draw translates to the anchor before scaling, so the position settings are in
     * unscaled GUI units and the box grows from its top-left corner.
     */
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    /**
     * A button's hit square in screen coordinates, with the HUD scale already applied.
     */
    private record Control(SpotifyNowPlaying.ControlAction action, double x, double y, double size) {
    }

    private final List<Control> controls = new ArrayList<>();

    public SpotifyOverlayModule() {
        super("Spotify Overlay", "Shows the playing track with its controls", Category.MISC);
        // Visibility suppliers returning false keep these three out of view; they are still
        // registered below and are read and written through the getters and setters.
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
        // intValue drops any fraction toward zero.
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
        // Cleared before the early returns, so a frame that draws nothing leaves no clickable
        // buttons behind.
        controls.clear();
        if (!shouldRenderInGameHud()) return;
        SpotifyNowPlaying.requestRefreshIfNeeded(true);
        SpotifyNowPlaying.Snapshot snapshot = SpotifyNowPlaying.getSnapshot();
        // Neither playing nor paused means nothing to show.
        if (!snapshot.isPlaying() && !snapshot.isPaused()) return;
        // The box's left edge, not its middle, sits at the screen centre plus the offset: a scaled
        // width of 480 and an offset of -100 put it at x 140.
        draw(context, XenDrawContextCompat.scaledWidth(context) / 2 + getHudOffsetX(), getHudY(), snapshot, true);
    }

    public void renderPreviewAt(GuiGraphicsExtractor context, int x, int y) {
        // live is false, so no cover is fetched and no hit boxes are recorded for the preview.
        draw(context, x, y, new SpotifyNowPlaying.Snapshot("Spotify", "Author", "Song Title", "Playing", null, null, null, 42, 180), false);
    }

    private void draw(GuiGraphicsExtractor context, int x, int y, SpotifyNowPlaying.Snapshot snapshot, boolean live) {
        float scale = (float) getHudScale();
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        // From here on, every coordinate is box-local, 0 to WIDTH and 0 to HEIGHT.
        context.pose().scale(scale, scale);
        if (betterDisplay.getValue()) {
            // The pose is copied because the stack is popped before the element's vertices are
            // built.
            context.guiRenderState.submitGuiElement(new GlassPanel(new Matrix3x2f(context.pose()), MusicCaptureManager.textureSetup(), context.scissorStack.peek()));
        } else {
            context.fill(0, 0, WIDTH, HEIGHT, 0xB0101014);
        }

        Identifier cover = live ? SpotifyCoverCache.getOrLoad(snapshot) : null;
        if (cover != null) {
            XenDrawContextCompat.drawTexture(context, cover, 4, 4, 0, 0, COVER, COVER, COVER, COVER);
        } else {
            context.fill(4, 4, 4 + COVER, 4 + COVER, 0xFF2A2A30);
        }

        // 4 margin + 40 cover + 4 gap = 48, the left edge of the text column.
        int textX = 8 + COVER;
        String line = snapshot.artist() + " - " + snapshot.title();
        int maxWidth = WIDTH - textX - 4;
        while (width(line) > maxWidth && line.length() > 1) line = line.substring(0, line.length() - 2) + "\u2026";
        text(context, line, textX, 6, TEXT_COLOR);
        text(context, snapshot.isPaused() ? "Paused" : "Playing", textX, 17, MUTED_COLOR);

        if (snapshot.hasProgress()) {
            String time = formatTime(snapshot.progressSeconds()) + " / " + formatTime(snapshot.durationSeconds());
            // Right-aligned so that it ends 4 units from the box's right edge.
            text(context, time, WIDTH - 4 - width(time), 17, MUTED_COLOR);
            int barWidth = WIDTH - textX - 4;
            // Example: the bar is 148 wide and 42 of 180 seconds is 0.233, so 34.5 rounds to 35
            // filled; the min caps progress that runs past the duration.
            int filled = (int) Math.round(barWidth * Math.min(1.0, snapshot.progressSeconds() / snapshot.durationSeconds()));
            // A 2-unit track under the text, and the filled part drawn over it.
            context.fill(textX, 29, textX + barWidth, 31, 0xFF3A3A42);
            context.fill(textX, 29, textX + filled, 31, 0xFF1DB954);
        }

        if (showControls.getValue()) {
            // 48 - 12 - 3 = 33, so the icons sit 3 units above the bottom edge.
            int iconY = HEIGHT - ICON - 3;
            // The centre of the text column is 48 + 152 / 2 = 124, which places the icons at x
            // 100, 118 and 136, with 6-unit gaps between them.
            int centre = textX + (WIDTH - textX) / 2;
            drawControl(context, SpotifyNowPlaying.ControlAction.PREVIOUS, "previous", centre - ICON * 2, iconY, x, y, scale, live);
            // The icon shows what a click will do: play while paused, pause while playing.
            drawControl(context, SpotifyNowPlaying.ControlAction.PLAY_PAUSE, snapshot.isPaused() ? "play" : "pause", centre - ICON / 2, iconY, x, y, scale, live);
            drawControl(context, SpotifyNowPlaying.ControlAction.NEXT, "next", centre + ICON, iconY, x, y, scale, live);
        }
        context.pose().popMatrix();
    }

    private void drawControl(GuiGraphicsExtractor context, SpotifyNowPlaying.ControlAction action, String icon, int iconX, int iconY,
            int boxX, int boxY, float scale, boolean live) {
        Identifier texture = SvgIconTextures.get("/assets/xenaddons/spotify/" + icon + ".svg", ICON, TEXT_COLOR);
        if (texture != null) XenDrawContextCompat.drawTexture(context, texture, iconX, iconY, 0, 0, ICON, ICON, ICON, ICON);
        // Box-local to screen: with scale 2 and the box at x 240, the previous button's square
        // starts at 240 + 100 × 2 = 440 and is 24 wide.
        if (live) controls.add(new Control(action, boxX + iconX * scale, boxY + iconY * scale, ICON * scale));
    }

    private int width(String text) {
        // Glyph-unit widths are scaled by TEXT_SIZE / GLYPH_SIZE to match text(); the integer
        // division truncates.
        return betterDisplay.getValue() ? MusicMsdfFontManager.width(text) * TEXT_SIZE / MusicMsdfFontManager.GLYPH_SIZE : mc.font.width(text);
    }

    /**
     * The better display draws each glyph from the distance-field atlas, scaled to TEXT_SIZE.
     */
    private void text(GuiGraphicsExtractor context, String text, int x, int y, int color) {
        if (!betterDisplay.getValue()) {
            XenDrawContextCompat.text(context, mc.font, text, x, y, color);
            return;
        }
        float scale = (float) TEXT_SIZE / MusicMsdfFontManager.GLYPH_SIZE;
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        context.pose().scale(scale, scale);
        int cursor = 0;
        for (char c : text.toCharArray()) {
            MusicMsdfFontManager.Glyph glyph = MusicMsdfFontManager.glyph(c);
            // Characters missing from the atlas are skipped without moving the cursor.
            if (glyph == null) continue;
            context.blit(MusicRenderPipelines.MSDF_TEXT, MusicMsdfFontManager.ATLAS, cursor, 0, glyph.u(), glyph.v(), MusicMsdfFontManager.CELL,
                    MusicMsdfFontManager.CELL, MusicMsdfFontManager.ATLAS_WIDTH, MusicMsdfFontManager.ATLAS_HEIGHT, color);
            // The cursor advances in glyph units, which the pose scales down to TEXT_SIZE.
            cursor += glyph.advance();
        }
        context.pose().popMatrix();
    }

    /**
     * The glass box: the captured world behind it, blurred, refracted, saturated and tinted, with
     * a green glow, through the liquid-glass pipeline.
     */
    private record GlassPanel(Matrix3x2f pose, TextureSetup textureSetup, ScreenRectangle scissorArea) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer consumer) {
            // The four corners in order: top-left, bottom-left, bottom-right, top-right.
            vertex(consumer, 0, 0);
            vertex(consumer, 0, HEIGHT);
            vertex(consumer, WIDTH, HEIGHT);
            vertex(consumer, WIDTH, 0);
        }

        private void vertex(VertexConsumer consumer, float x, float y) {
            MusicVertexConsumer music = (MusicVertexConsumer) consumer.addVertexWith2DPose(pose, x, y).setColor(GLASS_TINT);
            // The vertex's position inside the box, from 0 to 1: (0, 0) at the top-left and (1, 1)
            // at the bottom-right.
            music.setMusicCustomData(x / WIDTH, y / HEIGHT, 0f, 0f);
            music.setMusicColor2(GLASS_GLOW);
            music.setMusicShaderProperties(2f, 1f, 1.2f, 0.15f);
        }

        @Override
        public RenderPipeline pipeline() {
            return MusicRenderPipelines.LIQUID_GLASS;
        }

        @Override
        public ScreenRectangle bounds() {
            // The box-local rectangle mapped through the copied pose into screen space.
            return new ScreenRectangle(0, 0, WIDTH, HEIGHT).transformMaxBounds(pose);
        }
    }

    private static String formatTime(double seconds) {
        // Negative values clamp to 0, and the cast drops the fraction: 125.9 gives "2:05".
        int total = (int) Math.max(0, seconds);
        return total / 60 + ":" + String.format("%02d", total % 60);
    }

    /**
     * A left click on a drawn button sends its command.
     */
    public boolean onMouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks, and only while the module is enabled, are handled.
        if (button != GLFW.GLFW_MOUSE_BUTTON_LEFT || !isEnabled()) return false;
        for (Control control : controls) {
            // Edges count as hits; the first matching square sends its action, and returning true
            // consumes the click.
            if (mouseX >= control.x() && mouseX <= control.x() + control.size() && mouseY >= control.y() && mouseY <= control.y() + control.size()) {
                SpotifyNowPlaying.control(control.action());
                return true;
            }
        }
        return false;
    }
}
