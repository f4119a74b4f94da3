package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

/**
 * Command buttons around container screens; /invbuttons edits them.
 */
public class InvButtonsModule extends Module {
    public InvButtonsModule() {
        super("Inventory Buttons", "Command buttons around inventories, edited with /invbuttons", Category.MISC);
    }
}
