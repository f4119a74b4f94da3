package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import ellalin.xenaddons.compat.XenTextCompat;

/**
 * Plain text drawn on screen shows its visual words.
 */
@Mixin(GuiGraphicsExtractor.class)
public class MixinGuiGraphicsVisualWords {
    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V", at = @At("HEAD"), argsOnly = true)
    private String xenaddons$replaceVisualWords(String text) {
        return XenTextCompat.replacePlainString(text);
    }
}
