/*
 * Mixin accessor that exposes the GuiRenderState stored in GuiGraphicsExtractor's state field.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GuiGraphicsExtractor.class)
public interface AccessorDrawContext {
    @Accessor("state")
    GuiRenderState xenaddons$getState();
}
