package ellalin.xenaddons.hud;

/**
 * Central place for transient HUD state (pet notifications, etc.).
 */
public final class HudState {

    /**
     * Single shared notification instance; every caller reads and updates this same object.
     */
    public static final PetNotification PET_NOTIFICATION = new PetNotification();

    private HudState() {}
}
