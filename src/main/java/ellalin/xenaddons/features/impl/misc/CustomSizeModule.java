package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;

/**
 * Draws players at the scale CustomPlayerScaleManager holds for them.
 */
public class CustomSizeModule extends Module {
    public CustomSizeModule() {
        super("Custom Player Size", "Shows players at their custom size", Category.MISC);
    }

    public boolean shouldApplyCustomSize() {
        return isEnabled();
    }
}
