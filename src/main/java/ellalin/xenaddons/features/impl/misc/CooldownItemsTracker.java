/*
 * Tracks ability cooldowns for items in the player's inventory and supplies per-slot text and
 * background colors for drawing them. Abilities start from item clicks (the public click hooks),
 * from action-bar mana-use messages and from specific chat lines, while the timing state itself
 * lives in the ItemAbility constants. Each client tick rebuilds textsByIdentifier from
 * abilityItems and rescans the inventory every tenth tick or whenever nothing is tracked. The
 * render and overlay methods only read that cache, keyed by an item's uuid or, failing that, its
 * id. init must run once to hook the events, and joining or leaving a server clears all state.
 */
package ellalin.xenaddons.features.impl.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import ellalin.xenaddons.features.impl.misc.cooldown.AbilityColor;
import ellalin.xenaddons.features.impl.misc.cooldown.ItemAbility;

public final class CooldownItemsTracker {
    /**
     * matches() needs the whole string, so the outer .* let text sit around a part like "-50 Mana
     * (Example)", whose parenthesized name becomes group "type".
     */
    private static final Pattern ABILITY_USE_PATTERN = Pattern.compile(".*-\\d+ Mana \\((?<type>.*)\\).*");
    private static final Pattern YOU_ALIGNED_OTHERS_PATTERN = Pattern.compile("You aligned .* other players?!");

    /**
     * Guards init so the event listeners are registered only once.
     */
    private static boolean initialized = false;
    /**
     * Ability name from the last matching action-bar message, so a repeated message for one use
     * does not restart it; empty after any non-matching action-bar message.
     */
    private static String lastAbility = "";
    /**
     * Ticks since the last reset; drives the every-tenth-tick inventory rescan.
     */
    private static int ticks = 0;

    /**
     * Inventory scan result, item identifier to its abilities; replaced only when a rescan runs.
     */
    private static final Map<String, List<ItemAbility>> abilityItems = new HashMap<>();
    /**
     * Display texts derived from abilityItems on every tick, same keys, one entry per ability in
     * the same order.
     */
    private static final Map<String, List<ItemText>> textsByIdentifier = new HashMap<>();

    private CooldownItemsTracker() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!CooldownItemsModule.isActive()) {
                return;
            }
            if (client.player == null || client.level == null) {
                return;
            }

            tick(client);
        });

        // GAME messages carry both chat and action bar; overlay true means action bar, which feeds
        // the mana-use detection.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!CooldownItemsModule.isActive()) {
                return;
            }

            String raw = message.getString();
            if (overlay) {
                onActionBar(raw);
            } else {
                onChat(raw);
            }
        });

        // Player chat is also checked for the Creeper Veil lines; returning true always lets the
        // message through.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (!CooldownItemsModule.isActive()) {
                return true;
            }

            onChat(message.getString());
            return true;
        });

        // Clearing on both join and disconnect keeps cooldowns and cached items from carrying over
        // between servers.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
    }

    /**
     * Every ability found on the held item is marked as clicked, then the click-started ones are
     * activated only when not already on cooldown, so spamming the click does not restart a
     * running timer.
     */
    public static void onItemRightClick(ItemStack itemInHand) {
        if (!CooldownItemsModule.isActive()) {
            return;
        }
        if (itemInHand == null || itemInHand.isEmpty()) {
            return;
        }

        List<ItemAbility> abilities = getAbilities(itemInHand);
        for (ItemAbility ability : abilities) {
            ability.setItemClick();
        }

        // Checks are independent, so an item carrying several of these abilities starts each of
        // them.
        if (abilities.contains(ItemAbility.WITHER_IMPACT)) {
            activateIfReady(ItemAbility.WITHER_IMPACT);
        }
        if (abilities.contains(ItemAbility.GYROKINETIC_WAND_RIGHT)) {
            activateIfReady(ItemAbility.GYROKINETIC_WAND_RIGHT);
        }
        if (abilities.contains(ItemAbility.ICE_SPRAY_WAND)) {
            activateIfReady(ItemAbility.ICE_SPRAY_WAND);
        }
        if (abilities.contains(ItemAbility.WEIRD_TUBA)) {
            activateIfReady(ItemAbility.WEIRD_TUBA);
        }
        if (abilities.contains(ItemAbility.WEIRDER_TUBA)) {
            activateIfReady(ItemAbility.WEIRDER_TUBA);
        }
        if (abilities.contains(ItemAbility.SWORD_OF_BAD_HEALTH)) {
            activateIfReady(ItemAbility.SWORD_OF_BAD_HEALTH);
        }
        if (abilities.contains(ItemAbility.ROGUE_SWORD)) {
            activateIfReady(ItemAbility.ROGUE_SWORD);
        }
        if (abilities.contains(ItemAbility.RAGNAROCK_AXE)) {
            // Ragnarock starts with a 3000 ms white phase; tryHandleNextPhase chains the later
            // phases when each one ends.
            activateIfReady(ItemAbility.RAGNAROCK_AXE, AbilityColor.WHITE, 3000);
        }
    }

    /**
     * Left click only starts the left-hand gyrokinetic ability, though all abilities on the item
     * are still marked as clicked.
     */
    public static void onItemLeftClick(ItemStack itemInHand) {
        if (!CooldownItemsModule.isActive()) {
            return;
        }
        if (itemInHand == null || itemInHand.isEmpty()) {
            return;
        }

        List<ItemAbility> abilities = getAbilities(itemInHand);
        for (ItemAbility ability : abilities) {
            ability.setItemClick();
        }

        if (abilities.contains(ItemAbility.GYROKINETIC_WAND_LEFT)) {
            activateIfReady(ItemAbility.GYROKINETIC_WAND_LEFT);
        }
    }

    /**
     * Debug accessors expose the private lookups unchanged.
     */
    public static String debugGetItemId(ItemStack stack) {
        return getItemId(stack);
    }

    public static String debugGetItemUuid(ItemStack stack) {
        return getItemUuid(stack);
    }

    public static List<String> debugGetAbilities(ItemStack stack) {
        List<String> out = new ArrayList<>();
        for (ItemAbility ability : getAbilities(stack)) {
            out.add(ability.name());
        }
        return out;
    }

    /**
     * Tints the 16x16 slot in the ability's color: alpha 130 while on cooldown, 80 when ready
     * (green), and ready slots are skipped entirely unless showWhenReady is on.
     */
    public static void renderBackground(GuiGraphicsExtractor context, ItemStack stack, int x, int y, boolean guiOpen) {
        if (!CooldownItemsModule.isActive()) {
            return;
        }
        CooldownItemsModule module = CooldownItemsModule.get();
        if (module == null) {
            return;
        }
        if (!module.cooldownBackground.getValue()) {
            return;
        }

        ItemText itemText = findRenderableText(stack, guiOpen);
        if (itemText == null) {
            return;
        }

        int opacity = 130;
        if (itemText.color == AbilityColor.GREEN) {
            opacity = 80;
            if (!module.showWhenReady.getValue()) {
                return;
            }
        }

        // Masks keep the color from spilling into the alpha byte; opacity 130 (0x82) with rgb
        // 0x112233 gives 0x82112233.
        int argb = ((opacity & 0xFF) << 24) | (itemText.color.rgb & 0xFFFFFF);
        context.fill(x, y, x + 16, y + 16, argb);
    }

    public static void renderText(GuiGraphicsExtractor context, Font textRenderer, ItemStack stack, int x, int y, boolean guiOpen) {
        if (!CooldownItemsModule.isActive()) {
            return;
        }
        ItemText itemText = findRenderableText(stack, guiOpen);
        if (itemText == null) {
            return;
        }

        // Right-aligns the text to x+17; width 12 gives drawX = x+19-2-12 = x+5, and the
        // alternative position moves it 8 left and 10 up.
        int w = textRenderer.width(itemText.text);
        int drawX = x + 19 - 2 - w + (itemText.alternativePosition ? -8 : 0);
        int drawY = y + 9 + (itemText.alternativePosition ? -10 : 0);

        // Colors carry no alpha, so full opacity is forced in.
        context.text(textRenderer, itemText.text, drawX, drawY, 0xFF000000 | itemText.color.rgb);
    }

    /**
     * Unlike findRenderableText, returns every visible text for the stack, and seeInInventory lets
     * ready texts show while a GUI is open.
     */
    public static List<OverlayText> getOverlayTexts(ItemStack stack, boolean guiOpen) {
        List<OverlayText> out = new ArrayList<>();
        if (!CooldownItemsModule.isActive()) {
            return out;
        }
        if (stack == null || stack.isEmpty()) {
            return out;
        }

        String id = getIdentifier(stack);
        if (id == null) {
            return out;
        }

        List<ItemText> list = textsByIdentifier.get(id);
        if (list == null || list.isEmpty()) {
            return out;
        }

        CooldownItemsModule module = CooldownItemsModule.get();
        boolean showReadyInInventory = module != null && module.seeInInventory.getValue();
        for (ItemText itemText : list) {
            if (guiOpen && !itemText.onCooldown && !showReadyInInventory) {
                continue;
            }
            if (itemText.text.isEmpty()) {
                continue;
            }
            out.add(new OverlayText(itemText.text, itemText.alternativePosition, itemText.color.rgb));
        }
        return out;
    }

    /**
     * Rescans on ticks 10, 20, 30 and so on, or on every tick while no ability item is tracked;
     * texts are rebuilt every tick so countdowns stay current.
     */
    private static void tick(Minecraft client) {
        ticks++;
        refreshItems(client, ticks % 10 == 0 || abilityItems.isEmpty());
    }

    private static void refreshItems(Minecraft client, boolean rescanInventory) {
        Player player = client.player;
        if (player == null) {
            return;
        }

        if (rescanInventory) {
            // Cleared first so items that left the inventory drop out; stacks sharing an
            // identifier collapse into one entry, the later slot overwriting.
            abilityItems.clear();
            Inventory inventory = player.getInventory();
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                putItemAbility(inventory.getItem(i));
            }
        }

        // createItemText can start an ability's next phase as a side effect, so this rebuild is
        // also what advances phased abilities.
        textsByIdentifier.clear();
        for (Map.Entry<String, List<ItemAbility>> entry : abilityItems.entrySet()) {
            List<ItemText> list = new ArrayList<>();
            for (ItemAbility ability : entry.getValue()) {
                list.add(createItemText(ability));
            }
            textsByIdentifier.put(entry.getKey(), list);
        }
    }

    /**
     * Items without a usable identifier or without any matching ability are not tracked.
     */
    private static void putItemAbility(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        String id = getIdentifier(stack);
        if (id == null || id.isBlank()) {
            return;
        }
        List<ItemAbility> list = getAbilities(stack);
        if (list.isEmpty()) {
            return;
        }
        abilityItems.put(id, list);
    }

    /**
     * Scroll abilities come first, then each ItemAbility matches by its internal-name list, by
     * enum name equal to the item id, by a normalized item name equal to the id, or by the plain
     * display name containing an item name; the LinkedHashSet drops duplicates and keeps that
     * order, which decides which text findRenderableText shows.
     */
    private static List<ItemAbility> getAbilities(ItemStack stack) {
        String itemName = stripFormatting(stack.getHoverName().getString());
        String internalName = getItemId(stack);

        Set<ItemAbility> scrolls = ItemAbility.getAllAbilityScrolls(stack);
        LinkedHashSet<ItemAbility> set = new LinkedHashSet<>(scrolls);

        for (ItemAbility ability : ItemAbility.values()) {
            if (internalName != null) {
                if (ability.internalNames.contains(internalName)) {
                    set.add(ability);
                }
                if (internalName.equals(ability.name())) {
                    set.add(ability);
                }
                for (String name : ability.itemNames) {
                    if (internalName.equals(toInternalName(name))) {
                        set.add(ability);
                        break;
                    }
                }
            }
            for (String name : ability.itemNames) {
                // Substring match, so extra words around the item name in the display name still
                // match.
                if (itemName.contains(name)) {
                    set.add(ability);
                    break;
                }
            }
        }

        return new ArrayList<>(set);
    }

    /**
     * Removes § or & color and style codes, case-insensitive; "§aHello" becomes "Hello".
     */
    private static String stripFormatting(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("(?i)[§&][0-9A-FK-OR]", "");
    }

    /**
     * Uppercases, collapses each run of other characters into one underscore and trims edge
     * underscores; "Foo's Bar!" becomes "FOO_S_BAR".
     */
    private static String toInternalName(String displayName) {
        if (displayName == null) {
            return "";
        }
        return displayName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    /**
     * While on cooldown a special color wins, otherwise under 600 ms left is red and more is
     * yellow. Once off cooldown with a special color still set, that phase has ended: the color is
     * cleared, the next phase may start, and the recursive call reads the new state. Ready
     * abilities show green "R", or empty text when showWhenReady is off, which the renderers skip.
     */
    private static ItemText createItemText(ItemAbility ability) {
        CooldownItemsModule module = CooldownItemsModule.get();
        boolean showWhenReady = module != null && module.showWhenReady.getValue();
        AbilityColor specialColor = ability.getSpecialColor();

        if (ability.isOnCooldown()) {
            long duration = ability.remainingCooldownMs();
            AbilityColor color;
            if (specialColor != null) {
                color = specialColor;
            } else {
                color = duration < 600 ? AbilityColor.RED : AbilityColor.YELLOW;
            }
            return new ItemText(color, ability.getDurationText(), true, ability.alternativePosition);
        }

        if (specialColor != null) {
            ability.clearSpecialColor();
            tryHandleNextPhase(ability, specialColor);
            return createItemText(ability);
        }

        return new ItemText(AbilityColor.GREEN, showWhenReady ? "R" : "", false, ability.alternativePosition);
    }

    /**
     * Ragnarock runs white 3000 ms, then dark purple 10000 ms, then yellow 7000 ms, then ready.
     * After the scroll's dark purple phase, the rest is 10000 times the multiplier minus 5000,
     * floored at 0; a multiplier of 0.8 gives 3000 ms.
     */
    private static void tryHandleNextPhase(ItemAbility ability, AbilityColor specialColor) {
        if (ability == ItemAbility.RAGNAROCK_AXE && specialColor == AbilityColor.WHITE) {
            ability.activate(AbilityColor.DARK_PURPLE, 10000);
        } else if (ability == ItemAbility.RAGNAROCK_AXE && specialColor == AbilityColor.DARK_PURPLE) {
            ability.activate(AbilityColor.YELLOW, 7000);
        } else if (ability == ItemAbility.WITHER_SHIELD_SCROLL && specialColor == AbilityColor.DARK_PURPLE) {
            ability.activate(null, Math.max((int) (10000.0 * ability.getMultiplier()) - 5000, 0));
        }
    }

    /**
     * Returns only the first usable text per stack; with a GUI open, ready texts are skipped
     * regardless of settings.
     */
    private static ItemText findRenderableText(ItemStack stack, boolean guiOpen) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        String id = getIdentifier(stack);
        if (id == null) {
            return null;
        }
        List<ItemText> list = textsByIdentifier.get(id);
        if (list == null || list.isEmpty()) {
            return null;
        }

        for (ItemText text : list) {
            if (guiOpen && !text.onCooldown) {
                continue;
            }
            if (text.text.isEmpty()) {
                continue;
            }
            return text;
        }
        return null;
    }

    private static void onActionBar(String message) {
        Matcher matcher = ABILITY_USE_PATTERN.matcher(message);
        // Activates only on the first message of a run with a given name, and only the first
        // ability flagged for action-bar detection whose name matches; any non-matching message
        // clears lastAbility so the next use counts again.
        if (matcher.matches()) {
            String name = matcher.group("type");
            if (!Objects.equals(name, lastAbility)) {
                lastAbility = name;
                for (ItemAbility ability : ItemAbility.values()) {
                    if (ability.actionBarDetection && ability.abilityName.equals(name)) {
                        ability.activate();
                        return;
                    }
                }
            }
        } else {
            lastAbility = "";
        }
    }

    /**
     * Wither cloak: activation shows a light purple phase lasting its full cooldown, expiry or
     * running out of mana starts a normal cooldown, and a manual deactivation starts a 5000 ms
     * one; all matches are exact.
     */
    private static void onChat(String message) {
        if (message.equals("Creeper Veil Activated!")) {
            ItemAbility.WITHER_CLOAK.activate(AbilityColor.LIGHT_PURPLE, (int) ItemAbility.WITHER_CLOAK.getCooldownMs());
        }
        if (message.equals("Creeper Veil De-activated! (Expired)") || message.equals("Not enough mana! Creeper Veil De-activated!")) {
            ItemAbility.WITHER_CLOAK.activate();
        }
        if (message.equals("Creeper Veil De-activated!")) {
            ItemAbility.WITHER_CLOAK.activate(null, 5000);
        }

    }

    /**
     * A uuid keeps separate copies of the same item apart; without one, stacks with the same id
     * share an entry.
     */
    private static String getIdentifier(ItemStack stack) {
        String uuid = getItemUuid(stack);
        if (uuid != null && !uuid.isBlank()) {
            return uuid;
        }
        return getItemId(stack);
    }

    /**
     * Looks in the ExtraAttributes compound, else extra_attributes, trying keys id then ID, then
     * the same keys on the root tag; returns null when none is non-blank.
     */
    private static String getItemId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        CompoundTag root = customData.copyTag();
        if (root == null) {
            return null;
        }

        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra != null) {
            String id = extra.getStringOr("id", "");
            if (id != null && !id.isBlank()) {
                return id;
            }
            id = extra.getStringOr("ID", "");
            if (id != null && !id.isBlank()) {
                return id;
            }
        }

        String direct = root.getStringOr("id", "");
        if (direct != null && !direct.isBlank()) {
            return direct;
        }

        direct = root.getStringOr("ID", "");
        if (direct != null && !direct.isBlank()) {
            return direct;
        }

        return null;
    }

    /**
     * Unlike the id, a uuid is read only from the attribute compound, key uuid then UUID.
     */
    private static String getItemUuid(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        CompoundTag root = customData.copyTag();
        if (root == null) {
            return null;
        }

        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra == null) {
            return null;
        }

        String uuid = extra.getStringOr("uuid", "");
        if (uuid != null && !uuid.isBlank()) {
            return uuid;
        }
        uuid = extra.getStringOr("UUID", "");
        return uuid != null && !uuid.isBlank() ? uuid : null;
    }

    /**
     * Also resets each ability's own state, so no cooldown survives a reconnect.
     */
    private static void reset() {
        lastAbility = "";
        ticks = 0;
        abilityItems.clear();
        textsByIdentifier.clear();
        for (ItemAbility ability : ItemAbility.values()) {
            ability.resetState();
        }
    }

    private static void activateIfReady(ItemAbility ability) {
        if (ability == null || ability.isOnCooldown()) {
            return;
        }
        ability.activate();
    }

    private static void activateIfReady(ItemAbility ability, AbilityColor color, int customCooldownMs) {
        if (ability == null || ability.isOnCooldown()) {
            return;
        }
        ability.activate(color, customCooldownMs);
    }

    /**
     * onCooldown false marks a ready text, which GUI rendering filters out.
     */
    private record ItemText(AbilityColor color, String text, boolean onCooldown, boolean alternativePosition) {
    }

    /**
     * Public form of a text handed to outside renderers, with the color as plain rgb.
     */
    public record OverlayText(String text, boolean alternativePosition, int colorRgb) {
    }
}
