// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * The vanilla sounds the mod names, registered under their ids.
 */
public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = BuiltInRegistries.SOUND_EVENT.register("ui.button.click");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_HARP = BuiltInRegistries.SOUND_EVENT.register("block.note_block.harp");

    static {
        for (String id : new String[] {"entity.experience_orb.pickup", "entity.blaze.hurt", "block.vault.break",
                "entity.elder_guardian.hurt_land", "item.totem.use", "block.sculk_catalyst.hit", "block.ender_chest.close",
                "block.note_block.iron_xylophone", "block.note_block.bell", "block.note_block.pling"}) {
            BuiltInRegistries.SOUND_EVENT.register(id);
        }
    }

    private SoundEvents() {
    }
}
