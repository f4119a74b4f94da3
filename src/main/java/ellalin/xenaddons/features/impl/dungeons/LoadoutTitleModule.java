/*
 * Listens to incoming game and chat messages for a line of the form "You equipped <name>!" and
 * hides each match from chat. For each match it shows a short HUD title with the loadout name and
 * posts a reformatted system message in its place. init registers both listeners, and each one
 * looks the module up through ModuleManager so that the enabled state is checked per message. The
 * display work is posted to the client thread, while the filter decision is returned at once.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.hud.HudState;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class LoadoutTitleModule extends ellalin.xenaddons.features.Module {
    /**
     * The whole trimmed line must match. The lookahead rejects names starting with "a " or "an ",
     * so "You equipped a Sword!" is kept as is, while "You equipped Farming!" captures "Farming".
     */
    private static final Pattern EQUIPPED_LOADOUT_PATTERN = Pattern.compile("^You equipped (?!an?\\s)(.+)!$");
    private static final int NOTIFICATION_DURATION_TICKS = 8;

    private final BooleanSetting inDungeonsOnly = new BooleanSetting("In Dungeons Only", false);

    public LoadoutTitleModule() {
        super("Loadout Title", "Shows a title when you equip a loadout", Category.DUNGEON);
        registerSetting(inDungeonsOnly);
    }

    public static void init() {
        // The result is inverted: a handled message makes the listener return false, which tells
        // Fabric to drop the original line.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !checkAndProcess(message.getString()));
        ClientReceiveMessageEvents.ALLOW_CHAT.register(
                (message, signedMessage, sender, params, receptionTimestamp) ->
                        !checkAndProcess(message.getString())
        );
    }

    private static boolean checkAndProcess(String message) {
        LoadoutTitleModule module = ModuleManager.getModule(LoadoutTitleModule.class);
        // Short-circuits to false when the module is not registered or is disabled, so the message
        // passes through untouched.
        return module != null && module.isEnabled() && module.handleAndFilter(message);
    }

    private boolean handleAndFilter(String message) {
        Matcher matcher = EQUIPPED_LOADOUT_PATTERN.matcher(message.trim());
        if (!matcher.matches()) {
            return false;
        }

        String loadoutName = matcher.group(1).trim();
        if (loadoutName.isEmpty()) {
            return false;
        }

        // The message is suppressed even when the title is later skipped by the dungeon-only
        // setting.
        mc.execute(() -> showNotification(loadoutName));
        return true;
    }

    private void showNotification(String loadoutName) {
        // Only the title is gated by the dungeon-only setting; the system message below is sent
        // either way.
        if (!inDungeonsOnly.getValue() || DungeonUtils.inDungeon()) {
            HudState.PET_NOTIFICATION.show(
                    Component.literal("§a" + loadoutName),
                    Component.literal("§bLoadout§r"),
                    NOTIFICATION_DURATION_TICKS
            );
        }

        if (mc.player != null) {
            // The replacement text does not match the pattern, so it cannot trigger this handler
            // again.
            mc.player.sendSystemMessage(Component.literal("§bLoadout §7> §a" + loadoutName));
        }
    }

    /**
     * Skips both the pattern and the enabled check and uses a fixed name.
     */
    public void debugTrigger() {
        showNotification("Farming");
    }
}
