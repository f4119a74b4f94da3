package ellalin.xenaddons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

public final class XenSoundCompat {
    private XenSoundCompat() {
    }

    /**
     * The vanilla button click, as a GUI button plays it.
     */
    public static void playButtonClick(Minecraft client) {
        if (client.player != null) client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.25f, 1.0f);
    }
}
