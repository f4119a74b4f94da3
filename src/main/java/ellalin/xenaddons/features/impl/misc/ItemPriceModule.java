/*
 * Declares a misc-category module with two toggles, one for auction house prices and one for
 * bazaar prices, both on by default and registered in the constructor.
 */
package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.BooleanSetting;

public class ItemPriceModule extends Module {
    public final BooleanSetting showAhPrice = new BooleanSetting("AH Price", true);
    public final BooleanSetting showBzPrice = new BooleanSetting("Bazaar Price", true);

    public ItemPriceModule() {
        super("Item Price", "Displays item prices in SkyBlock tooltips", Category.MISC);
        registerSetting(showAhPrice);
        registerSetting(showBzPrice);
    }
}
