/*
 * Edits the shared inventory-button settings and button list on XenAddons.instance in place, so
 * every change takes effect at once but is written out only in onClose. The toggle row is laid out
 * at y 22, and the rows of the button list start at LIST_TOP. mouseClicked recomputes the same x
 * positions and row indexes that extractRenderState draws, so the two must change together.
 * keyPressed and charTyped act only while a row is selected.
 */
package ellalin.xenaddons.gui;

import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.XenAddons;
import ellalin.xenaddons.compat.XenDrawContextCompat;

/**
 * Edits the inventory buttons. The top row switches the buttons on or off, hides them in creative
 * and shows their tooltips; "Add" makes a button. A click on a row selects it (on its "X", deletes
 * it); the selected button moves with the arrow keys (Shift for 10), Ctrl+R and Ctrl+B anchor it to
 * the right or bottom, Ctrl+1 to Ctrl+5 pick its background, and Tab chooses whether typing edits its
 * command or its item id. Escape saves and closes.
 */
public class GuiInvButtonMenu extends Screen {
    private static final int ROW_HEIGHT = 12;
    private static final int LIST_TOP = 40;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFAAAAAA;
    private static final int SELECTED = 0xFF55FF55;

    /**
     * Index into buttons(); -1 means no selection, and the key and typing handlers then do
     * nothing.
     */
    private int selected = -1;
    private boolean editingItem;

    public GuiInvButtonMenu() {
        super(Component.literal("Inventory Buttons"));
    }

    private List<XenAddons.CustomButtonData> buttons() {
        return XenAddons.instance.buttons;
    }

    private static String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    /**
     * The order matters: toggle(i) acts on the same index, and "Add", the last entry, falls to its
     * default case.
     */
    private String[] toggles() {
        return new String[] {"Enabled: " + onOff(XenAddons.instance.enabled), "Hide in creative: " + onOff(XenAddons.instance.hideInCreative),
                "Tooltips: " + onOff(XenAddons.instance.showTooltips), "Add"};
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(0, 0, width, height, 0xC0101010);
        XenDrawContextCompat.text(context, minecraft.font, title.getString(), 8, 6, TEXT);
        int x = 8;
        for (String toggle : toggles()) {
            XenDrawContextCompat.text(context, minecraft.font, "[" + toggle + "]", x, 22, TEXT);
            // Each label advances x by its own width plus an 8-unit gap.
            x += minecraft.font.width("[" + toggle + "]") + 8;
        }
        for (int i = 0; i < buttons().size(); i++) {
            XenAddons.CustomButtonData button = buttons().get(i);
            // backgroundIndex is 0-based and shown from 1, and a slash is added for display only
            // when the command lacks one, e.g. "#1  -20,4 R  bg 1  item …  /warp".
            String row = "#" + (i + 1) + "  " + button.x + "," + button.y + (button.anchorRight ? " R" : "") + (button.anchorBottom ? " B" : "")
                    + "  bg " + (button.backgroundIndex + 1) + "  item " + button.itemId + "  " + (button.command.startsWith("/") ? "" : "/") + button.command;
            XenDrawContextCompat.text(context, minecraft.font, row, 8, LIST_TOP + i * ROW_HEIGHT, i == selected ? SELECTED : TEXT);
            XenDrawContextCompat.text(context, minecraft.font, "X", width - 16, LIST_TOP + i * ROW_HEIGHT, 0xFFFF5555);
        }
        if (selected >= 0) {
            XenDrawContextCompat.text(context, minecraft.font, "Typing edits the " + (editingItem ? "item id" : "command") + " (Tab switches)",
                    8, height - 14, MUTED);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Only the primary button is handled.
        if (click.button() != 0) return false;
        double mx = click.x();
        double my = click.y();
        // The toggle band covers y 22 to 33; a click in it that misses every label is not handled.
        if (my >= 22 && my < 22 + ROW_HEIGHT) {
            int x = 8;
            String[] toggles = toggles();
            for (int i = 0; i < toggles.length; i++) {
                int w = minecraft.font.width("[" + toggles[i] + "]");
                if (mx >= x && mx < x + w) {
                    toggle(i);
                    return true;
                }
                x += w + 8;
            }
            return false;
        }
        // Example: my = 65 gives (65 - 40) / 12 = 2.08, so row 2, the third button. Clicks above
        // the list yield a negative row, which the next check rejects.
        int row = (int) Math.floor((my - LIST_TOP) / ROW_HEIGHT);
        if (my < LIST_TOP || row >= buttons().size()) return false;
        // Anything right of width - 16 counts as the row's "X".
        if (mx >= width - 16) {
            buttons().remove(row);
            // Selection is cleared because removal shifts the indexes of later rows.
            selected = -1;
        } else {
            selected = row;
        }
        return true;
    }

    private void toggle(int index) {
        switch (index) {
            case 0 -> XenAddons.instance.enabled = !XenAddons.instance.enabled;
            case 1 -> XenAddons.instance.hideInCreative = !XenAddons.instance.hideInCreative;
            case 2 -> XenAddons.instance.showTooltips = !XenAddons.instance.showTooltips;
            default -> {
                XenAddons.CustomButtonData button = new XenAddons.CustomButtonData();
                button.x = -20;
                // New buttons stack 20 units apart: with two buttons already present, y is 44.
                button.y = 4 + 20 * buttons().size();
                buttons().add(button);
                selected = buttons().size() - 1;
                // A new button starts out with typing going to its command.
                editingItem = false;
            }
        }
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        // Escape goes to Screen, which closes the menu and so runs onClose, which saves.
        if (key.key() == GLFW.GLFW_KEY_ESCAPE || selected < 0) return super.keyPressed(key);
        XenAddons.CustomButtonData button = buttons().get(selected);
        // Shift makes every arrow step 10 instead of 1.
        int step = (key.modifiers() & GLFW.GLFW_MOD_SHIFT) != 0 ? 10 : 1;
        switch (key.key()) {
            case GLFW.GLFW_KEY_LEFT -> button.x -= step;
            case GLFW.GLFW_KEY_RIGHT -> button.x += step;
            case GLFW.GLFW_KEY_UP -> button.y -= step;
            case GLFW.GLFW_KEY_DOWN -> button.y += step;
            case GLFW.GLFW_KEY_TAB -> editingItem = !editingItem;
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editingItem && !button.itemId.isEmpty()) button.itemId = button.itemId.substring(0, button.itemId.length() - 1);
                if (!editingItem && !button.command.isEmpty()) button.command = button.command.substring(0, button.command.length() - 1);
            }
            default -> {
                // Other keys return false and are left unhandled.
                return false;
            }
        }
        return true;
    }

    /**
     * With Ctrl, R, B and 1 to 5 set the anchors and the background; otherwise the character is
     * typed into the command or item id.
     */
    @Override
    public boolean charTyped(CharacterEvent character) {
        if (selected < 0) return false;
        XenAddons.CustomButtonData button = buttons().get(selected);
        char c = (char) character.codepoint();
        boolean shortcut = (character.modifiers() & GLFW.GLFW_MOD_CONTROL) != 0;
        if (shortcut && (c == 'r' || c == 'R')) button.anchorRight = !button.anchorRight;
        else if (shortcut && (c == 'b' || c == 'B')) button.anchorBottom = !button.anchorBottom;
        else if (shortcut && c >= '1' && c <= '5') button.backgroundIndex = c - '1';
        else if (editingItem) button.itemId += c;
        else button.command += c;
        // While a row is selected, every typed character is consumed.
        return true;
    }

    @Override
    public void onClose() {
        // Saves the edits made in place before the screen closes.
        XenAddons.save();
        super.onClose();
    }
}
