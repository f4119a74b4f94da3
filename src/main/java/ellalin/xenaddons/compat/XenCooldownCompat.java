/*
 * Bridges item and slot rendering hooks to the cooldown tracker and the superpairs solver. For
 * inventory slots, renderInventorySlot first draws any superpairs overlay text, then, for
 * non-empty stacks, the cooldown background followed by overlay texts, with the GUI-open flag set
 * to true. The standalone item-draw and stack-overlay hooks pass true only while a screen is open.
 * replaceSuperpairsUnknownStack lets a slot show the solver's substitute stack in place of its
 * real item.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.features.impl.misc.CooldownItemsTracker;
import ellalin.xenaddons.features.impl.misc.ExperimentationTableSolverTracker;

public final class XenCooldownCompat {
    private XenCooldownCompat() {
    }

    /**
     * Falls back to the slot's own item when the solver has no substitute or an empty one; a null
     * slot yields the empty stack rather than null.
     */
    public static ItemStack replaceSuperpairsUnknownStack(Slot slot) {
        if (slot == null) {
            return ItemStack.EMPTY;
        }

        ItemStack replacement = ExperimentationTableSolverTracker.getSuperpairsVisualStack(slot);
        if (replacement != null && !replacement.isEmpty()) {
            return replacement;
        }

        return slot.getItem();
    }

    public static void renderInventorySlot(GuiGraphicsExtractor context, Slot slot) {
        if (slot == null) {
            return;
        }

        // Drawn before the empty-stack check, so superpairs text can appear on slots that hold
        // nothing.
        renderSuperpairsOverlay(context, slot);

        ItemStack stack = slot.getItem();
        if (stack == null || stack.isEmpty()) {
            return;
        }

        CooldownItemsTracker.renderBackground(context, stack, slot.x, slot.y, true);
        renderOverlayTexts(context, Minecraft.getInstance().font, stack, slot.x, slot.y, true);
    }

    public static void renderDrawItemBackground(GuiGraphicsExtractor context, ItemStack stack, int x, int y) {
        CooldownItemsTracker.renderBackground(context, stack, x, y, Minecraft.getInstance().screen != null);
    }

    public static void renderDrawItemText(GuiGraphicsExtractor context, ItemStack stack, int x, int y) {
        Minecraft client = Minecraft.getInstance();
        CooldownItemsTracker.renderText(context, client.font, stack, x, y, client.screen != null);
    }

    public static void renderStackOverlayBackground(GuiGraphicsExtractor context, ItemStack stack, int x, int y) {
        CooldownItemsTracker.renderBackground(context, stack, x, y, Minecraft.getInstance().screen != null);
    }

    public static void renderStackOverlayText(GuiGraphicsExtractor context, Font textRenderer, ItemStack stack, int x, int y) {
        CooldownItemsTracker.renderText(context, textRenderer, stack, x, y, Minecraft.getInstance().screen != null);
    }

    private static void renderSuperpairsOverlay(GuiGraphicsExtractor context, Slot slot) {
        Font textRenderer = Minecraft.getInstance().font;

        String xpOverlay = ExperimentationTableSolverTracker.getSuperpairsOverlayText(slot);
        if (xpOverlay != null && !xpOverlay.isBlank()) {
            // Text is drawn under a 0.6 scale, so screen positions are divided by the scale: since
            // textWidth is added and then subtracted, only slot.x + 2 matters, and a slot at (10,
            // 20) draws at (20, 50) in scaled space.
            float scale = 0.6f;
            int textWidth = textRenderer.width(xpOverlay);
            int x = slot.x + 2 + textWidth;
            int y = slot.y + 10;
            int drawX = (int) ((x - textWidth) / scale);
            int drawY = (int) (y / scale);

            // Push and pop bracket the scale so later drawing for this slot is not shrunk.
            context.pose().pushMatrix();
            context.pose().scale(scale, scale);
            XenDrawContextCompat.text(context, textRenderer, xpOverlay, drawX, drawY, -1);
            context.pose().popMatrix();
        }
    }

    private static void renderOverlayTexts(
            GuiGraphicsExtractor context,
            Font textRenderer,
            ItemStack stack,
            int x,
            int y,
            boolean guiOpen
    ) {
        for (CooldownItemsTracker.OverlayText overlay : CooldownItemsTracker.getOverlayTexts(stack, guiOpen)) {
            // Alternative-position overlays shift 8 left and 10 up from the slot origin.
            int ox = x + (overlay.alternativePosition() ? -8 : 0);
            int oy = y + (overlay.alternativePosition() ? -10 : 0);
            int width = textRenderer.width(overlay.text());
            // Right-aligns the text 2 pixels inside a 19-pixel span and 9 down; a 12-wide label at
            // x 0 starts at 5.
            int drawX = ox + 19 - 2 - width;
            int drawY = oy + 9;
            // Forces full alpha onto the tracker's RGB colour.
            XenDrawContextCompat.text(context, textRenderer, overlay.text(), drawX, drawY, 0xFF000000 | overlay.colorRgb());
        }
    }
}
