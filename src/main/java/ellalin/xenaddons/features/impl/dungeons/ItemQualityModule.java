/*
 * Has no settings or events of its own; its enabled flag gates the quality line added by
 * ItemQualityTooltip.
 */
package ellalin.xenaddons.features.impl.dungeons;

import ellalin.xenaddons.features.Category;

public class ItemQualityModule extends ellalin.xenaddons.features.Module {
    public ItemQualityModule() {
        super("Item Quality", "Shows dungeon item quality bonus in tooltips", Category.DUNGEON);
    }
}
