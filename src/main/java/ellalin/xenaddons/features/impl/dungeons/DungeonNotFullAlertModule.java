/*
 * Watches game and chat messages for the "Starting in N seconds." countdown. About 20 ticks later
 * it reads the party size and, if that is 1 to 4, shows a "Not 5/5!" title and a chat warning once
 * per start. handleStartMessage arms the shared fields, and the tick listener counts down and
 * clears them.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;

public class DungeonNotFullAlertModule extends Module {
	/**
	 * Matches the whole stripped line in any case, for example "Starting in 5 seconds." or
	 * "Starting in 1 second.".
	 */
	private static final Pattern STARTING_IN_PATTERN = Pattern.compile("^Starting in \\d+ second(?:s)?\\.$", Pattern.CASE_INSENSITIVE);
	private static final long START_TRIGGER_DEBOUNCE_MS = 15000;
	/**
	 * -1 means no check is pending.
	 */
	private int pendingCheckTicks = -1;
	private int retries = 0;
	private long lastStartTriggerMs = 0;
	private boolean alertedForCurrentStart = false;
	
	public DungeonNotFullAlertModule() {
		super("Dungeon not full alert", "Shows an alert when the dungeon starts but it is not 5/5", Category.DUNGEON);
		
		ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
			if (!isEnabled() || overlay) return;
			handleStartMessage(message.getString());
		});
		
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
			if (!isEnabled()) return true;
			handleStartMessage(message.getString());
			// Always true, so chat messages are read but never hidden.
			return true;
		});
		
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			if (!isEnabled()) {
				// Disabling drops any pending check, so re-enabling never fires a stale one.
				pendingCheckTicks = -1;
				retries = 0;
				alertedForCurrentStart = false;
				return;
			}
			if (pendingCheckTicks < 0) return;
			// This is a pre-decrement, so a check armed at 20 runs on the 20th tick after.
			if (--pendingCheckTicks > 0) return;
			int players = DungeonUtils.getDungeonPartyCountFromTab();
			if (players <= 0) players = DungeonUtils.getDetectedDungeonClassCount();
			// Player count not known yet: check again a bit later
			if (players <= 0 && retries > 0) {
				retries--;
				// With 8 retries spaced 10 ticks apart, the check waits up to 80 more ticks.
				pendingCheckTicks = 10;
				return;
			}
			pendingCheckTicks = -1;
			retries = 0;
			if (alertedForCurrentStart) return;
			if (players <= 0 || players >= 5) return;
			if (mc.gui != null) {
				mc.gui.setTitle(Component.literal("§cNot 5/5!"));
				mc.gui.setTimes(10, 40, 10);
			}
			ChatUtils.warning("Dungeon not full (" + players + "/5)!");
			alertedForCurrentStart = true;
		});
	}
	
	private void handleStartMessage(String rawMessage) {
		if (rawMessage == null || rawMessage.isEmpty()) return;
		String stripped = rawMessage.replaceAll("(?i)§[0-9A-FK-OR]", "").trim();
		if (!STARTING_IN_PATTERN.matcher(stripped).matches()) return;
		long now = System.currentTimeMillis();
		// A start is ignored while a check is pending and within 15 seconds of the last accepted
		// one.
		if (pendingCheckTicks >= 0) return;
		if (now - lastStartTriggerMs < START_TRIGGER_DEBOUNCE_MS) return;
		lastStartTriggerMs = now;
		alertedForCurrentStart = false;
		pendingCheckTicks = 20;
		retries = 8;
	}
}
