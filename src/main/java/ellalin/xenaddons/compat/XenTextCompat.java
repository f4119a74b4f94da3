/*
 * Passes each kind of game text through GoatedPlayersManager's visual-word replacement: plain
 * strings, components, ordered sequences and tooltips. Plain strings that contain formatting
 * codes, and FormattedText that is not a Component, come back unchanged.
 */
package ellalin.xenaddons.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import ellalin.xenaddons.config.GoatedPlayersManager;

public final class XenTextCompat {
    private XenTextCompat() {
    }

    public static String replacePlainString(String text) {
        if (text == null) {
            return text;
        }

        // A string containing the section sign or '&' is treated as carrying formatting codes and
        // is not touched, so only unformatted strings reach the plain replacement.
        if (text.indexOf('\u00A7') >= 0 || text.indexOf('&') >= 0) {
            return text;
        }

        return GoatedPlayersManager.applyVisualWordsPlain(text);
    }

    public static String replaceVisualWords(String text) {
        return GoatedPlayersManager.applyVisualWords(text);
    }

    public static FormattedText replaceStringVisitable(FormattedText text) {
        // Only Components can be rebuilt by the manager; any other FormattedText passes through.
        if (text instanceof Component component) {
            return GoatedPlayersManager.applyVisualWords(component);
        }
        return text;
    }

    public static FormattedCharSequence replaceOrderedText(FormattedCharSequence text) {
        return GoatedPlayersManager.applyVisualWords(text);
    }

    public static Component replaceText(Component text) {
        return GoatedPlayersManager.applyVisualWords(text);
    }

    public static Component replaceTooltip(Component text) {
        return GoatedPlayersManager.applyVisualWordsForTooltip(text);
    }

    public static List<Component> replaceTooltipList(List<Component> lines) {
        // A null or empty list is returned as the same instance.
        if (lines == null || lines.isEmpty()) {
            return lines;
        }

        // The result is a new list in the same order, so the caller's list is never changed.
        List<Component> replaced = new ArrayList<>(lines.size());
        for (Component line : lines) {
            replaced.add(replaceTooltip(line));
        }
        return replaced;
    }

    public static String normalizeLegacyCodes(String text) {
        return GoatedPlayersManager.normalizeLegacyCodes(text);
    }
}
