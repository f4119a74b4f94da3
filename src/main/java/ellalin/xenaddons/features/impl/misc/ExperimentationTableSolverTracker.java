package ellalin.xenaddons.features.impl.misc;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Superpairs solver: while a Superpairs screen is open, every item a slot reveals is remembered by
 * slot, and a slot hidden again (an item named "?") shows the remembered item, with its XP amount
 * when it is an XP reward. A new screen starts a new memory.
 */
public final class ExperimentationTableSolverTracker {
    private static final Pattern XP_REWARD = Pattern.compile("(?i)([\\d.,]+k?)\\s+(?:enchanting\\s+)?(?:xp|exp|experience)");
    private static final Map<Integer, ItemStack> REVEALED = new HashMap<>();
    private static Screen trackedScreen;

    private ExperimentationTableSolverTracker() {
    }

    private static boolean inSuperpairs() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen != trackedScreen) {
            REVEALED.clear();
            trackedScreen = screen;
        }
        return screen instanceof AbstractContainerScreen<?> && screen.getTitle().getString().startsWith("Superpairs");
    }

    private static boolean isHidden(ItemStack stack) {
        return stack.getHoverName().getString().replaceAll("\u00A7.", "").trim().equals("?");
    }

    /**
     * The remembered item for a hidden slot, else null; a revealed slot is remembered here.
     */
    public static ItemStack getSuperpairsVisualStack(Slot slot) {
        if (slot == null || !inSuperpairs()) return null;
        ItemStack current = slot.getItem();
        if (current.isEmpty()) return null;
        if (!isHidden(current)) {
            REVEALED.put(slot.index, current);
            return null;
        }
        return REVEALED.get(slot.index);
    }

    /**
     * The XP amount of a remembered XP reward on a hidden slot, e.g. "30k".
     */
    public static String getSuperpairsOverlayText(Slot slot) {
        ItemStack remembered = getSuperpairsVisualStack(slot);
        if (remembered == null) return null;
        Matcher matcher = XP_REWARD.matcher(remembered.getHoverName().getString().replaceAll("\u00A7.", ""));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Clicks go through as they are; the revealed item is remembered when its slot is drawn.
     */
    public static boolean onHandledScreenMouseClicked(AbstractContainerScreen<?> screen, int button) {
        return false;
    }
}
