/*
 * When ClientLevel removes an entity with reason KILLED, looks up that entity by id. If it is a
 * Bat, it is passed to BatDeathAlertModule.onBatDeath.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;

@Mixin(ClientLevel.class)
public class MixinClientWorldBatDeathAlert {
    @Inject(
            method = "removeEntity",
            at = @At("HEAD")
    )
    private void xenaddons$batDeathAlert$onRemoveEntity(int entityId, Entity.RemovalReason removalReason, CallbackInfo ci) {
        // Any other removal reason is ignored.
        if (removalReason != Entity.RemovalReason.KILLED) return;

        // At runtime the mixin instance is the ClientLevel itself.
        ClientLevel world = (ClientLevel) (Object) this;
        // Runs at HEAD, before vanilla removal, so the id can still be looked up.
        Entity entity = world.getEntity(entityId);
        if (entity instanceof Bat bat) {
            BatDeathAlertModule.onBatDeath(bat);
        }
    }
}
