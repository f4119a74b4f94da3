// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.gui;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import xenhost.game.Out;

/**
 * Records each draw call, with its position through the current pose, and prints it.
 */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final ScissorStack scissorStack = new ScissorStack();

    public int guiWidth() {
        return Minecraft.getInstance().getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return Minecraft.getInstance().getWindow().getGuiScaledHeight();
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    private String at(float x, float y) {
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        return "at " + Math.round(point.x) + "," + Math.round(point.y) + " scale " + Math.round(pose.m00() * 100) / 100f;
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        printText(text, x, y, color, shadow);
    }

    private void printText(String shown, int x, int y, int color, boolean shadow) {
        Out.print("draw text", "\"" + shown + "\" " + at(x, y) + String.format(" color #%08X", color) + (shadow ? " shadow" : ""));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    /**
     * A component is drawn by way of its visual order text, as the game does.
     */
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /**
     * Printed with each coloured style's colour before its characters, as [#RRGGBB].
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder shown = new StringBuilder();
        Style[] last = {null};
        text.accept((index, style, codePoint) -> {
            if (!style.equals(last[0]) && style.getColor() != null) shown.append(String.format("[#%06X]", style.getColor().getValue()));
            last[0] = style;
            shown.appendCodePoint(codePoint);
            return true;
        });
        printText(shown.toString(), x, y, color, shadow);
    }

    /**
     * The lines that the font splits the text into at the width, one line height apart.
     */
    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color, boolean shadow) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color, shadow);
            y += font.lineHeight;
        }
    }

    /**
     * The pipeline and the texture size are ignored here; in the game the texture size turns u, v
     * into texture coordinates.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        Out.print("draw texture", texture + " " + at(x, y) + " size " + width + "x" + height + " from " + (int) u + "," + (int) v);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
        Out.print("draw texture", texture + " " + at(x, y) + " size " + width + "x" + height + " from " + (int) u + "," + (int) v
                + String.format(" color #%08X", color) + (pipeline == net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED ? "" : " through " + pipeline.name()));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topColor, int bottomColor) {
        Out.print("draw gradient", at(x1, y1) + " size " + (x2 - x1) + "x" + (y2 - y1) + String.format(" colors #%08X #%08X", topColor, bottomColor));
    }

    /**
     * Later draws go above earlier ones.
     */
    public void nextStratum() {
    }

    /**
     * Printed at once, with x, y not passed through the pose; the game keeps the tooltip and draws
     * it at the end of the frame.
     */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        Out.print("draw tooltip", "\"" + text.getString() + "\" at " + x + "," + y);
    }

    public void item(ItemStack stack, int x, int y) {
        Out.print("draw item", stack + " " + at(x, y));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Out.print("draw fill", at(x1, y1) + " size " + (x2 - x1) + "x" + (y2 - y1) + String.format(" color #%08X", color));
    }
}
