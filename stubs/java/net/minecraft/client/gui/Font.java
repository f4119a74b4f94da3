// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A fixed advance of 6 pixels a character, § codes and the character after them taking none.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7') {
                i++;
            } else {
                width += 6;
            }
        }
        return width;
    }

    /**
     * Lines of the words, each word with its style, that fit in the width; a wider word stands
     * alone.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<FormattedCharSequence> line = new ArrayList<>();
        int[] lineWidth = {0};
        text.visit((style, segment) -> {
            for (String word : segment.split("(?<= )")) {
                if (lineWidth[0] > 0 && lineWidth[0] + width(word.stripTrailing()) > maxWidth) {
                    lines.add(FormattedCharSequence.composite(List.copyOf(line)));
                    line.clear();
                    lineWidth[0] = 0;
                }
                line.add(FormattedCharSequence.forward(word, style));
                lineWidth[0] += width(word);
            }
            return Optional.empty();
        }, Style.EMPTY);
        if (!line.isEmpty()) lines.add(FormattedCharSequence.composite(line));
        return lines;
    }
}
