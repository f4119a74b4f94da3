// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.gui;

/**
 * A fixed advance of 6 pixels a character, § codes and the character after them taking none.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(net.minecraft.network.chat.FormattedText text) {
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
}
