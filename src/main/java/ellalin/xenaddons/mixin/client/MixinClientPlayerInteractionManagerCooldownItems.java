/*
 * Reports the held item to XenInteractionCompat at the start of three MultiPlayerGameMode actions,
 * before vanilla logic runs and without cancelling it. useItem reports a right click with the
 * stack in the hand being used. attack and startDestroyBlock report a left click with the
 * main-hand stack.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.compat.XenInteractionCompat;

@Mixin(MultiPlayerGameMode.class)
public class MixinClientPlayerInteractionManagerCooldownItems {

    @Inject(
            method = "useItem",
            at = @At("HEAD")
    )
    private void xenaddons$trackItemClick(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (player == null || hand == null) return;
        // Uses the hand passed to useItem, so an off-hand use reports the off-hand stack.
        ItemStack stack = player.getItemInHand(hand);
        XenInteractionCompat.onItemRightClick(stack);
    }

    @Inject(
            method = "attack",
            at = @At("HEAD")
    )
    private void xenaddons$trackLeftClickEntity(Player player, Entity target, CallbackInfo ci) {
        if (player == null) return;
        // The attacked target is not used; only the main-hand stack is reported.
        XenInteractionCompat.onItemLeftClick(player.getMainHandItem());
    }

    @Inject(
            method = "startDestroyBlock",
            at = @At("HEAD")
    )
    private void xenaddons$trackLeftClickBlock(BlockPos pos, Direction direction, CallbackInfoReturnable<Boolean> cir) {
        // startDestroyBlock has no player parameter, so the local player comes from the Minecraft
        // instance and the hook does nothing without one.
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        XenInteractionCompat.onItemLeftClick(player.getMainHandItem());
    }
}
