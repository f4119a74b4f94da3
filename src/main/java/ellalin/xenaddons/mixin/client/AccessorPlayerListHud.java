package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes vanilla PlayerTabOverlay internal header/footer text so other client modules can read it.
 */
@Mixin(PlayerTabOverlay.class)
public interface AccessorPlayerListHud {

    /**
     * Read-only: with no setters, callers cannot change what the tab overlay shows.
     */
    @Accessor("header")
    Component getHeader();

    @Accessor("footer")
    Component getFooter();
}
