/*
 * Draws configurable command buttons around container screens and turns left clicks on them into
 * commands, with the render and click paths sharing placement rules through getRenderOffsetY.
 * Placement uses the screen's background size and position from the accessor mixin, anchoring each
 * button to the left or right and top or bottom edge. Rendering returns the button under the
 * mouse, which drawInvTooltip then uses to show its command text. Both paths do nothing when the
 * addon is disabled or, if configured, in creative mode, and clicks are offered to the
 * experimentation table solver before any button is tested.
 */
package ellalin.xenaddons.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.XenAddons;
import ellalin.xenaddons.features.impl.misc.ExperimentationTableSolverTracker;
import ellalin.xenaddons.mixin.client.HandledScreenAccessor;

public final class XenHandledScreenCompat {
    private static final Identifier BUTTONS_TEXTURE = XenIdentifierCompat.xen("textures/gui/buttons.png");

    /**
     * Reference height; the amount a screen's background exceeds it becomes containerOffset.
     */
    private static final int STANDARD_INV_HEIGHT = 166;
    /**
     * Reference width used to decide whether a top-left-anchored button sits over the container
     * area.
     */
    private static final int STANDARD_INV_WIDTH = 176;

    private XenHandledScreenCompat() {
    }

    public static XenAddons.CustomButtonData renderInvButtons(
            Screen screen,
            GuiGraphicsExtractor context,
            Font textRenderer,
            int mouseX,
            int mouseY
    ) {
        return renderInvButtons(screen, context, textRenderer, mouseX, mouseY, false);
    }

    public static XenAddons.CustomButtonData renderInvButtonsInContainerSpace(
            Screen screen,
            GuiGraphicsExtractor context,
            Font textRenderer,
            int mouseX,
            int mouseY
    ) {
        return renderInvButtons(screen, context, textRenderer, mouseX, mouseY, true);
    }

    /**
     * containerSpace chooses whether drawing coordinates are relative to the container's top-left
     * corner or absolute; hover testing always uses absolute coordinates to match the mouse
     * position.
     */
    private static XenAddons.CustomButtonData renderInvButtons(
            Screen screen,
            GuiGraphicsExtractor context,
            Font textRenderer,
            int mouseX,
            int mouseY,
            boolean containerSpace
    ) {
        // Returning null means nothing is drawn and no button is hovered.
        if (!XenAddons.instance.enabled) {
            return null;
        }

        Minecraft client = Minecraft.getInstance();
        if (XenAddons.instance.hideInCreative && client.gameMode != null && client.gameMode.getPlayerMode().isCreative()) {
            return null;
        }

        HandledScreenAccessor accessor = (HandledScreenAccessor) screen;
        int xSize = accessor.getBackgroundWidth();
        int ySize = accessor.getBackgroundHeight();
        int guiLeft = accessor.getXPosition();
        int guiTop = accessor.getYPosition();
        boolean isPlayerInventory = screen instanceof InventoryScreen;
        // Positive on containers taller than the reference; a background of 222 gives 56.
        int containerOffset = ySize - STANDARD_INV_HEIGHT;
        XenAddons.CustomButtonData hovered = null;
        List<ButtonRenderEntry> entries = new ArrayList<>();

        // New stratum above the screen; all button backgrounds are drawn before any icons
        context.nextStratum();

        for (XenAddons.CustomButtonData button : XenAddons.instance.buttons) {
            int renderOffsetY = getRenderOffsetY(button, isPlayerInventory, containerOffset);
            // Integer.MIN_VALUE is the sentinel from getRenderOffsetY for a button that is skipped
            // entirely.
            if (renderOffsetY == Integer.MIN_VALUE) {
                continue;
            }

            // Right and bottom anchors add the background width and height; a button at x -20
            // anchored right on a 176-wide screen sits at local x 156.
            int localX = button.x + (button.anchorRight ? xSize : 0);
            int localY = button.y + renderOffsetY + (button.anchorBottom ? ySize : 0);
            int x = containerSpace ? localX : guiLeft + localX;
            int y = containerSpace ? localY : guiTop + localY;
            int hoverX = guiLeft + localX;
            int hoverY = guiTop + localY;

            // Background index times 18 selects the horizontal offset on the sheet; index 2 reads
            // from 36.
            XenDrawContextCompat.drawTexture(context, BUTTONS_TEXTURE, x, y,
                    button.backgroundIndex * 18.0f, 18.0f, 18, 18, 90, 36);
            entries.add(new ButtonRenderEntry(button, x, y));

            // Inclusive bounds make the hit area 19 pixels on each side; when buttons overlap, the
            // last one in list order wins.
            if (mouseX >= hoverX && mouseX <= hoverX + 18 && mouseY >= hoverY && mouseY <= hoverY + 18) {
                hovered = button;
            }
        }

        if (!entries.isEmpty()) {
            // Raises the render layer once, between the two passes, and only if any button was
            // queued.
            context.guiRenderState.up();
        }

        for (ButtonRenderEntry entry : entries) {
            XenAddons.CustomButtonData button = entry.button;
            int x = entry.x;
            int y = entry.y;

            // Icon choice order: a custom texture for the item id, else the item stack, else a
            // centred question mark.
            Identifier customTexture = XenAddons.findCustomTexture(button.itemId);
            if (customTexture != null) {
                XenDrawContextCompat.drawTexture(context, customTexture, x + 1, y + 1, 0, 0, 16, 16, 16, 16);
                continue;
            }

            ItemStack stack = button.getItemStack();
            if (!stack.isEmpty()) {
                XenDrawContextCompat.item(context, stack, x + 1, y + 1);
            } else {
                // Centres the glyph on the button's midpoint, 9 in from its left edge.
                XenDrawContextCompat.text(context, textRenderer, "?",
                        x + 9 - textRenderer.width("?") / 2, y + 5, 0xFFFFFFFF);
            }
        }

        return hovered;
    }

    public static void drawInvTooltip(
            GuiGraphicsExtractor context,
            Font textRenderer,
            XenAddons.CustomButtonData hoveredButton,
            int mouseX,
            int mouseY
    ) {
        // The tooltip shows the command string as stored, including any leading slash.
        if (hoveredButton != null && XenAddons.instance.showTooltips) {
            context.setTooltipForNextFrame(textRenderer, Component.literal(hoveredButton.command), mouseX, mouseY);
        }
    }

    /**
     * Returns true when the click was consumed, by the solver or by a button; the solver sees
     * every mouse button, but buttons respond only to button 0 on container screens.
     */
    public static boolean handleMouseClicked(Screen screen, MouseButtonEvent click) {
        if (screen instanceof AbstractContainerScreen<?> handled
                && ExperimentationTableSolverTracker.onHandledScreenMouseClicked(handled, click.button())) {
            return true;
        }

        if (!XenAddons.instance.enabled) {
            return false;
        }

        Minecraft client = Minecraft.getInstance();
        if (XenAddons.instance.hideInCreative && client.gameMode != null && client.gameMode.getPlayerMode().isCreative()) {
            return false;
        }

        if (click.button() != 0 || !(screen instanceof AbstractContainerScreen)) {
            return false;
        }

        HandledScreenAccessor accessor = (HandledScreenAccessor) screen;
        int guiLeft = accessor.getXPosition();
        int guiTop = accessor.getYPosition();
        int xSize = accessor.getBackgroundWidth();
        int ySize = accessor.getBackgroundHeight();
        boolean isPlayerInventory = screen instanceof InventoryScreen;
        int containerOffset = ySize - STANDARD_INV_HEIGHT;

        for (XenAddons.CustomButtonData button : XenAddons.instance.buttons) {
            int renderOffsetY = getRenderOffsetY(button, isPlayerInventory, containerOffset);
            if (renderOffsetY == Integer.MIN_VALUE) {
                continue;
            }

            // Same geometry as absolute-mode rendering, so click and hover areas match, including
            // the inclusive 19-pixel span.
            int buttonX = guiLeft + button.x + (button.anchorRight ? xSize : 0);
            int buttonY = guiTop + button.y + renderOffsetY + (button.anchorBottom ? ySize : 0);

            if (click.x() >= buttonX && click.x() <= buttonX + 18
                    && click.y() >= buttonY && click.y() <= buttonY + 18) {
                // Stops at the first matching button in list order.
                sendButtonCommand(client, button.command);
                return true;
            }
        }

        return false;
    }

    public static Slot getFocusedSlot(AbstractContainerScreen<?> screen) {
        if (screen == null) {
            return null;
        }

        return ((HandledScreenAccessor) screen).getFocusedSlot();
    }

    /**
     * Gives 0 for every button on the player inventory and for bottom-anchored buttons. Otherwise,
     * y of 80 or more shifts by containerOffset to follow a taller background; below 80, a
     * right-anchored button or one with x outside 0 to 176 or y below 0 keeps 0, while one whose
     * origin lies inside that region returns Integer.MIN_VALUE. Example: left-anchored x 10, y 20
     * on a chest is hidden; y 90 on a 222-tall background moves 56 down.
     */
    private static int getRenderOffsetY(XenAddons.CustomButtonData button, boolean isPlayerInventory, int containerOffset) {
        if (!isPlayerInventory && !button.anchorBottom) {
            if (button.y < 80) {
                boolean isInsideX = button.x >= 0 && button.x <= STANDARD_INV_WIDTH;
                boolean isInsideY = button.y >= 0;

                if (button.anchorRight || !isInsideX || !isInsideY) {
                    return 0;
                }

                return Integer.MIN_VALUE;
            }

            return containerOffset;
        }

        return 0;
    }

    private static void sendButtonCommand(Minecraft client, String command) {
        // With no player, nothing is sent and no click sound plays.
        if (client.player == null) {
            return;
        }

        // Strips only one leading slash; "/warp hub" becomes "warp hub", while "//x" keeps one
        // slash.
        String cleanCommand = command;
        if (cleanCommand.startsWith("/")) {
            cleanCommand = cleanCommand.substring(1);
        }

        client.player.connection.sendCommand(cleanCommand);
        XenSoundCompat.playButtonClick(client);
    }

    /**
     * Remembers each drawn button with its draw position so the icon pass reuses the background
     * pass's coordinates.
     */
    private static final class ButtonRenderEntry {
        private final XenAddons.CustomButtonData button;
        private final int x;
        private final int y;

        private ButtonRenderEntry(XenAddons.CustomButtonData button, int x, int y) {
            this.button = button;
            this.x = x;
            this.y = y;
        }
    }
}
