/*
 * Sends a bazaar or auction house search for the item under the cursor when a key is pressed while
 * a container screen is open. A client tick listener detects the moment the key goes down and
 * calls runSearchForHoveredItem. That method gets a search name from ItemPriceManager, or cleans
 * the item's display name if none is given. buildCommand then chooses between "bz" and "ahs". The
 * only state kept between ticks is wasPressed, and the listener clears it whenever a check fails,
 * so holding the key sends a single command.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.compat.XenHandledScreenCompat;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.KeybindSetting;
import ellalin.xenaddons.utils.ItemPriceManager;

public class BazaarAHQuickSearchModule extends Module {
    public final KeybindSetting searchKey = new KeybindSetting("Search Key", GLFW.GLFW_KEY_M);
    /**
     * Key state from the previous tick; a search fires only on a false-to-true change.
     */
    private boolean wasPressed = false;

    public BazaarAHQuickSearchModule() {
        super("Bazaar/AH Quick Search", "Search hovered item with a keybind", Category.MISC);
        registerSetting(searchKey);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Each early exit clears wasPressed, so a key already held when a container opens
            // counts as a fresh press on the next tick.
            if (client == null || client.player == null) {
                wasPressed = false;
                return;
            }
            if (!isEnabled()) {
                wasPressed = false;
                return;
            }
            if (!(client.screen instanceof AbstractContainerScreen<?> handled)) {
                wasPressed = false;
                return;
            }

            boolean isPressed = isKeyPressed(searchKey.getKey());
            if (isPressed && !wasPressed) {
                runSearchForHoveredItem(handled);
            }
            wasPressed = isPressed;
        });
    }

    /**
     * -1 means unbound. Other negative values encode mouse buttons as -100 + button, so -99 reads
     * button 1. Values below -100 give a negative button and return false. Any exception from GLFW
     * also reads as not pressed.
     */
    private boolean isKeyPressed(int key) {
        if (key == -1 || mc == null || mc.getWindow() == null) return false;
        long handle = mc.getWindow().handle();
        try {
            if (key < 0) {
                // mouse buttons are stored as -100 + button
                int btn = key + 100;
                return btn >= 0 && GLFW.glfwGetMouseButton(handle, btn) == GLFW.GLFW_PRESS;
            }
            return GLFW.glfwGetKey(handle, key) == GLFW.GLFW_PRESS;
        } catch (Exception ignored) {
            return false;
        }
    }

    private void runSearchForHoveredItem(AbstractContainerScreen<?> handled) {
        Slot slot = XenHandledScreenCompat.getFocusedSlot(handled);
        if (slot == null || !slot.hasItem()) return;

        ItemStack stack = slot.getItem();
        if (stack == null || stack.isEmpty()) return;

        // The name from ItemPriceManager is preferred. The cleaned display name is only a
        // fallback, and if both are blank nothing is sent.
        String itemName = ItemPriceManager.resolveQuickSearchName(stack);
        if (itemName == null || itemName.isBlank()) {
            itemName = sanitizeItemName(stack.getHoverName().getString(), stack);
        }
        if (itemName.isBlank()) return;

        String cmd = buildCommand(handled.getTitle().getString(), stack, itemName);
        if (cmd == null || cmd.isBlank()) return;

        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.sendCommand(cmd);
        }
    }

    /**
     * Bazaar pricing data is checked first, and the screen title only decides when the item has no
     * known bazaar entry. requestRefreshIfNeeded runs before the lookups so the price data can be
     * refreshed. An ENCHANTMENT_ id or any bazaar price gives "bz".
     */
    private String buildCommand(String screenTitle, ItemStack stack, String itemName) {
        ItemPriceManager.requestRefreshIfNeeded();
        String pricingId = ItemPriceManager.resolvePricingId(stack);

        if (pricingId != null) {
            if (pricingId.startsWith("ENCHANTMENT_") || ItemPriceManager.getBazaarPrice(pricingId) != null) {
                return "bz " + itemName;
            }
        }

        // Example: a pricing id with no bazaar price under the title "§6Bazaar Farming" becomes
        // "bazaar farming" and yields "bz". Any other title yields "ahs", so the "auctions" branch
        // returns the same as the default.
        String title = stripFormatting(screenTitle).toLowerCase(Locale.ROOT);
        if (title.startsWith("bazaar")) return "bz " + itemName;
        if (title.startsWith("auctions")) return "ahs " + itemName;

        return "ahs " + itemName;
    }

    /**
     * Example: "§6Spicy Hyperion ✪✪✪✪✪➋" with an NBT modifier of "spicy" first loses its colour
     * code and star symbols, becoming "Spicy Hyperion". Stripping the modifier then leaves
     * "Hyperion".
     */
    private static String sanitizeItemName(String raw, ItemStack stack) {
        if (raw == null) return "";
        String name = stripFormatting(raw);

        // Drops a leading level tag such as "[Lvl 100] " in any letter case.
        name = name.replaceFirst("(?i)^\\[\\s*lvl\\s*\\d+\\s*]\\s*", "");
        name = name.replace("✪", "")
                .replace("➊", "")
                .replace("➋", "")
                .replace("➌", "")
                .replace("➍", "")
                .replace("➎", "");
        // Any remaining symbol or modifier characters become spaces, which are collapsed into
        // single spaces on the next line.
        name = name.replaceAll("[\\p{So}\\p{Sk}]", " ");
        name = name.replaceAll("\\s+", " ").trim();

        String modifier = readModifier(stack);
        if (!modifier.isBlank()) {
            String lowerName = name.toLowerCase(Locale.ROOT);
            String lowerMod = modifier.toLowerCase(Locale.ROOT);
            // The modifier is removed only when a space follows it, so a name equal to the
            // modifier alone stays intact.
            if (lowerName.startsWith(lowerMod + " ")) {
                name = name.substring(modifier.length()).trim();
            }
        }

        // A second pass removes reforge words even when the NBT has no modifier tag. After that,
        // only letters, digits, spaces, apostrophes, hyphens and parentheses are kept.
        name = removeKnownReforgePrefix(name);
        name = name.replaceAll("[^\\p{L}\\p{N} '\\-()]", " ");
        name = name.replaceAll("\\s+", " ").trim();
        return name;
    }

    /**
     * Only the first matching reforge, in array order, is removed, e.g. "Sharp Aspect of the End"
     * becomes "Aspect of the End". A name that is exactly a reforge returns "", which makes
     * runSearchForHoveredItem send nothing.
     */
    private static String removeKnownReforgePrefix(String name) {
        if (name == null || name.isBlank()) return "";
        String lowerName = name.toLowerCase(Locale.ROOT);

        String[] reforges = new String[] {
                "ambered", "ancient", "astute", "auspicious", "awkward", "beady", "bizarre", "blazing",
                "blended", "blessed", "blood-soaked", "bloodshot", "bloody", "blooming", "bountiful",
                "brilliant", "bulky", "bustling", "buzzing", "candied", "chomp", "clean", "coldfused",
                "colossal", "cubic", "deadly", "demonic", "dimensional", "dirty", "double-bit", "earthy",
                "empowered", "epic", "erudite", "excellent", "fabled", "fair", "fanged", "fast", "festive",
                "fierce", "fine", "fleet", "forceful", "fortified", "fortunate", "fruitful", "gentle",
                "giant", "gilded", "glacial", "glistening", "godly", "grand", "great", "greater spook",
                "green thumb", "hasty", "headstrong", "heated", "heavy", "hefty", "heroic", "honored",
                "hurtful", "hyper", "itchy", "jaded", "jerry", "keen", "legendary", "light", "loving",
                "lucky", "lumberjack's", "lush", "lustrous", "magnetic", "menacing", "mithraic", "moil",
                "mossy", "mythic", "neat", "necrotic", "odd", "ominous", "peasant's", "perfect",
                "pitchin'", "pleasant", "precise", "pretty", "prospector's", "pure", "rapid", "refined",
                "reinforced", "renowned", "rich", "ridiculous", "robust", "rooted", "royal", "rugged",
                "salty", "scraped", "shaded", "sharp", "shiny", "silky", "simple", "smart", "snowy",
                "soft", "spicy", "spiritual", "spiked", "stained", "stellar", "stiff", "strange",
                "strengthened", "strong", "sturdy", "superior", "suspicious", "sunny", "sweet",
                "treacherous", "undead", "unyielding", "warped", "waxed", "withered", "zooming"
        };

        for (String reforge : reforges) {
            if (lowerName.equals(reforge)) return "";
            if (lowerName.startsWith(reforge + " ")) {
                return name.substring(reforge.length() + 1).trim();
            }
        }

        return name;
    }

    /**
     * Reads the modifier from either "ExtraAttributes" or "extra_attributes", trying the lowercase
     * key "modifier" before "MODIFIER". Underscores become spaces so the result matches display
     * text, and "" means no modifier was found.
     */
    private static String readModifier(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return "";

        CompoundTag root = customData.copyTag();
        if (root == null) return "";

        CompoundTag extra = root.getCompound("ExtraAttributes")
                .orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra == null) return "";

        String mod = extra.getStringOr("modifier", "");
        if (mod == null || mod.isBlank()) {
            mod = extra.getStringOr("MODIFIER", "");
        }
        if (mod == null || mod.isBlank()) return "";
        return mod.replace('_', ' ').trim();
    }

    /**
     * Removes each section-sign formatting code, colours 0-9/a-f and styles k-o and r, in either
     * letter case.
     */
    private static String stripFormatting(String s) {
        if (s == null || s.isEmpty()) return "";
        return s.replaceAll("(?i)\u00A7[0-9A-FK-OR]", "");
    }
}
