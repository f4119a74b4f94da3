/*
 * Thin static wrappers through which the mod's GUI drawing goes. Callers pass in the
 * GuiGraphicsExtractor and get shadowed text, textured blits, item icons and the scaled GUI size
 * without calling the context's own methods.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The GUI drawing calls the mod makes, in one place: text with a shadow, textures, items and the
 * scaled screen size.
 */
public final class XenDrawContextCompat {
    /**
     * No instances; every member is static.
     */
    private XenDrawContextCompat() {
    }

    public static void text(GuiGraphicsExtractor context, Font font, String text, int x, int y, int color) {
        // The trailing true asks for a drop shadow, so every string drawn through here is
        // shadowed; the Component overload below does the same.
        context.text(font, text, x, y, color, true);
    }

    public static void text(GuiGraphicsExtractor context, Font font, Component text, int x, int y, int color) {
        context.text(font, text, x, y, color, true);
    }

    public static void drawTexture(GuiGraphicsExtractor context, Identifier texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
        // Always uses the GUI_TEXTURED pipeline; u and v locate the drawn region inside a texture
        // of textureWidth by textureHeight pixels.
        context.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public static void item(GuiGraphicsExtractor context, ItemStack stack, int x, int y) {
        context.item(stack, x, y);
    }

    public static int scaledWidth(GuiGraphicsExtractor context) {
        return context.guiWidth();
    }

    public static int scaledHeight(GuiGraphicsExtractor context) {
        return context.guiHeight();
    }
}
