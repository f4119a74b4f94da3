/*
 * Rebuilds the tooltip list for an item. Text first goes through XenTextCompat. When
 * ItemPriceModule is enabled, price lines from ItemPriceManager are added after a blank spacer.
 * ItemQualityTooltip's bonus is then appended. Bazaar prices take precedence: the lowest-BIN line
 * is only tried when no bazaar price was fetched. Empty tooltips and the screen titled "Party
 * Finder" keep the vanilla list untouched.
 */
package ellalin.xenaddons.mixin.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.compat.XenTextCompat;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.dungeons.ItemQualityTooltip;
import ellalin.xenaddons.features.impl.misc.ItemPriceModule;
import ellalin.xenaddons.utils.ItemPriceManager;

@Mixin(Screen.class)
public class MixinScreenTooltipVisualWords {

    /**
     * Replaces item tooltip text on the returned list before the game renders it,
     * adds price lines when the item price module is enabled,
     * then appends the item quality bonus.
     */
    @Inject(method = "getTooltipFromItem", at = @At("RETURN"), cancellable = true)
    private static void xenaddons$replaceItemTooltipText(Minecraft client, ItemStack stack, CallbackInfoReturnable<List<Component>> cir) {
        List<Component> original = cir.getReturnValue();
        // A null or empty list is returned as is, so no price or quality lines are ever added to
        // it.
        if (original == null || original.isEmpty()) {
            return;
        }

        // Here not even text replacement or the quality bonus is applied.
        if (isPartyFinderScreen(client)) {
            return;
        }

        // Everything below appends to this list, so replaceTooltipList has to return a list that
        // supports add.
        List<Component> replaced = XenTextCompat.replaceTooltipList(original);
        ItemPriceModule itemPrice = ModuleManager.getModule(ItemPriceModule.class);
        if (itemPrice != null && itemPrice.isEnabled()) {
            ItemPriceManager.requestRefreshIfNeeded();
            String itemId = ItemPriceManager.resolvePricingId(stack);
            if (itemId != null) {
                // The count is clamped to at least 1, so an empty stack is priced like a single
                // item.
                int count = Math.max(1, stack.getCount());
                // With showBzPrice off, bazaar stays null and the auction branch is tried instead.
                ItemPriceManager.BazaarPrice bazaar = itemPrice.showBzPrice.getValue() ? ItemPriceManager.getBazaarPrice(itemId) : null;
                if (bazaar != null) {
                    // The shift multiplier is the stack size when above 1, otherwise 64. For
                    // example, 1 item gives 64 and 10 items give 10.
                    int stackAmountForShift = count > 1 ? count : 64;
                    // Ids starting with ENCHANTMENT_ get neither the shift hint nor a multiplier.
                    boolean showStack = !itemId.startsWith("ENCHANTMENT_");
                    long windowHandle = client.getWindow().handle();
                    boolean shiftDown = GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                            || GLFW.glfwGetKey(windowHandle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
                    // For example, holding shift on a stack of 10 with a buy price of 5.0 shows
                    // 50.0. Without shift the multiplier stays 1.
                    int multiplier = showStack && shiftDown ? stackAmountForShift : 1;
                    addPriceSectionSpacer(replaced);
                    // The hint only appears while neither shift key is held.
                    if (showStack && !shiftDown) {
                        replaced.add(Component.literal("\u00A77[SHIFT show x" + stackAmountForShift + "]"));
                    }
                    // Each of the four lines is skipped on its own when that price is null.
                    addBazaarLine(replaced, "Bazaar Buy", bazaar.buy(), multiplier);
                    addBazaarLine(replaced, "Bazaar Sell", bazaar.sell(), multiplier);
                    addBazaarLine(replaced, "Bazaar Insta-Buy", bazaar.instaBuy(), multiplier);
                    addBazaarLine(replaced, "Bazaar Insta-Sell", bazaar.instaSell(), multiplier);
                } else if (itemPrice.showAhPrice.getValue()) {
                    Double lowestBin = ItemPriceManager.getLowestBin(itemId);
                    // With no lowest-BIN price, no spacer is added either.
                    if (lowestBin != null) {
                        addPriceSectionSpacer(replaced);
                        replaced.add(Component.literal("\u00A7b\u00A7lLowest BIN: \u00A76" + ItemPriceManager.formatCoins(lowestBin)));
                    }
                }
            }
        }
        // Runs even when the price module is off or missing.
        ItemQualityTooltip.appendQualityBonus(replaced, stack);
        cir.setReturnValue(replaced);
    }

    private static boolean isPartyFinderScreen(Minecraft client) {
        // Compares the full title text exactly, checking for null at each step.
        return client != null
                && client.screen != null
                && client.screen.getTitle() != null
                && "Party Finder".equals(client.screen.getTitle().getString());
    }

    private static void addBazaarLine(List<Component> tooltip, String label, Double price, int multiplier) {
        if (price == null) return;
        // Multipliers of 0 or below are raised to 1, so the unit price is shown.
        double shown = price * Math.max(1, multiplier);
        tooltip.add(Component.literal("\u00A7b\u00A7l" + label + ": \u00A76" + ItemPriceManager.formatCoins(shown)));
    }

    private static void addPriceSectionSpacer(List<Component> tooltip) {
        // Adds a blank line only after a non-blank last line, so spacers never stack. An empty
        // list gets none.
        if (tooltip.isEmpty()) return;
        Component last = tooltip.get(tooltip.size() - 1);
        if (!last.getString().isEmpty()) {
            tooltip.add(Component.literal(""));
        }
    }
}
