/*
 * Mixin accessor with setters only, writing values straight into Gui's title fade-in, stay and
 * fade-out time fields.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Gui.class)
public interface AccessorInGameHud {

    @Accessor("titleFadeInTime")
    void setTitleFadeInTicks(int value);

    @Accessor("titleStayTime")
    void setTitleStayTicks(int value);

    @Accessor("titleFadeOutTime")
    void setTitleFadeOutTicks(int value);
}
