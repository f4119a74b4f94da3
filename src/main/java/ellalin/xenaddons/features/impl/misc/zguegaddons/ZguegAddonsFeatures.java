package ellalin.xenaddons.features.impl.misc.zguegaddons;

/**
 * Bootstrap for ZguegAddons features.
 */
public class ZguegAddonsFeatures {
    /**
     * Has an empty body, so calling it any number of times has no effect.
     */
    public static void init() {
    }
}
