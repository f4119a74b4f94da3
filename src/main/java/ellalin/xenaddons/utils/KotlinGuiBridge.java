package ellalin.xenaddons.utils;

import ellalin.xenaddons.gui.ui.Theme;

/**
 * Java's way into the Kotlin screens and their theme.
 */
public final class KotlinGuiBridge {
    private KotlinGuiBridge() {
    }

    public static void applyMenuPrimary(int argb) {
        Theme.Primary.setColor(argb);
    }
}
