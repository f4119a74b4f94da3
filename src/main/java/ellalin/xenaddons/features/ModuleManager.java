/*
 * Holds the one list of feature modules and looks them up by class or by display name. init fills
 * the list once, in a fixed order, and then runs the static set-up of CommandAliasesModule and
 * ZguegAddonsFeatures. Lookups scan the list in that order and return null when nothing matches,
 * so callers must check the result.
 */
package ellalin.xenaddons.features;

import java.util.ArrayList;
import java.util.List;

import ellalin.xenaddons.features.impl.dev.ColorsModule;
import ellalin.xenaddons.features.impl.dev.DebugModule;
import ellalin.xenaddons.features.impl.dev.EditHudModule;
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule;
import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;
import ellalin.xenaddons.features.impl.dungeons.DungeonNotFullAlertModule;
import ellalin.xenaddons.features.impl.dungeons.DungeonsStatsPFModule;
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule;
import ellalin.xenaddons.features.impl.dungeons.ItemQualityModule;
import ellalin.xenaddons.features.impl.dungeons.LoadoutTitleModule;
import ellalin.xenaddons.features.impl.dungeons.MilestoneDisplayModule;
import ellalin.xenaddons.features.impl.dungeons.PlayersLeapedModule;
import ellalin.xenaddons.features.impl.dungeons.PosMsgModule;
import ellalin.xenaddons.features.impl.dungeons.PosTitlesModule;
import ellalin.xenaddons.features.impl.dungeons.RefillModule;
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule;
import ellalin.xenaddons.features.impl.dungeons.SecretRoutesModule;
import ellalin.xenaddons.features.impl.misc.BazaarAHQuickSearchModule;
import ellalin.xenaddons.features.impl.misc.CommandAliasesModule;
import ellalin.xenaddons.features.impl.misc.CommandKeybindsModule;
import ellalin.xenaddons.features.impl.misc.CompactPotionMessageModule;
import ellalin.xenaddons.features.impl.misc.CooldownItemsModule;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.features.impl.misc.Cursor189Module;
import ellalin.xenaddons.features.impl.misc.CustomSizeModule;
import ellalin.xenaddons.features.impl.misc.InvButtonsModule;
import ellalin.xenaddons.features.impl.misc.ItemPriceModule;
import ellalin.xenaddons.features.impl.misc.PeekChatModule;
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule;
import ellalin.xenaddons.features.impl.misc.zguegaddons.ZguegAddonsFeatures;
import ellalin.xenaddons.features.impl.misc.zguegaddons.ZguegAddonsModule;

public class ModuleManager {
    /**
     * Shared by every caller; empty until init runs, and this class never clears it.
     */
    public static final List<Module> modules = new ArrayList<>();

    /**
     * Builds every module once; constructors register their listeners, so a second call does
     * nothing.
     */
    public static void init() {
        // Emptiness is the only guard, so anything that adds a module before init would stop the
        // rest from being built.
        if (!modules.isEmpty()) return;
        // The list keeps construction order, so both getModule lookups return the earliest match
        // in this sequence.
        modules.add(new AutoPetRuleTitleModule());
        modules.add(new LoadoutTitleModule());
        modules.add(new BatDeathAlertModule());
        modules.add(new DungeonNotFullAlertModule());
        modules.add(new DungeonsStatsPFModule());
        modules.add(new InvisibilityTimerModule());
        modules.add(new ItemQualityModule());
        modules.add(new MilestoneDisplayModule());
        modules.add(new PlayersLeapedModule());
        modules.add(new PosMsgModule());
        modules.add(new PosTitlesModule());
        modules.add(new RefillModule());
        modules.add(new ReminderGateModule());
        modules.add(new SecretRoutesModule());
        modules.add(new PeekChatModule());
        modules.add(new CopyChatModule());
        modules.add(new ItemPriceModule());
        modules.add(new CooldownItemsModule());
        modules.add(new Cursor189Module());
        modules.add(new CommandKeybindsModule());
        modules.add(new CompactPotionMessageModule());
        modules.add(new CommandAliasesModule());
        modules.add(new BazaarAHQuickSearchModule());
        modules.add(new ZguegAddonsModule());
        modules.add(new SpotifyOverlayModule());
        modules.add(new CustomSizeModule());
        modules.add(new InvButtonsModule());
        modules.add(new DebugModule());
        modules.add(new EditHudModule());
        modules.add(new ColorsModule());
        // These run only after every module is in the list, so anything they look up through
        // getModule is already there.
        CommandAliasesModule.init();
        ZguegAddonsFeatures.init();
    }

    /**
     * Matches subclasses too and returns the first hit; for example getModule(Module.class) gives
     * the first entry, an AutoPetRuleTitleModule. Null when nothing matches, including before
     * init.
     */
    public static <T extends Module> T getModule(Class<T> type) {
        for (Module module : modules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }

    /**
     * Case-sensitive exact match on module.name; if two modules share a name, the one added
     * earlier wins. Null when none matches.
     */
    public static Module getModule(String name) {
        for (Module module : modules) {
            if (module.name.equals(name)) return module;
        }
        return null;
    }
}
