/*
 * At the head of three GuiGraphicsExtractor text methods, rewrites the text argument through
 * XenTextCompat, so what those methods go on to draw is the replaced text. Each overload's
 * argument type has its own helper.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import ellalin.xenaddons.compat.XenTextCompat;

/**
 * Text drawn on screen shows its visual words: plain strings, components through their visual
 * order text, and word-wrapped text.
 */
@Mixin(GuiGraphicsExtractor.class)
public class MixinGuiGraphicsVisualWords {
    /**
     * The descriptor picks the String overload of text; with argsOnly, the one String parameter is
     * the value rewritten.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V", at = @At("HEAD"), argsOnly = true)
    private String xenaddons$replaceVisualWords(String text) {
        return XenTextCompat.replacePlainString(text);
    }

    /**
     * The same, for the overload taking an already styled FormattedCharSequence.
     */
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Lnet/minecraft/util/FormattedCharSequence;IIIZ)V", at = @At("HEAD"), argsOnly = true)
    private FormattedCharSequence xenaddons$replaceOrderedText(FormattedCharSequence text) {
        return XenTextCompat.replaceOrderedText(text);
    }

    /**
     * With no descriptor this targets textWithWordWrap by name; the FormattedText is replaced at
     * the head, before the method splits it into lines.
     */
    @ModifyVariable(method = "textWithWordWrap", at = @At("HEAD"), argsOnly = true)
    private FormattedText xenaddons$replaceStringVisitable(FormattedText text) {
        return XenTextCompat.replaceStringVisitable(text);
    }
}
