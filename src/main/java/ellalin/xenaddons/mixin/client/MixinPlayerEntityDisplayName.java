/*
 * Passes every player's computed display name through XenTextCompat.replaceText and returns the
 * result in place of the vanilla name.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.compat.XenTextCompat;

@Mixin(Player.class)
public class MixinPlayerEntityDisplayName {

    /**
     * cancellable = true is required by Mixin for setReturnValue to be allowed at RETURN.
     */
    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void xenaddons$replaceDisplayName(CallbackInfoReturnable<Component> cir) {
        Component original = cir.getReturnValue();
        cir.setReturnValue(XenTextCompat.replaceText(original));
    }
}
