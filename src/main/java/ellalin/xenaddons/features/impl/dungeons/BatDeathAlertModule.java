/*
 * Shows a brief "Bat Dead!" title when a bat dies within 6 blocks of the player in a dungeon while
 * currentPhase is 0 or less, at most once per 300 ms. init registers nothing.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.utils.DungeonUtils;

public class BatDeathAlertModule extends Module {
	private static long lastAlertAt = 0;
	private static final long ALERT_COOLDOWN_MS = 300;
	private static final double MAX_ALERT_DISTANCE = 6.0;
	/**
	 * Squared so it can be compared with distanceToSqr without a square root: 6.0 becomes 36.0.
	 */
	private static final double MAX_ALERT_DISTANCE_SQ = MAX_ALERT_DISTANCE * MAX_ALERT_DISTANCE;

	public BatDeathAlertModule() {
		super("Bat Death Alert", "Shows a title when bats die in dungeons", Category.DUNGEON);
	}

	public static void init() {
	}

	public static void onBatDeath(net.minecraft.world.entity.ambient.Bat bat) {
		BatDeathAlertModule module = ModuleManager.getModule(BatDeathAlertModule.class);
		Minecraft client = Minecraft.getInstance();
		if (module == null || !module.isEnabled() || client == null || client.level == null || client.player == null) return;
		// Bats riding armor stands are ignored
		if (!DungeonUtils.inDungeon() || DungeonUtils.currentPhase > 0 || bat == null || (bat.isPassenger() && bat.getVehicle() instanceof net.minecraft.world.entity.decoration.ArmorStand)) return;
		if (client.player.distanceToSqr(bat) > MAX_ALERT_DISTANCE_SQ) return;
		long now = System.currentTimeMillis();
		if (now - lastAlertAt < ALERT_COOLDOWN_MS) return;
		// The cooldown is static and shared by all bats, and it starts before the gui check, so a
		// skipped title still blocks the next 300 ms.
		lastAlertAt = now;
		if (client.gui == null) return;
		client.gui.setTitle(Component.literal("§cBat Dead!"));
		// Fade in 5, stay 20 and fade out 5 ticks.
		client.gui.setTimes(5, 20, 5);
	}
}
