package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.XenAddons;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

/**
 * Command buttons around container screens; /invbuttons edits them. Its on/off state is the
 * buttons file's enabled flag, which the /invbuttons menu toggles too.
 */
public class InvButtonsModule extends Module {
    public InvButtonsModule() {
        super("Inventory Buttons", "Command buttons around inventories, edited with /invbuttons", Category.MISC);
    }

    @Override
    public boolean isEnabled() {
        return XenAddons.instance.enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        XenAddons.instance.enabled = enabled;
        XenAddons.save();
    }
}
