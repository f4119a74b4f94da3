package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * A container screen's background size and position and the slot under the cursor.
 */
@Mixin(AbstractContainerScreen.class)
public interface HandledScreenAccessor {
    @Accessor("imageWidth")
    int getBackgroundWidth();

    @Accessor("imageHeight")
    int getBackgroundHeight();

    @Accessor("leftPos")
    int getXPosition();

    @Accessor("topPos")
    int getYPosition();

    @Accessor("hoveredSlot")
    Slot getFocusedSlot();
}
