/*
 * Watches incoming game and chat messages for Autopet equip lines. While the module is enabled, it
 * pulls the pet's color code and name from the line, shows a HUD pet notification, echoes a short
 * chat line and hides the original message. init registers the message listeners and a per-tick
 * update of the notification, and must run once for any of this to happen. The HUD offset and
 * scale are hidden settings, read and written through the getters and setters.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.hud.HudState;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class AutoPetRuleTitleModule extends Module {
	
	private final BooleanSetting inDungeonsOnly = new BooleanSetting("In Dungeons Only", false);
	private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
	private final NumberSetting hudOffsetY = new NumberSetting("HUD Offset Y", -20, -1000, 1000, 1);
	private final NumberSetting hudScale = new NumberSetting("HUD Scale", 2.5, 0.5, 6.0, 0.05);
	
	public AutoPetRuleTitleModule() {
		super("AutoPet Title", "Shows a title when AutoPet equips a pet", Category.DUNGEON);
		hudOffsetX.setVisibility(() -> false);
		hudOffsetY.setVisibility(() -> false);
		hudScale.setVisibility(() -> false);
		registerSetting(inDungeonsOnly);
		registerSetting(hudOffsetX);
		registerSetting(hudOffsetY);
		registerSetting(hudScale);
	}
	
	public static void init() {
		// Fabric keeps a message only when this callback returns true, so negating the result
		// hides every message that was handled.
		ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !checkAndProcess(message.getString()));
		ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> !checkAndProcess(message.getString()));
		// The notification ticks on every client tick, whether or not the module is enabled.
		ClientTickEvents.END_CLIENT_TICK.register(client -> HudState.PET_NOTIFICATION.tick());
	}
	
	// Returns true when the message was handled and should be hidden from chat
	private static boolean checkAndProcess(String msg) {
		// The listeners are static, so the module instance is found by scanning the module list;
		// if none is registered, every message passes through.
		AutoPetRuleTitleModule module = null;
		for (Module m : ModuleManager.modules) {
			if (m instanceof AutoPetRuleTitleModule) { module = (AutoPetRuleTitleModule) m; break; }
		}
		if (module != null && module.isEnabled()) return module.handleAndFilter(msg);
		return false;
	}

	private boolean handleAndFilter(String msg) {
		if (msg.contains("Autopet") && msg.contains("equipped your")) {
			String colorCode = "§a";
			String petName = "Pet";
			// Any step that finds nothing keeps the defaults "§a" and "Pet", and the message is
			// still hidden.
			try {
				int equippedIndex = msg.indexOf("equipped your");
				if (equippedIndex != -1) {
					// 13 is the length of "equipped your", so rest starts just after it.
					String rest = msg.substring(equippedIndex + 13);
					int bracketEnd = rest.indexOf("]");
					if (bracketEnd != -1) {
						// For "Autopet equipped your [Lvl 100] §6Golden Dragon!", the first §
						// after ']' gives colorCode "§6", and the text up to '!' gives petName
						// "Golden Dragon".
						int colorIndex = rest.indexOf("§", bracketEnd);
						if (colorIndex != -1 && colorIndex + 2 <= rest.length()) {
							colorCode = rest.substring(colorIndex, colorIndex + 2);
							int nameStart = colorIndex + 2;
							int exclamationIndex = rest.indexOf("!", nameStart);
							if (exclamationIndex != -1) {
								petName = rest.substring(nameStart, exclamationIndex).trim();
							}
						}
					}
				}
			} catch (Exception e) { }
			// Drops a trailing " ✦", a space plus one symbol, which is two characters.
			if (petName.endsWith(" ✦")) petName = petName.substring(0, petName.length() - 2);
			String finalPetName = petName;
			String finalColor = colorCode;
			mc.execute(() -> showSmallNotification(finalPetName, finalColor));
			return true;
		}
		return false;
	}

	/**
	 * Shows the notification with fixed values, skipping the enabled check and the message
	 * parsing.
	 */
	public void debugTrigger() {
		showSmallNotification("Golden Dragon", "§6");
	}
	
	private void showSmallNotification(String petName, String colorCode) {
		int duration = 8;
		// In Dungeons Only gates just the HUD notification; the chat echo is sent whenever a
		// player exists.
		if (!inDungeonsOnly.getValue() || DungeonUtils.inDungeon()) {
			HudState.PET_NOTIFICATION.show(
					Component.literal(colorCode + petName),
					Component.literal("§cAutopet§r"), duration);
		}
		if (mc.player != null) {
			mc.player.sendSystemMessage(Component.literal("§cAutopet §7> " + colorCode + petName));
		}
	}
	
	public int getHudOffsetX() {
		// intValue truncates any fractional part of the stored value.
		return hudOffsetX.getValue().intValue();
	}
	
	public int getHudOffsetY() {
		return hudOffsetY.getValue().intValue();
	}

	public void setHudOffsetX(int value) {
		hudOffsetX.setValue((double) value);
	}

	public void setHudOffsetY(int value) {
		hudOffsetY.setValue((double) value);
	}

	public double getHudScale() {
		return hudScale.getValue().doubleValue();
	}

	public void setHudScale(double value) {
		hudScale.setValue(value);
	}
}
