/*
 * Rewrites chat buff messages about potion effects into a one-line "Potion Effect!" message when
 * the compact-potion module is enabled. compact flattens the incoming Component into a string
 * carrying § formatting codes (via toLegacyString and styleToLegacyPrefix) and tries the formatted
 * patterns first. If none match, it falls back to matching the plain text against the unformatted
 * patterns. A match goes to toCompactMessage, which takes the effect and optional player name from
 * named groups, trims reset/white codes through sanitizeEffect and builds a new literal Component.
 * Unmatched messages, and every message while the module is off or absent, come back unchanged.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import ellalin.xenaddons.features.ModuleManager;

public final class CompactPotionMessageProcessor {
    /**
     * Trailing sentence on most buff lines; it is quoted into the patterns so its punctuation
     * matches literally, while the Poisoned Candy patterns expect the line to end right after the
     * "!".
     */
    private static final String EFFECTS_SUFFIX = " Press TAB or type /effects to view your active effects!";

    /**
     * Matched against the §-coded string so the effect's own colour codes survive; the lazy
     * effectName group plus the optional §r and §f runs keep trailing reset or white codes out of
     * the group, and compact returns on the first full match in array order.
     */
    private static final Pattern[] LEGACY_PATTERNS = new Pattern[] {
            Pattern.compile(".*BUFF! .*You were splashed by (?<playerName>.*) .*with (?<effectName>.+?)(?:§r)*(?:§f)*!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile(".*BUFF! .*You have gained (?<effectName>.+?)(?:§r)*(?:§f)*!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile(".*BUFF! .*You splashed yourself with (?<effectName>.+?)(?:§r)*(?:§f)*!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile(".*BUFF! .*You have gained (?<effectName>§2Poisoned Candy I)(?:§r)*(?:§f)*!$"),
            Pattern.compile(".*BUFF! .*You splashed yourself with (?<effectName>§2Poisoned Candy I)(?:§r)*(?:§f)*!$"),
            Pattern.compile(".*BUFF! .*You were splashed by (?<playerName>.*) .*with (?<effectName>§2Poisoned Candy I)(?:§r)*(?:§f)*!$")
    };

    /**
     * Fallback applied to the plain text from getString, so captured effect and player names carry
     * no formatting codes.
     */
    private static final Pattern[] CLEAN_PATTERNS = new Pattern[] {
            Pattern.compile("^BUFF! You were splashed by (?<playerName>.*) with (?<effectName>.*)!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile("^BUFF! You have gained (?<effectName>.*)!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile("^BUFF! You splashed yourself with (?<effectName>.*)!" + Pattern.quote(EFFECTS_SUFFIX) + "$"),
            Pattern.compile("^BUFF! You have gained (?<effectName>Poisoned Candy I)!$"),
            Pattern.compile("^BUFF! You splashed yourself with (?<effectName>Poisoned Candy I)!$"),
            Pattern.compile("^BUFF! You were splashed by (?<playerName>.*) with (?<effectName>Poisoned Candy I)!$")
    };

    /**
     * Maps each of the sixteen standard chat colour RGB values to its legacy code character; any
     * other colour is written as a § hex run by toLegacyHex instead.
     */
    private static final Map<Integer, Character> LEGACY_COLOR_CODES = Map.ofEntries(
            Map.entry(0x000000, '0'),
            Map.entry(0x0000AA, '1'),
            Map.entry(0x00AA00, '2'),
            Map.entry(0x00AAAA, '3'),
            Map.entry(0xAA0000, '4'),
            Map.entry(0xAA00AA, '5'),
            Map.entry(0xFFAA00, '6'),
            Map.entry(0xAAAAAA, '7'),
            Map.entry(0x555555, '8'),
            Map.entry(0x5555FF, '9'),
            Map.entry(0x55FF55, 'a'),
            Map.entry(0x55FFFF, 'b'),
            Map.entry(0xFF5555, 'c'),
            Map.entry(0xFF55FF, 'd'),
            Map.entry(0xFFFF55, 'e'),
            Map.entry(0xFFFFFF, 'f')
    );

    private CompactPotionMessageProcessor() {
    }

    /**
     * Returns original itself when it is null, the module is off, or no pattern matches; matches()
     * requires the whole string, so text beyond what a pattern allows prevents compaction.
     */
    public static Component compact(Component original) {
        if (original == null || !isEnabled()) {
            return original;
        }

        String originalLegacy = toLegacyString(original);
        for (Pattern pattern : LEGACY_PATTERNS) {
            Matcher matcher = pattern.matcher(originalLegacy);
            if (matcher.matches()) {
                return toCompactMessage(matcher, true);
            }
        }

        String clean = original.getString();
        for (Pattern pattern : CLEAN_PATTERNS) {
            Matcher matcher = pattern.matcher(clean);
            if (matcher.matches()) {
                return toCompactMessage(matcher, false);
            }
        }

        return original;
    }

    /**
     * Looking up a group name a pattern lacks throws IllegalArgumentException, which leaves
     * self-buffs with a null player and no " by" suffix; for the plain-text path §f is prepended
     * so the effect renders white. Example: "BUFF! You were splashed by P with Speed II!" plus the
     * suffix yields "§a§lPotion Effect! §r§fSpeed II §aby P".
     */
    private static Component toCompactMessage(Matcher matcher, boolean preserveEffectFormatting) {
        String effectName = matcher.group("effectName");
        String playerName = null;
        try {
            playerName = matcher.group("playerName");
        } catch (IllegalArgumentException ignored) {
            // Group does not exist for this pattern.
        }
        effectName = sanitizeEffect(effectName);

        String effectPart = preserveEffectFormatting ? effectName : "§f" + effectName;
        String byPlayer = playerName == null || playerName.isBlank() ? "" : " §aby " + playerName.trim();
        return Component.literal("§a§lPotion Effect! §r" + effectPart + byPlayer);
    }

    /**
     * Strips leading §r codes one at a time, then removes any trailing run of §r or §f regardless
     * of case, so "§r§6Speed§r§f" becomes "§6Speed"; null becomes an empty string.
     */
    private static String sanitizeEffect(String effectName) {
        if (effectName == null) {
            return "";
        }

        String out = effectName;
        while (out.startsWith("§r")) {
            out = out.substring(2);
        }
        out = out.replaceAll("(?i)(?:§r|§f)+$", "");
        return out;
    }

    /**
     * Visits each styled segment with styles resolved against Style.EMPTY, prefixing non-empty
     * segments with their codes; returning Optional.empty() keeps the visit going through all
     * segments.
     */
    private static String toLegacyString(Component text) {
        StringBuilder out = new StringBuilder();
        text.visit((style, string) -> {
            if (!string.isEmpty()) {
                out.append(styleToLegacyPrefix(style)).append(string);
            }
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    /**
     * A leading §r is emitted whenever the segment sets a colour or decoration so earlier
     * formatting does not carry into it, and unstyled segments get no prefix; the colour comes
     * before decorations because a legacy colour code clears decorations set before it.
     */
    private static String styleToLegacyPrefix(Style style) {
        if (style == null) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        TextColor color = style.getColor();
        boolean hasDecoration = Boolean.TRUE.equals(style.isBold())
                || Boolean.TRUE.equals(style.isItalic())
                || Boolean.TRUE.equals(style.isUnderlined())
                || Boolean.TRUE.equals(style.isStrikethrough())
                || Boolean.TRUE.equals(style.isObfuscated());
        if (color != null || hasDecoration) {
            out.append("§r");
        }
        if (color != null) {
            // Masks off bits above the low 24 so the lookup uses plain RGB.
            int rgb = color.getValue() & 0xFFFFFF;
            Character code = LEGACY_COLOR_CODES.get(rgb);
            if (code != null) {
                out.append('§').append(code);
            } else {
                out.append(toLegacyHex(rgb));
            }
        }
        if (Boolean.TRUE.equals(style.isBold())) {
            out.append('§').append(ChatFormatting.BOLD.getChar());
        }
        if (Boolean.TRUE.equals(style.isItalic())) {
            out.append('§').append(ChatFormatting.ITALIC.getChar());
        }
        if (Boolean.TRUE.equals(style.isUnderlined())) {
            out.append('§').append(ChatFormatting.UNDERLINE.getChar());
        }
        if (Boolean.TRUE.equals(style.isStrikethrough())) {
            out.append('§').append(ChatFormatting.STRIKETHROUGH.getChar());
        }
        if (Boolean.TRUE.equals(style.isObfuscated())) {
            out.append('§').append(ChatFormatting.OBFUSCATED.getChar());
        }
        return out.toString();
    }

    /**
     * Writes §x followed by six §-prefixed lowercase hex digits, e.g. 0x1A2B3C gives
     * §x§1§a§2§b§3§c.
     */
    private static String toLegacyHex(int rgb) {
        String hex = String.format("%06X", rgb);
        StringBuilder out = new StringBuilder("§x");
        for (int i = 0; i < hex.length(); i++) {
            out.append('§').append(Character.toLowerCase(hex.charAt(i)));
        }
        return out.toString();
    }

    /**
     * A module missing from ModuleManager counts as disabled.
     */
    private static boolean isEnabled() {
        CompactPotionMessageModule module = ModuleManager.getModule(CompactPotionMessageModule.class);
        return module != null && module.isEnabled();
    }
}
