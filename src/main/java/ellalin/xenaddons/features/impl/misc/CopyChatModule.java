/*
 * Settings-only module: its getters tell whether copying a chat message needs a Ctrl click and
 * whether left click, instead of the default right click, does the copying.
 */
package ellalin.xenaddons.features.impl.misc;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;

public class CopyChatModule extends ellalin.xenaddons.features.Module {

    private final BooleanSetting requireCtrlClick = new BooleanSetting("Ctrl Click", false);
    private final ModeSetting copyMode = new ModeSetting("Copy Mode", "Right Copy", "Right Copy", "Left Copy");

    public CopyChatModule() {
        super("Copy Chat", "Copy chat messages with a configurable mouse click", Category.MISC);
        registerSetting(requireCtrlClick);
        registerSetting(copyMode);
    }

    public boolean isRequireCtrlClickEnabled() {
        return requireCtrlClick.getValue();
    }

    public boolean isCopyOnLeftClickEnabled() {
        // Any mode other than "Left Copy" counts as right-click copying.
        return "Left Copy".equals(copyMode.getValue());
    }
}
