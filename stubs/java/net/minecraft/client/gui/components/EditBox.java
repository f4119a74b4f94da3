// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A text box; its formatters decide how the text is drawn, the last added first.
 */
public class EditBox {
    private String value;
    private final List<TextFormatter> formatters = new ArrayList<>();

    public EditBox(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void addFormatter(TextFormatter formatter) {
        formatters.add(formatter);
    }

    /**
     * Draws the text as the formatters show it.
     */
    public void extractRenderState(GuiGraphicsExtractor context, int x, int y) {
        FormattedCharSequence shown = FormattedCharSequence.forward(value, Style.EMPTY);
        for (int i = formatters.size() - 1; i >= 0; i--) {
            FormattedCharSequence formatted = formatters.get(i).format(value, 0);
            if (formatted != null) {
                shown = formatted;
                break;
            }
        }
        context.text(Minecraft.getInstance().font, shown, x, y, 0xFFFFFFFF, true);
    }

    @FunctionalInterface
    public interface TextFormatter {
        FormattedCharSequence format(String text, int firstCharacterIndex);
    }
}
