package ellalin.xenaddons.features.impl.misc.cooldown;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.utils.DungeonUtils;

/**
 * Item abilities whose cooldowns are shown on their items: the SkyBlock ids and display names that
 * carry each, whether its use shows on the action bar (and under which name), its cooldown, and
 * its running state. A timed phase carries a colour; when it ends the tracker starts the next.
 */
public enum ItemAbility {
    WITHER_IMPACT(List.of("HYPERION", "ASTRAEA", "SCYLLA", "VALKYRIE"), List.of("Hyperion", "Astraea", "Scylla", "Valkyrie"),
            false, "Wither Impact", 5000, false),
    GYROKINETIC_WAND_RIGHT(List.of("GYROKINETIC_WAND"), List.of("Gyrokinetic Wand"), false, "Gravity Storm", 30000, false),
    GYROKINETIC_WAND_LEFT(List.of("GYROKINETIC_WAND"), List.of("Gyrokinetic Wand"), false, "Cells Alignment", 90000, true),
    ICE_SPRAY_WAND(List.of("ICE_SPRAY_WAND"), List.of("Ice Spray Wand"), false, "Ice Spray", 5000, false),
    WEIRD_TUBA(List.of("WEIRD_TUBA"), List.of("Weird Tuba"), false, "Howl", 20000, false),
    WEIRDER_TUBA(List.of("WEIRDER_TUBA"), List.of("Weirder Tuba"), false, "Howl", 20000, false),
    SWORD_OF_BAD_HEALTH(List.of("SWORD_OF_BAD_HEALTH"), List.of("Sword of Bad Health"), false, "Heartstopper", 5000, false),
    ROGUE_SWORD(List.of("ROGUE_SWORD"), List.of("Rogue Sword"), false, "Speed Boost", 30000, false),
    RAGNAROCK_AXE(List.of("RAGNAROCK_AXE"), List.of("Ragnarock Axe"), false, "Raging Wind", 20000, false),
    WITHER_CLOAK(List.of("WITHER_CLOAK"), List.of("Wither Cloak Sword"), false, "Creeper Veil", 10000, false),
    WITHER_SHIELD_SCROLL(List.of(), List.of(), true, "Wither Shield", 10000, false),
    SHADOW_WARP_SCROLL(List.of(), List.of(), true, "Shadow Warp", 10000, false),
    IMPLOSION_SCROLL(List.of(), List.of(), true, "Implosion", 10000, false);

    /**
     * An action-bar use counts only this soon after a click on an item with the ability.
     */
    private static final long CLICK_WINDOW_MS = 1000;
    /**
     * Wither Shield's absorption lasts this long before its cooldown runs on.
     */
    private static final int WITHER_SHIELD_PHASE_MS = 5000;

    public final List<String> internalNames;
    public final List<String> itemNames;
    public final boolean actionBarDetection;
    public final String abilityName;
    public final boolean alternativePosition;
    private final long cooldownMs;

    private long cooldownEnd;
    private long lastItemClick;
    private AbilityColor specialColor;

    ItemAbility(List<String> internalNames, List<String> itemNames, boolean actionBarDetection, String abilityName,
            long cooldownMs, boolean alternativePosition) {
        this.internalNames = internalNames;
        this.itemNames = itemNames;
        this.actionBarDetection = actionBarDetection;
        this.abilityName = abilityName;
        this.cooldownMs = cooldownMs;
        this.alternativePosition = alternativePosition;
    }

    public static Set<ItemAbility> getAllAbilityScrolls(ItemStack stack) {
        return AbilityScrollsParser.getAllAbilityScrolls(stack);
    }

    public void setItemClick() {
        lastItemClick = System.currentTimeMillis();
    }

    /**
     * A Mage's class passive shortens cooldowns by 25% plus 1% per two class levels, twice that as
     * the only Mage; everyone else has the full cooldown.
     */
    public double getMultiplier() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || !DungeonUtils.inDungeon() || !"Mage".equals(DungeonUtils.getPlayerClass(mc.player))) {
            return 1.0;
        }
        int level = Math.max(0, DungeonUtils.getPlayerClassLevel(mc.player));
        double reduction = (25 + level / 2) / 100.0;
        if (DungeonUtils.isUniqueClass()) reduction *= 2;
        return Math.max(0.0, 1.0 - reduction);
    }

    public long getCooldownMs() {
        return (long) (cooldownMs * getMultiplier());
    }

    /**
     * Starts the ability's own cooldown; an action-bar ability only right after a click on its
     * item, and Wither Shield with its absorption phase first.
     */
    public void activate() {
        if (actionBarDetection && System.currentTimeMillis() - lastItemClick > CLICK_WINDOW_MS) return;
        if (this == WITHER_SHIELD_SCROLL) {
            activate(AbilityColor.DARK_PURPLE, WITHER_SHIELD_PHASE_MS);
            return;
        }
        activate(null, (int) getCooldownMs());
    }

    public void activate(AbilityColor color, int durationMs) {
        specialColor = color;
        cooldownEnd = System.currentTimeMillis() + durationMs;
    }

    public boolean isOnCooldown() {
        return remainingCooldownMs() > 0;
    }

    public long remainingCooldownMs() {
        return Math.max(0, cooldownEnd - System.currentTimeMillis());
    }

    /**
     * Seconds left: one decimal under ten seconds, whole seconds above.
     */
    public String getDurationText() {
        long remaining = remainingCooldownMs();
        if (remaining < 10000) return String.format(java.util.Locale.ROOT, "%.1f", remaining / 1000.0);
        return String.valueOf((remaining + 999) / 1000);
    }

    public AbilityColor getSpecialColor() {
        return specialColor;
    }

    public void clearSpecialColor() {
        specialColor = null;
    }

    public void resetState() {
        cooldownEnd = 0;
        lastItemClick = 0;
        specialColor = null;
    }
}
