/*
 * Before vanilla handles each entity-event packet, checks for event id 3 and looks up the packet's
 * entity in the current client level. If that entity is a Bat, it is passed to
 * BatDeathAlertModule.onBatDeath. The hook never cancels the packet.
 */
package ellalin.xenaddons.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;

@Mixin(ClientPacketListener.class)
public class MixinClientPlayNetworkHandlerBatDeathAlert {
    @Inject(
            method = "handleEntityEvent",
            at = @At("HEAD")
    )
    private void xenaddons$batDeathAlert$onEntityStatus(ClientboundEntityEventPacket packet, CallbackInfo ci) {
        if (packet == null) return;

        // Entity event 3 is treated as a death.
        if (packet.getEventId() != 3) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null) return;

        // getEntity may find no entity; a null fails the instanceof check, so nothing is reported.
        Entity entity = packet.getEntity(client.level);
        if (entity instanceof Bat bat) {
            // onBatDeath is also called from the ClientLevel removal hook for KILLED bats, so the
            // module can be reached from both paths.
            BatDeathAlertModule.onBatDeath(bat);
        }
    }
}
