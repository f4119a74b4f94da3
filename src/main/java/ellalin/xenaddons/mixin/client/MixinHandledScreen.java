/*
 * Hooks container screens in four places and hands each to a helper. In slot drawing, the item
 * lookup is redirected and an overlay is drawn after the slot. After the whole screen, the
 * inventory buttons are drawn and the hovered one's tooltip follows. A click the buttons handle
 * ends mouseClicked with true. At init the remembered cursor is restored, and at removal it is
 * recorded.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.XenAddons;
import ellalin.xenaddons.compat.XenCooldownCompat;
import ellalin.xenaddons.compat.XenHandledScreenCompat;
import ellalin.xenaddons.features.impl.misc.Cursor189Module;

/**
 * Container screens: slots show the Superpairs memory and the cooldowns, the inventory buttons are
 * drawn and clicked, and the cursor is kept across inventories.
 */
@Mixin(AbstractContainerScreen.class)
public class MixinHandledScreen {
    /**
     * A Redirect with no ordinal replaces every getItem call inside extractSlot, so the stack
     * drawn is whatever replaceSuperpairsUnknownStack returns for the slot.
     */
    @Redirect(method = "extractSlot", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/Slot;getItem()Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack xenaddons$superpairsStack(Slot slot) {
        return XenCooldownCompat.replaceSuperpairsUnknownStack(slot);
    }

    /**
     * At TAIL, after the slot's item is drawn, so the overlay lands on top of it.
     */
    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void xenaddons$slotOverlays(GuiGraphicsExtractor context, Slot slot, CallbackInfo ci) {
        XenCooldownCompat.renderInventorySlot(context, slot);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void xenaddons$inventoryButtons(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // A mixin class is not a Screen at compile time, so this is reached through an Object
        // cast.
        Screen screen = (Screen) (Object) this;
        // The hovered button from the draw pass goes straight to the tooltip call, so the tooltip
        // is drawn after every button.
        XenAddons.CustomButtonData hovered = XenHandledScreenCompat.renderInvButtons(screen, context, Minecraft.getInstance().font, mouseX, mouseY);
        XenHandledScreenCompat.drawInvTooltip(context, Minecraft.getInstance().font, hovered, mouseX, mouseY);
    }

    /**
     * At HEAD, a true return ends mouseClicked before vanilla sees the click, so the click does
     * not also reach a slot.
     */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void xenaddons$inventoryButtonClick(MouseButtonEvent click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        if (XenHandledScreenCompat.handleMouseClicked((Screen) (Object) this, click)) cir.setReturnValue(true);
    }

    /**
     * At TAIL, so the cursor is set after vanilla init has finished.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void xenaddons$restoreCursor(CallbackInfo ci) {
        Cursor189Module.applyRememberedOnInventoryInit(Minecraft.getInstance());
    }

    /**
     * At HEAD, so the cursor is read before vanilla removal runs.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void xenaddons$rememberCursor(CallbackInfo ci) {
        Cursor189Module.captureCurrentCursorInInventory(Minecraft.getInstance());
    }
}
