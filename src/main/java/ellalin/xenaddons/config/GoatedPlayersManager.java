package ellalin.xenaddons.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import ellalin.xenaddons.cosmetics.CosmeticsRepository;
import ellalin.xenaddons.cosmetics.CosmeticsSnapshot;

/**
 * The goated players and the visual words from the cosmetics file. A visual word is replaced, as a
 * whole word (one right after a section-sign code counts) and matching case, by its text wherever
 * the game shows text; the replacement may carry & colour codes.
 */
public final class GoatedPlayersManager {
    private static final Pattern LEGACY_CODE = Pattern.compile("(?i)&([0-9a-fk-or])");
    private static final Set<String> GOATED = new HashSet<>();
    private static final Map<String, String> VISUAL_WORDS = new LinkedHashMap<>();
    private static Pattern wordPattern;

    private GoatedPlayersManager() {
    }

    public static void init() {
        CosmeticsSnapshot snapshot = CosmeticsRepository.getSnapshot();
        GOATED.clear();
        for (String name : snapshot.goated()) GOATED.add(name.toLowerCase(Locale.ROOT));
        VISUAL_WORDS.clear();
        VISUAL_WORDS.putAll(snapshot.visualWords());
        List<String> words = new ArrayList<>();
        for (String word : VISUAL_WORDS.keySet()) words.add(Pattern.quote(word));
        wordPattern = words.isEmpty() ? null : Pattern.compile("(?:\\b|(?<=\u00A7.))(" + String.join("|", words) + ")\\b");
    }

    public static boolean isGoated(String lowercaseName) {
        return lowercaseName != null && GOATED.contains(lowercaseName);
    }

    /**
     * & codes become section-sign codes.
     */
    public static String normalizeLegacyCodes(String text) {
        return text == null ? null : LEGACY_CODE.matcher(text).replaceAll("\u00A7$1");
    }

    private static String replace(String text, boolean plain) {
        if (text == null || wordPattern == null) return text;
        Matcher matcher = wordPattern.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String replacement = VISUAL_WORDS.get(matcher.group(1));
            if (plain) replacement = LEGACY_CODE.matcher(replacement).replaceAll("");
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    public static String applyVisualWords(String text) {
        return replace(text, false);
    }

    public static String applyVisualWordsPlain(String text) {
        return replace(text, true);
    }

    /**
     * The same component when nothing matches; otherwise a copy whose replaced words are drawn in
     * their codes on top of the surrounding style.
     */
    public static Component applyVisualWords(Component text) {
        if (text == null || wordPattern == null || !wordPattern.matcher(text.getString()).find()) return text;
        MutableComponent out = Component.empty();
        text.visit((style, segment) -> {
            appendStyled(out, normalizeLegacyCodes(applyVisualWords(segment)), style);
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    public static Component applyVisualWordsForTooltip(Component text) {
        return applyVisualWords(text);
    }

    /**
     * Collects the sequence into runs of one style, replaces words within each run and hands the
     * characters on. While the chat screen draws, text is left as it is: its messages were replaced
     * when they arrived and its input box has its own formatter.
     */
    public static FormattedCharSequence applyVisualWords(FormattedCharSequence text) {
        if (text == null || wordPattern == null || VisualWordsRenderState.isChatRenderActive()) return text;
        List<Style> styles = new ArrayList<>();
        List<StringBuilder> runs = new ArrayList<>();
        text.accept((index, style, codePoint) -> {
            if (styles.isEmpty() || !styles.get(styles.size() - 1).equals(style)) {
                styles.add(style);
                runs.add(new StringBuilder());
            }
            runs.get(runs.size() - 1).appendCodePoint(codePoint);
            return true;
        });
        MutableComponent out = Component.empty();
        for (int i = 0; i < runs.size(); i++) appendStyled(out, normalizeLegacyCodes(applyVisualWords(runs.get(i).toString())), styles.get(i));
        return out.getVisualOrderText();
    }

    /**
     * Appends text whose section-sign codes change the style from the base onwards.
     */
    private static void appendStyled(MutableComponent out, String text, Style base) {
        Style style = base;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            ChatFormatting format = c == '\u00A7' && i + 1 < text.length() ? ChatFormatting.getByCode(text.charAt(i + 1)) : null;
            if (format == null) {
                part.append(c);
                continue;
            }
            if (part.length() > 0) out.append(Component.literal(part.toString()).setStyle(style));
            part.setLength(0);
            style = format == ChatFormatting.RESET ? base : style.applyFormat(format);
            i++;
        }
        if (part.length() > 0) out.append(Component.literal(part.toString()).setStyle(style));
    }
}
