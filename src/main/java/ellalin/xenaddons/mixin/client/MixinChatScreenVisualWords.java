/*
 * Changes how the chat input box shows its text and marks chat-screen rendering. After init, a
 * formatter passes the typed text through XenTextCompat to replace visual words and normalize
 * codes. It then turns the § codes into styled runs, so the box shows colors and formats. Each
 * extractRenderState call is wrapped by push at HEAD and pop at TAIL on VisualWordsRenderState.
 */
package ellalin.xenaddons.mixin.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.compat.XenTextCompat;
import ellalin.xenaddons.config.VisualWordsRenderState;

@Mixin(ChatScreen.class)
public abstract class MixinChatScreenVisualWords {

    @Shadow
    protected EditBox input;

    @Inject(method = "init", at = @At("TAIL"))
    private void xenaddons$addVisualWordsFormatter(CallbackInfo ci) {
        if (input == null) {
            return;
        }

        input.addFormatter((text, firstCharacterIndex) -> {
            String replaced = XenTextCompat.normalizeLegacyCodes(XenTextCompat.replaceVisualWords(text));
            return toOrderedTextWithLegacyCodes(replaced);
        });
    }

    /**
     * Scans the text once, building runs that share one style. Each § code closes the current run
     * and changes the style for later text. For example, "§cHi§lX" becomes "Hi" in the c color and
     * "X" in that color plus bold.
     */
    private FormattedCharSequence toOrderedTextWithLegacyCodes(String input) {
        if (input == null || input.isEmpty()) {
            return FormattedCharSequence.EMPTY;
        }

        List<FormattedCharSequence> parts = new ArrayList<>();
        StringBuilder plain = new StringBuilder();
        Style currentStyle = Style.EMPTY;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // A § as the final character has no code after it and is kept as literal text.
            if (c != '§' || i + 1 >= input.length()) {
                plain.append(c);
                continue;
            }

            int rgb = parseLegacyHexColor(input, i);
            if (rgb >= 0) {
                if (!plain.isEmpty()) {
                    parts.add(FormattedCharSequence.forward(plain.toString(), currentStyle));
                    plain.setLength(0);
                }
                currentStyle = Style.EMPTY.withColor(rgb);
                // Adding 13 plus the loop's own increment skips the whole 14-character hex
                // sequence; a hex color replaces the style entirely.
                i += 13;
                continue;
            }

            // The run is closed before any two-character code, known or not; an unknown code is
            // dropped and leaves the style unchanged.
            if (!plain.isEmpty()) {
                parts.add(FormattedCharSequence.forward(plain.toString(), currentStyle));
                plain.setLength(0);
            }

            ChatFormatting fmt = ChatFormatting.getByCode(input.charAt(i + 1));
            if (fmt != null) {
                if (fmt == ChatFormatting.RESET) {
                    currentStyle = Style.EMPTY;
                } else if (fmt.isColor()) {
                    // A color starts a fresh style, so earlier bold or italic flags are dropped;
                    // format codes instead add to the current style.
                    currentStyle = Style.EMPTY.applyFormat(fmt);
                } else {
                    currentStyle = currentStyle.applyFormat(fmt);
                }
            }
            i++;
        }

        if (!plain.isEmpty()) {
            parts.add(FormattedCharSequence.forward(plain.toString(), currentStyle));
        }

        return FormattedCharSequence.composite(parts);
    }

    /**
     * Reads the form §x§h§h§h§h§h§h, with x in either case and six hex digits each after a §, and
     * needs all 14 characters present. Any mismatch returns -1. For example, "§x§f§f§0§0§0§0"
     * yields 0xFF0000.
     */
    private static int parseLegacyHexColor(String input, int start) {
        if (start < 0 || start + 13 >= input.length()) {
            return -1;
        }

        if (input.charAt(start) != '§') {
            return -1;
        }
        if (Character.toLowerCase(input.charAt(start + 1)) != 'x') {
            return -1;
        }

        int[] nibble = new int[6];
        for (int i = 0; i < 6; i++) {
            int sectionIdx = start + 2 + (i * 2);
            int digitIdx = sectionIdx + 1;
            if (input.charAt(sectionIdx) != '§') {
                return -1;
            }
            int value = Character.digit(input.charAt(digitIdx), 16);
            if (value < 0) {
                return -1;
            }
            nibble[i] = value;
        }

        return (nibble[0] << 20)
                | (nibble[1] << 16)
                | (nibble[2] << 12)
                | (nibble[3] << 8)
                | (nibble[4] << 4)
                | nibble[5];
    }

    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void xenaddons$beginChatScreenRender(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        VisualWordsRenderState.pushChatRender();
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void xenaddons$endChatScreenRender(GuiGraphicsExtractor context, int mouseX, int mouseY, float deltaTicks, CallbackInfo ci) {
        VisualWordsRenderState.popChatRender();
    }
}
