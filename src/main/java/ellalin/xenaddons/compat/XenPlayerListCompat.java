/*
 * Reads the tab list's header and footer text by casting the game's tab overlay to the
 * AccessorPlayerListHud mixin accessor.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.mixin.client.AccessorPlayerListHud;

public final class XenPlayerListCompat {
    private XenPlayerListCompat() {
    }

    public static Component getHeader(Minecraft client) {
        PlayerTabOverlay playerListHud = client.gui.getTabList();
        // The cast only succeeds while that mixin is applied to PlayerTabOverlay.
        return ((AccessorPlayerListHud) playerListHud).getHeader();
    }

    public static Component getFooter(Minecraft client) {
        PlayerTabOverlay playerListHud = client.gui.getTabList();
        return ((AccessorPlayerListHud) playerListHud).getFooter();
    }
}
