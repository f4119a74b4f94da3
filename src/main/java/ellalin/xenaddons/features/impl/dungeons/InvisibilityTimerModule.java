/*
 * Tracks a short invincibility window after dungeon chat reports a Spirit Mask, Bonzo's Mask or
 * Phoenix pet proc, and draws a countdown plus an optional large proc alert on the HUD. Text from
 * both the game-message and chat events goes to handleChat, which sets activeType/activeTicks and,
 * for a new kind of proc, alertText/alertTicks and a sound. The end-of-tick callback counts both
 * counters down and clears their labels at zero, and the HUD callback reads the same fields every
 * frame. Disabling the module zeroes all of this state on the next tick. Public getters, setters
 * and preview methods let other code move the HUD and draw samples.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class InvisibilityTimerModule extends ellalin.xenaddons.features.Module {
    /**
     * Patterns run against color-stripped text with matches(), so the whole line must fit; the
     * Bonzo pattern also accepts one optional character and a space before "Bonzo's".
     */
    private static final Pattern SPIRIT_REGEX = Pattern.compile("^Second Wind Activated! Your Spirit Mask saved your life!$");
    private static final Pattern BONZO_REGEX = Pattern.compile("^Your (?:. )?Bonzo's Mask saved your life!$");
    private static final Pattern PHOENIX_REGEX = Pattern.compile("^Your Phoenix Pet saved you from certain death!$");
    /**
     * Windows are counted in client ticks at 50 ms each, so 60 ticks shows as 3.000 in seconds
     * mode.
     */
    private static final int SPIRIT_INVINC_TICKS = 60;
    private static final int BONZO_INVINC_TICKS = 60;
    private static final int PHOENIX_INVINC_TICKS = 60;
    /**
     * Wall-clock milliseconds during which an identical proc message is dropped.
     */
    private static final long PROC_MESSAGE_DEBOUNCE_MS = 10_000L;

    /**
     * When off, a proc still starts the timer but shows no alert text and plays no sound.
     */
    private final BooleanSetting maskProcsAlert = new BooleanSetting("Mask procs alert", true);
    /**
     * Offset X is added to the screen center while Y is an absolute GUI-scaled position; these and
     * the alert layout values are hidden from the settings list and changed through the public
     * setters.
     */
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 100.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);
    private final NumberSetting alertHudOffsetX = new NumberSetting("Alert HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting alertHudY = new NumberSetting("Alert HUD Y", 120.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting alertHudScale = new NumberSetting("Alert HUD Scale", 4.0, 0.5, 6.0, 0.05);
    /**
     * Any value other than "Ticks" formats the timer as seconds.
     */
    private final ModeSetting displayMode = new ModeSetting("Display Mode", "Seconds", "Seconds", "Ticks");
    /**
     * Each name maps to a sound identifier in resolveProcSound.
     */
    private final ModeSetting procSound = new ModeSetting(
            "Proc Sound",
            "Default XP Pickup",
            "Default XP Pickup",
            "Blaze Hurt",
            "Vault Break",
            "Elder Hurt",
            "Totem Use",
            "Sculk Hit",
            "Ender Chest",
            "Iron Xylophone",
            "Bell",
            "Pling"
    );
    private final NumberSetting procSoundVolume = new NumberSetting("Sound Volume", 2.0, 0.0, 5.0, 0.1);
    private final NumberSetting procSoundPitch = new NumberSetting("Sound Pitch", 0.9, 0.0, 2.0, 0.1);
    /**
     * Button that plays the selected sound once with the current volume and pitch.
     */
    private final ActionSetting notePlay = new ActionSetting("Note play", this::playProcSoundPreview);

    /**
     * Remaining ticks of the window; activeType is null whenever no window is shown.
     */
    private int activeTicks = 0;
    private String activeType = null;
    /**
     * Remaining ticks for the large alert text, kept separately from the timer.
     */
    private int alertTicks = 0;
    private String alertText = null;
    /**
     * Key and time of the last accepted proc, used only for debouncing.
     */
    private String lastProcKey = "";
    private long lastProcAt = 0L;

    public InvisibilityTimerModule() {
        super("Invisibility timer", "Shows invincibility duration after mask/phoenix procs", Category.DUNGEON);
        registerSetting(maskProcsAlert);
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        alertHudOffsetX.setVisibility(() -> false);
        alertHudY.setVisibility(() -> false);
        alertHudScale.setVisibility(() -> false);
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);
        registerSetting(alertHudOffsetX);
        registerSetting(alertHudY);
        registerSetting(alertHudScale);
        registerSetting(displayMode);
        registerSetting(procSound);
        registerSetting(procSoundVolume);
        registerSetting(procSoundPitch);
        registerSetting(notePlay);

        // Decrementing before clearing means a window set to 60 reaches zero and loses its label
        // after 60 ticks.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (activeTicks > 0) {
                activeTicks--;
            }
            if (activeTicks <= 0) {
                activeType = null;
            }
            if (alertTicks > 0) {
                alertTicks--;
            }
            if (alertTicks <= 0) {
                alertText = null;
            }
            // Runs after the countdown so a disabled module leaves nothing stale to draw when
            // re-enabled.
            if (!this.isEnabled()) {
                activeTicks = 0;
                activeType = null;
                alertTicks = 0;
                alertText = null;
            }
        });

        // The overlay flag is ignored, so action-bar text is checked as well as normal game
        // messages.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!this.isEnabled()) {
                return;
            }
            handleChat(message.getString());
        });

        // Always returns true so the message is still shown; the callback only reads it.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (!this.isEnabled()) {
                return true;
            }
            handleChat(message.getString());
            return true;
        });

        // Drawn after the other HUD elements; the timer appears only while a window is active, and
        // the alert has its own checks.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("xenaddons", "invisibility_timer_hud"),
                (drawContext, tickDelta) -> {
                    if (!this.isEnabled()) {
                        return;
                    }
                    if (activeTicks > 0 && activeType != null) {
                        renderLine(drawContext, getDisplayText(false));
                    }
                    renderProcAlert(drawContext);
                }
        );
    }

    /**
     * Only acts inside a dungeon; the first pattern that matches picks the proc type, then the
     * debounce and window update follow.
     */
    private void handleChat(String rawMessage) {
        if (!DungeonUtils.inDungeon()) {
            return;
        }
        if (rawMessage == null || rawMessage.isEmpty()) {
            return;
        }
        // Strips lowercase section-sign color and format codes; uppercase codes such as §A stay in
        // the text and would stop a match.
        String clean = rawMessage.replaceAll("§[0-9a-fk-or]", "");
        int ticks = 0;
        String type = null;
        if (SPIRIT_REGEX.matcher(clean).matches()) {
            ticks = SPIRIT_INVINC_TICKS;
            type = "Spirit";
        } else if (BONZO_REGEX.matcher(clean).matches()) {
            ticks = BONZO_INVINC_TICKS;
            type = "Bonzo";
        } else if (PHOENIX_REGEX.matcher(clean).matches()) {
            ticks = PHOENIX_INVINC_TICKS;
            type = "Phoenix";
        }
        if (ticks <= 0 || type == null) {
            return;
        }
        // The same message can arrive through both the game and chat events; ignore repeats.
        long now = System.currentTimeMillis();
        // Type and text together form the key, so the same line within 10,000 ms is dropped even
        // if it is a genuine second proc; after that it counts again.
        String key = type + "|" + clean;
        if (key.equals(lastProcKey) && now - lastProcAt < PROC_MESSAGE_DEBOUNCE_MS) {
            return;
        }
        lastProcKey = key;
        lastProcAt = now;
        // The alert and sound fire only when no window is active or the type changes; the same
        // type during a window just resets the timer to 60.
        boolean newProcWindow = activeType == null || !type.equals(activeType);
        activeType = type;
        activeTicks = ticks;
        if (maskProcsAlert.getValue() && newProcWindow) {
            alertText = type;
            // 22 ticks is about 1.1 seconds of alert text.
            alertTicks = 22;
            playProcSound();
        }
    }

    /**
     * Preview shows fixed sample values; otherwise ticks become milliseconds at 50 each, e.g. 37
     * ticks gives "1.850" or "37t".
     */
    public String getDisplayText(boolean preview) {
        if (preview) {
            return isTicksDisplay() ? formatTicks(50) : formatMillis(2500);
        }
        if (activeTicks <= 0 || activeType == null) {
            return "";
        }
        return isTicksDisplay() ? formatTicks(activeTicks) : formatMillis(activeTicks * 50);
    }

    /**
     * 700 ms or less is red, up to 1500 ms yellow, above that green; e.g. 30 ticks is 1500 ms
     * (yellow) and 14 ticks is 700 ms (red), while the 2500 ms preview is green.
     */
    private int getDisplayColor(boolean preview) {
        int millis = preview ? 2500 : activeTicks * 50;
        if (millis <= 700) {
            return 0xFFFF2B2B;
        }
        if (millis <= 1500) {
            return 0xFFFFD54A;
        }
        return 0xFF45E164;
    }

    /**
     * Negative input is clamped to 0; e.g. 1850 becomes "1.850" and 50 becomes "0.050".
     */
    private static String formatMillis(int millis) {
        int clamped = Math.max(0, millis);
        int seconds = clamped / 1000;
        int ms = clamped % 1000;
        return String.format(Locale.ROOT, "%d.%03d", seconds, ms);
    }

    private static String formatTicks(int ticks) {
        return Math.max(0, ticks) + "t";
    }

    private boolean isTicksDisplay() {
        return "Ticks".equals(displayMode.getValue());
    }

    private void renderLine(GuiGraphicsExtractor drawContext, String line) {
        renderLine(drawContext, line, getDisplayColor(false));
    }

    /**
     * Positions are clamped in GUI-scaled space and then divided by the scale because drawing
     * happens inside a scaled pose; e.g. width 480, text 30 wide, scale 2 gives minCenterX 32, x =
     * 240*0.5 - 15 = 105, which lands at 210 on screen and centers the 60-pixel text on 240.
     */
    private void renderLine(GuiGraphicsExtractor drawContext, String line, int color) {
        if (line == null || line.isBlank()) {
            return;
        }
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        int textWidth = mc.font.width(line);
        int textHeight = mc.font.lineHeight;
        float scale = (float) hudScale.getValue().doubleValue();
        float inv = 1f / scale;
        int centerXRaw = (width / 2) + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();
        // Keep the scaled text inside the screen bounds.
        int minCenterX = (int) Math.ceil((textWidth * scale) / 2f) + 2;
        int maxCenterX = width - minCenterX;
        // When the screen is narrower than the text, max falls below min and Math.max keeps the
        // clamp range valid by pinning to the minimum.
        int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));
        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));
        // Push and pop limit the scale to this one draw.
        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);
        int x = (int) (centerX * inv - (textWidth / 2f));
        int drawY = (int) (y * inv);
        drawContext.text(mc.font, line, x, drawY, color);
        drawContext.pose().popMatrix();
    }

    public void renderPreview(GuiGraphicsExtractor drawContext) {
        renderLine(drawContext, getDisplayText(true), getDisplayColor(true));
    }

    public void renderAlertPreview(GuiGraphicsExtractor drawContext) {
        renderProcAlertText(drawContext, "Bonzo");
    }

    private void renderProcAlert(GuiGraphicsExtractor drawContext) {
        if (!maskProcsAlert.getValue()) {
            return;
        }
        if (alertTicks <= 0 || alertText == null || alertText.isBlank()) {
            return;
        }
        renderProcAlertText(drawContext, alertText);
    }

    /**
     * Unlike renderLine, no screen clamping is applied and the color is fixed red; e.g. scale 4,
     * width 480, offset 0, Y 120 draws at x = 60 - textWidth/2 and y = 30 in scaled space.
     */
    private void renderProcAlertText(GuiGraphicsExtractor drawContext, String text) {
        int width = mc.getWindow().getGuiScaledWidth();
        int textWidth = mc.font.width(text);
        float scale = (float) alertHudScale.getValue().doubleValue();
        float inv = 1f / scale;
        int centerX = (width / 2) + alertHudOffsetX.getValue().intValue();
        int yRaw = alertHudY.getValue().intValue();
        int x = (int) (centerX * inv - (textWidth / 2f));
        int y = (int) (yRaw * inv);
        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);
        drawContext.text(mc.font, text, x, y, 0xFFFF2B2B);
        drawContext.pose().popMatrix();
    }

    /**
     * Sets the alert regardless of the alert setting and starts no timer.
     */
    public void debugTriggerProcAlert() {
        alertText = "Bonzo";
        alertTicks = 22;
        playProcSound();
    }

    /**
     * Skips the dungeon check and debounce, and unlike handleChat it raises the alert on every
     * call while the alert setting is on; unknown names do nothing.
     */
    public void debugTriggerProc(String procType) {
        if (procType == null) {
            return;
        }
        String normalized = procType.toLowerCase(Locale.ROOT);
        int ticks;
        String type;
        switch (normalized) {
            case "spirit" -> {
                ticks = SPIRIT_INVINC_TICKS;
                type = "Spirit";
            }
            case "bonzo" -> {
                ticks = BONZO_INVINC_TICKS;
                type = "Bonzo";
            }
            case "phoenix", "pheonix" -> {
                ticks = PHOENIX_INVINC_TICKS;
                type = "Phoenix";
            }
            default -> {
                return;
            }
        }
        activeType = type;
        activeTicks = ticks;
        if (maskProcsAlert.getValue()) {
            alertText = type;
            alertTicks = 22;
            playProcSound();
        }
    }

    private void playProcSoundPreview() {
        if (mc.player == null) {
            return;
        }
        playProcSound();
    }

    /**
     * Does nothing without a player, since the sound is played on the player entity.
     */
    private void playProcSound() {
        if (mc.player == null) {
            return;
        }
        SoundEvent event = resolveProcSound(procSound.getValue());
        if (event == null) {
            return;
        }
        float volume = procSoundVolume.getValue().floatValue();
        float pitch = procSoundPitch.getValue().floatValue();
        mc.player.playSound(event, volume, pitch);
    }

    /**
     * Null or unknown names fall back to the XP pickup sound; an id missing from the registry
     * still yields a variable-range event built from that id.
     */
    private SoundEvent resolveProcSound(String selected) {
        Identifier id = switch (selected == null ? "" : selected) {
            case "Blaze Hurt" -> Identifier.fromNamespaceAndPath("minecraft", "entity.blaze.hurt");
            case "Vault Break" -> Identifier.fromNamespaceAndPath("minecraft", "block.vault.break");
            case "Elder Hurt" -> Identifier.fromNamespaceAndPath("minecraft", "entity.elder_guardian.hurt_land");
            case "Totem Use" -> Identifier.fromNamespaceAndPath("minecraft", "item.totem.use");
            case "Sculk Hit" -> Identifier.fromNamespaceAndPath("minecraft", "block.sculk_catalyst.hit");
            case "Ender Chest" -> Identifier.fromNamespaceAndPath("minecraft", "block.ender_chest.close");
            case "Iron Xylophone" -> Identifier.fromNamespaceAndPath("minecraft", "block.note_block.iron_xylophone");
            case "Bell" -> Identifier.fromNamespaceAndPath("minecraft", "block.note_block.bell");
            case "Pling" -> Identifier.fromNamespaceAndPath("minecraft", "block.note_block.pling");
            case "Default XP Pickup" -> Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup");
            default -> Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup");
        };
        return BuiltInRegistries.SOUND_EVENT.get(id)
                .map(Holder::value)
                .orElseGet(() -> SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Integer getters truncate the stored double with intValue, so 12.7 reads as 12.
     */
    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public int getHudY() {
        return hudY.getValue().intValue();
    }

    public double getHudScale() {
        return hudScale.getValue().doubleValue();
    }

    public void setHudOffsetX(int value) {
        hudOffsetX.setValue((double) value);
    }

    public void setHudY(int value) {
        hudY.setValue((double) value);
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }

    public int getAlertHudOffsetX() {
        return alertHudOffsetX.getValue().intValue();
    }

    public int getAlertHudY() {
        return alertHudY.getValue().intValue();
    }

    public double getAlertHudScale() {
        return alertHudScale.getValue().doubleValue();
    }

    public void setAlertHudOffsetX(int value) {
        alertHudOffsetX.setValue((double) value);
    }

    public void setAlertHudY(int value) {
        alertHudY.setValue((double) value);
    }

    public void setAlertHudScale(double value) {
        alertHudScale.setValue(value);
    }
}
