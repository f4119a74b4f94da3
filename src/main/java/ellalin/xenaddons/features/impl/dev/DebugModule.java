/*
 * Holds one on/off setting per debug test command, all enabled by default and placed in the Dev
 * category; each label is the command it refers to.
 */
package ellalin.xenaddons.features.impl.dev;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;

public class DebugModule extends Module {
	/**
	 * Labels are plain text, so the command syntax appears as written in the setting's name.
	 */
	public final BooleanSetting enableTitleTest = new BooleanSetting("/xa title", true);
	public final BooleanSetting enablePetRuleTest = new BooleanSetting("/xa petrule", true);
	public final BooleanSetting enableTiclassTest = new BooleanSetting("/xa ticlass", true);
	public final BooleanSetting enableSecretRoomTest = new BooleanSetting("/xa secretroom", true);
	public final BooleanSetting enableProcsTest = new BooleanSetting("/xa procs", true);
	public final BooleanSetting enableGateTest = new BooleanSetting("/xa gate", true);
	public final BooleanSetting enableMilestoneTest = new BooleanSetting("/xa milestone", true);
	public final BooleanSetting enablePfStatsTest = new BooleanSetting("/xa pf [pseudo]", true);
	
	/**
	 * Settings are registered in the order listed here, which is the order they are added to the
	 * module.
	 */
	public DebugModule() {
		super("Debug", "Dev tools for testing features", Category.DEV);
		
		registerSetting(enableTitleTest);
		registerSetting(enablePetRuleTest);
		registerSetting(enableTiclassTest);
		registerSetting(enableSecretRoomTest);
		registerSetting(enableProcsTest);
		registerSetting(enableGateTest);
		registerSetting(enableMilestoneTest);
		registerSetting(enablePfStatsTest);
	}
	
}
