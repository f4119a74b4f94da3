/*
 * Opens the HUD editor on click, built from the screen that is open.
 */
package ellalin.xenaddons.features.impl.dev;

import net.minecraft.client.gui.screens.Screen;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.utils.KotlinGuiBridge;

public class EditHudModule extends Module {
	
	public EditHudModule() {
		super("Edit HUD", "Open the HUD editor", Category.DEV);
	}
	
	@Override
	public void onClick() {
		// Nothing happens when no screen is open, and a null editor also leaves the screen
		// unchanged.
		if (mc.screen == null) return;
		Screen hudEditor = KotlinGuiBridge.createHudEditorScreen(mc.screen);
		if (hudEditor != null) {
			mc.setScreen(hudEditor);
		}
	}
}
