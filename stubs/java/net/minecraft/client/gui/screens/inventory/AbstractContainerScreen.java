// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * A container screen: its slots are drawn at their places and a click on one is printed.
 */
public class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
        // Done here for every container screen; in the game only the chest-style container screen
        // sizes itself so, 114 plus 18 per row.
        this.imageHeight = 114 + (menu.slots.size() / 9) * 18;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * Closing a container returns the carried item; nothing is carried here.
     */
    @Override
    public void removed() {
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots) {
            if (x >= leftPos + slot.x - 1 && x < leftPos + slot.x + 17 && y >= topPos + slot.y - 1 && y < topPos + slot.y + 17) return slot;
        }
        return null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        hoveredSlot = slotAt(mouseX, mouseY);
        context.pose().pushMatrix();
        context.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) extractSlot(context, slot);
        context.pose().popMatrix();
    }

    protected void extractSlot(GuiGraphicsExtractor context, Slot slot) {
        net.minecraft.world.item.ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) context.item(stack, slot.x, slot.y);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        Slot slot = slotAt(click.x(), click.y());
        if (slot == null) return false;
        // The game sends the click on through the game mode instead of printing it.
        xenhost.game.Out.print("slot click", slot.index + " button " + click.button() + " " + slot.getItem());
        return true;
    }
}
