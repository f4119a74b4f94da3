/*
 * Changes how a player model is drawn by applying that player's stored x, y and z factors to the
 * pose stack and raising or lowering the name tag to match. Nothing changes when the module is
 * missing or off, no level is loaded, the render state's id is not a player, or no scale is stored
 * for that UUID.
 */
package ellalin.xenaddons.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import ellalin.xenaddons.config.CustomPlayerScaleManager;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.CustomSizeModule;

public final class XenPlayerRenderCompat {
    private XenPlayerRenderCompat() {
    }

    public static void applyCustomSize(AvatarRenderState state, PoseStack matrices) {
        CustomSizeModule module = ModuleManager.getModule(CustomSizeModule.class);
        if (module == null || !module.shouldApplyCustomSize()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }

        Entity entity = client.level.getEntity(state.id);
        if (!(entity instanceof Player player)) {
            return;
        }

        CustomPlayerScaleManager.PlayerScale scale = CustomPlayerScaleManager.get(player.getUUID());
        if (scale == null) {
            return;
        }

        // A negative y first moves the model by twice y along the y axis before scaling; for
        // example, y = -0.5 moves it by -1.0.
        if (scale.y() < 0.0F) {
            matrices.translate(0.0F, scale.y() * 2.0F, 0.0F);
        }

        matrices.scale(scale.x(), scale.y(), scale.z());

        Vec3 labelPos = state.nameTagAttachment;
        if (labelPos != null) {
            // The tag height plus 0.15 is multiplied by the size of y, so a negative y still gives
            // a positive factor; for example, a height of 2.0 with y = 0.5 gives 1.075.
            double adjustedY = (labelPos.y + 0.15) * Math.abs(scale.y());
            state.nameTagAttachment = new Vec3(labelPos.x, adjustedY, labelPos.z);
        }
    }
}
