// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /**
     * Sizes the screen to the window and builds it; setScreen calls this.
     */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    /**
     * Called when another screen, or none, replaces this one.
     */
    public void removed() {
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent click) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        return false;
    }

    /**
     * Escape closes the screen.
     */
    public boolean keyPressed(KeyEvent key) {
        // Only Escape is handled here; the game's screen also asks shouldCloseOnEsc first and
        // moves focus on Tab and arrow keys.
        if (key.key() == 256) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean charTyped(CharacterEvent character) {
        return false;
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Runs the command of a clicked chat component.
     */
    public static void clickCommandAction(LocalPlayer player, String command, Screen screen) {
        player.connection.sendUnattendedCommand(command.startsWith("/") ? command.substring(1) : command, screen);
    }

    /**
     * The item's name, then its lore.
     */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        // The game builds the tooltip from the stack's own tooltip lines, which can hold more than
        // name and lore.
        List<Component> lines = new ArrayList<>();
        lines.add(stack.getHoverName());
        net.minecraft.world.item.component.ItemLore lore = stack.get(net.minecraft.core.component.DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        return lines;
    }
}
