/*
 * Holds one timed title/subtitle notification. show stores both texts and a tick count, tick
 * lowers the count by one per call, and isActive is true only while enabled and ticks remain.
 */
package ellalin.xenaddons.hud;

import net.minecraft.network.chat.Component;

/**
 * Simple timed "big text" notification with a title and subtitle.
 */
public final class PetNotification {

    public float scale = 2.5f;
    public int yOffset = -20;

    public boolean enabled = true;

    private Component title = Component.empty();
    private Component subtitle = Component.empty();

    private int ticksLeft = 0; // client ticks

    public void show(Component title, Component subtitle, int durationTicks) {
        this.title = title;
        this.subtitle = subtitle;
        this.ticksLeft = durationTicks;
    }

    public void tick() {
        // The count stops at zero, so extra calls keep it inactive; a show with zero or negative
        // duration is never active.
        if (ticksLeft > 0) ticksLeft--;
    }

    public boolean isActive() {
        return enabled && ticksLeft > 0;
    }

    public Component getTitle() {
        return title;
    }

    public Component getSubtitle() {
        return subtitle;
    }
}
