/*
 * Tracks the dungeon milestone on every client tick, shows it as a HUD line and raises a large
 * alert with a sound while it stays low. The tick listener counts down the alert timers, resets
 * all state when the module is disabled, and otherwise calls updateRuntime. updateRuntime reads
 * the milestone, arms a timer the first time it reads 0, and on each 30-second step checks whether
 * a reminder should fire. The HUD callback draws the milestone line and at most one alert from the
 * same fields the tick updates. The position and scale settings are hidden from the settings list
 * and are read and written through the getters and setters at the end.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.StringSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class MilestoneDisplayModule extends ellalin.xenaddons.features.Module {
    /**
     * The spacing between reminder checks, measured in counted seconds since the timer was armed.
     */
    private static final int REMINDER_INTERVAL_SECONDS = 30;
    /**
     * Milestones below this value (0, 1 and 2) count as low; the HUD colours and
     * shouldReminderFire both use it.
     */
    private static final int MIN_SAFE_MILESTONE = 3;
    /**
     * Each alert stays on screen for 40 ticks, about two seconds.
     */
    private static final int REMINDER_TITLE_TICKS = 40;
    /**
     * Played whenever custom sounds are turned off.
     */
    private static final SoundEvent XP_PICKUP_SOUND =
            SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "entity.experience_orb.pickup"));
    /**
     * Used only by the "Random" mode; its entries are the same identifiers that the named modes
     * resolve to.
     */
    private static final Identifier[] RANDOM_SOUND_POOL = {
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.nuke_bomb"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.android_meme"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.pump_shotgun"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.knocked"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.hog_rider"),
            Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.airhorn")
    };

    private final BooleanSetting showNotification = new BooleanSetting("Show Notification", true);
    private final BooleanSetting showHud = new BooleanSetting("Show HUD", true);
    private final BooleanSetting enableCustomSound = new BooleanSetting("Enable Custom Sound", false);
    private final StringSetting reminderText = new StringSetting("Reminder Text", "&cMilestone low!", 64);
    /**
     * resolveReminderSound matches these mode names as literal strings, so renaming one here needs
     * the matching switch case changed too; otherwise it falls to the identifier-parsing default.
     */
    private final ModeSetting sound = new ModeSetting(
            "Sound",
            "FAHHHHHHHHHHHHHH",
            "Random",
            "FAHHHHHHHHHHHHHH",
            "Nuke Bomb",
            "Android Meme",
            "Pump Shotgun",
            "Knocked",
            "Hog Rider",
            "Airhorn"
    );
    private final ActionSetting playSound = new ActionSetting("Play Sound", this::playSelectedSoundPreview);
    /**
     * Horizontal offsets are added to the screen centre, while the Y values are taken from the
     * top. All of them are clamped at draw time so the text stays on screen.
     */
    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 30, -1000, 1000, 1);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);
    private final NumberSetting alertHudOffsetX = new NumberSetting("Alert HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting alertHudY = new NumberSetting("Alert HUD Y", 120, -1000, 1000, 1);
    private final NumberSetting alertHudScale = new NumberSetting("Alert HUD Scale", 4.0, 0.5, 6.0, 0.05);

    /**
     * A value of -1 means unknown, either outside a dungeon or before the first reading;
     * updateRuntime relies on it to decide when to arm the timer.
     */
    private int milestoneCount = -1;

    /**
     * runTicks counts ticks since arming, and nextReminderAtSeconds is the next whole-second
     * threshold at which a check is due.
     */
    private int runTicks = 0;
    private int nextReminderAtSeconds = REMINDER_INTERVAL_SECONDS;
    private boolean timerArmed = false;

    /**
     * The debug alert has its own slot because resetRuntime does not clear it. A test alert
     * triggered outside a dungeon therefore survives the per-tick reset.
     */
    private int alertTicks = 0;
    private String alertText = null;
    private int debugAlertTicks = 0;
    private String debugAlertText = null;

    public MilestoneDisplayModule() {
        super("Milestone Reminder", "Displays your dungeon milestone and reminds you when it is below 3", Category.DUNGEON);
        registerSetting(showNotification);
        registerSetting(showHud);
        registerSetting(enableCustomSound);
        registerSetting(reminderText);
        // The sound picker and preview button are shown only while custom sound is enabled.
        sound.setVisibility(enableCustomSound::getValue);
        playSound.setVisibility(enableCustomSound::getValue);
        registerSetting(sound);
        registerSetting(playSound);
        // These are hidden but still registered, so they are stored with the other settings and
        // changed only through the setters below.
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

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The countdowns run before the enabled check. An alert set this tick at 40 is first
            // drawn at 39, and its text is cleared once the count reaches 0.
            if (alertTicks > 0) alertTicks--;
            if (alertTicks <= 0) alertText = null;
            if (debugAlertTicks > 0) debugAlertTicks--;
            if (debugAlertTicks <= 0) debugAlertText = null;
            if (!isEnabled()) {
                resetAllRuntime();
                return;
            }

            updateRuntime();
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("xenaddons", "milestone_display_hud"), (drawContext, tickDelta) -> {
            // renderInGameHud repeats this check because it is public and can be called from
            // elsewhere.
            if (!isEnabled()) return;
            renderInGameHud(drawContext);
            renderReminderAlert(drawContext);
        });
    }

    private void updateRuntime() {
        // Leaving the dungeon drops milestoneCount back to -1, which allows the timer to arm again
        // on the next run.
        if (mc.level == null || mc.player == null || !DungeonUtils.inDungeon()) {
            resetRuntime();
            return;
        }

        int previousMilestone = milestoneCount;
        milestoneCount = DungeonUtils.getMilestone();

        // Start timing only when the milestone first reads 0 after being unknown
        if (!timerArmed) {
            // Arming needs the previous reading to be unknown and the new one to be exactly 0. If
            // the reading goes from -1 straight to 1, nothing arms until the next reset.
            if (previousMilestone < 0 && milestoneCount == 0) {
                timerArmed = true;
                runTicks = 0;
                nextReminderAtSeconds = REMINDER_INTERVAL_SECONDS;
            } else {
                return;
            }
        }

        runTicks++;
        // Assumes 20 ticks per second. At runTicks 600, currentSeconds is 30, which meets the
        // first threshold, so the next one becomes 60.
        int currentSeconds = runTicks / 20;
        // The threshold advances even when no reminder fires, so checks stay on the 30-second
        // grid. The loop would catch up if several thresholds had passed at once.
        while (currentSeconds >= nextReminderAtSeconds) {
            if (shouldReminderFire()) {
                showReminder();
            }
            nextReminderAtSeconds += REMINDER_INTERVAL_SECONDS;
        }
    }

    private void showReminder() {
        // With notifications off, neither the alert nor the sound is produced.
        if (!showNotification.getValue()) {
            return;
        }

        if (mc.player == null) {
            return;
        }

        String display = milestoneCount >= 0 ? Integer.toString(milestoneCount) : "?";
        alertText = formatReminderText(display);
        alertTicks = REMINDER_TITLE_TICKS;
        playReminderSound();
    }

    public void renderInGameHud(GuiGraphicsExtractor drawContext) {
        if (!isEnabled()) {
            return;
        }

        if (!showHud.getValue()) {
            return;
        }

        if (mc.level == null || mc.player == null || !DungeonUtils.inDungeon()) {
            return;
        }

        renderLine(drawContext, getDisplayText(), getDisplayColor());
    }

    /**
     * Draws a fixed low-milestone sample with the same HUD settings, skipping the enabled and
     * dungeon checks.
     */
    public void renderPreview(GuiGraphicsExtractor drawContext) {
        renderLine(drawContext, getPreviewText(), getPreviewColor());
    }

    /**
     * This turns on both the module and the notification setting as stored values, not just for
     * this call. The forced milestone of 0 is overwritten by the next tick's reading, or by the
     * reset when outside a dungeon.
     */
    public void debugTriggerReminder() {
        if (!isEnabled()) {
            setEnabled(true);
        }

        showNotification.setValue(true);
        milestoneCount = 0;
        debugAlertText = formatReminderText("0");
        debugAlertTicks = REMINDER_TITLE_TICKS;
        playReminderSound();
    }

    private void renderReminderAlert(GuiGraphicsExtractor drawContext) {
        // The debug alert takes priority, so at most one alert line is drawn per frame.
        if (debugAlertTicks > 0 && debugAlertText != null && !debugAlertText.isBlank()) {
            renderAlertLine(drawContext, debugAlertText, 0xFFFF5555);
            return;
        }

        if (alertTicks > 0 && alertText != null && !alertText.isBlank()) {
            renderAlertLine(drawContext, alertText, 0xFFFF5555);
        }
    }

    private boolean shouldReminderFire() {
        // An unknown milestone (-1) never triggers a reminder.
        return milestoneCount >= 0 && milestoneCount < MIN_SAFE_MILESTONE;
    }

    private String formatReminderText(String milestoneDisplay) {
        String text = reminderText.getValue();
        if (text == null || text.isBlank()) {
            text = "&cMilestone low!";
        }

        // Every '&' becomes a section sign so the user can type colour codes, and then {milestone}
        // is filled in. For example, "&cMilestone {milestone}" with 2 gives "§cMilestone 2".
        return text.replace('&', '\u00A7').replace("{milestone}", milestoneDisplay);
    }

    private String getDisplayText() {
        String value = milestoneCount >= 0 ? Integer.toString(milestoneCount) : "?";
        return "\u00A7bMilestone\u00A7f: " + getMilestoneColor() + value;
    }

    private String getPreviewText() {
        return "\u00A7bMilestone\u00A7f: \u00A7c2";
    }

    /**
     * These thresholds must stay in step with getMilestoneColor. The inline colour code in the
     * text is what actually colours the value, while this value is the base colour passed to the
     * draw call.
     */
    private int getDisplayColor() {
        if (milestoneCount < 0) return 0xFFB0B0B0;
        if (milestoneCount < MIN_SAFE_MILESTONE) return 0xFFFF5555;
        return 0xFF55FF55;
    }

    private int getPreviewColor() {
        return 0xFFFF5555;
    }

    private String getMilestoneColor() {
        if (milestoneCount < 0) return "\u00A77";
        if (milestoneCount < MIN_SAFE_MILESTONE) return "\u00A7c";
        return "\u00A7a";
    }

    /**
     * Clamping is done in GUI-scaled screen coordinates, and the results are then divided by the
     * scale because the pose is scaled before drawing. Example: width 480, text width 60, scale 2
     * gives minCenterX = 62 and maxCenterX = 418. A centre of 240 stays at 240, so x = 240/2 - 30
     * = 90 in scaled space, which is 180 to 300 on screen.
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
        float inv = 1.0f / scale;

        int centerXRaw = (width / 2) + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();
        int minCenterX = (int) Math.ceil(textWidth * scale / 2.0f) + 2;
        int maxCenterX = width - minCenterX;
        // When the scaled text is wider than the screen, maxCenterX falls below minCenterX. The
        // range then collapses to minCenterX, which pins the text against the left edge.
        int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        // Keeps the top of the text at least 2 pixels from either edge, using the same collapse
        // rule when the text is taller than the screen.
        int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));

        // Pushing and popping the matrix keeps the scale from affecting HUD elements drawn
        // afterwards.
        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);

        int x = (int) ((centerX * inv) - (textWidth / 2.0f));
        int drawY = (int) (y * inv);

        drawContext.text(mc.font, line, x, drawY, color);
        drawContext.pose().popMatrix();
    }

    /**
     * Mirrors renderLine but uses the alert position and scale settings, so layout changes should
     * be made in both.
     */
    private void renderAlertLine(GuiGraphicsExtractor drawContext, String line, int color) {
        if (line == null || line.isBlank()) {
            return;
        }

        int width = mc.getWindow().getGuiScaledWidth();
        int textWidth = mc.font.width(line);
        int textHeight = mc.font.lineHeight;

        float scale = (float) alertHudScale.getValue().doubleValue();
        float inv = 1.0f / scale;

        int centerXRaw = (width / 2) + alertHudOffsetX.getValue().intValue();
        int yRaw = alertHudY.getValue().intValue();
        int minCenterX = (int) Math.ceil(textWidth * scale / 2.0f) + 2;
        int maxCenterX = width - minCenterX;
        int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        int maxY = mc.getWindow().getGuiScaledHeight() - (int) Math.ceil(textHeight * scale) - 2;
        int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));

        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);

        int x = (int) ((centerX * inv) - (textWidth / 2.0f));
        int drawY = (int) (y * inv);

        drawContext.text(mc.font, line, x, drawY, color);
        drawContext.pose().popMatrix();
    }

    /**
     * This resets the milestone, timer and normal alert, but leaves the debug alert running.
     */
    private void resetRuntime() {
        milestoneCount = -1;
        runTicks = 0;
        nextReminderAtSeconds = REMINDER_INTERVAL_SECONDS;
        timerArmed = false;
        alertTicks = 0;
        alertText = null;
    }

    private void resetAllRuntime() {
        resetRuntime();
        debugAlertTicks = 0;
        debugAlertText = null;
    }

    private void playSelectedSoundPreview() {
        playReminderSound();
    }

    private void playReminderSound() {
        if (mc.player == null) {
            return;
        }

        SoundEvent event = resolveReminderSound();
        if (event == null) {
            return;
        }

        // Played at the player with volume 8 and pitch 1.
        mc.player.playSound(event, 8.0f, 1.0f);
    }

    private SoundEvent resolveReminderSound() {
        if (!enableCustomSound.getValue()) {
            return XP_PICKUP_SOUND;
        }

        // A null mode is mapped to "" first, because switching on a null String throws
        // NullPointerException.
        Identifier id = switch (sound.getValue() == null ? "" : sound.getValue()) {
            case "Random" -> RANDOM_SOUND_POOL[ThreadLocalRandom.current().nextInt(RANDOM_SOUND_POOL.length)];
            case "Nuke Bomb" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.nuke_bomb");
            case "Android Meme" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.android_meme");
            case "Pump Shotgun" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.pump_shotgun");
            case "Knocked" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.knocked");
            case "Hog Rider" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.hog_rider");
            case "Airhorn" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.airhorn");
            case "FAHHHHHHHHHHHHHH" ->
                    Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah");
            default -> {
                // Any other mode value is treated as a sound identifier, and one that cannot be
                // parsed falls back to the default custom sound.
                Identifier parsed = Identifier.tryParse(sound.getValue());
                yield parsed != null ? parsed :
                        Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah");
            }
        };

        return SoundEvent.createVariableRangeEvent(id);
    }

    @Override
    public void onDisable() {
        // Disabling clears every runtime field, including the debug alert.
        resetAllRuntime();
    }

    public int getHudOffsetX() {
        return hudOffsetX.getValue().intValue();
    }

    public int getHudY() {
        return hudY.getValue().intValue();
    }

    public double getHudScale() {
        return hudScale.getValue();
    }

    public int getAlertHudOffsetX() {
        return alertHudOffsetX.getValue().intValue();
    }

    public int getAlertHudY() {
        return alertHudY.getValue().intValue();
    }

    public double getAlertHudScale() {
        return alertHudScale.getValue();
    }

    public boolean isShowNotification() {
        return showNotification.getValue();
    }

    public boolean isShowHud() {
        return showHud.getValue();
    }

    public String getReminderText() {
        return reminderText.getValue();
    }

    public boolean isEnableCustomSound() {
        return enableCustomSound.getValue();
    }

    /**
     * Whole-number values are stored as doubles in the number settings and truncated with intValue
     * when read.
     */
    public void setHudOffsetX(int value) {
        hudOffsetX.setValue(Double.valueOf(value));
    }

    public void setHudY(int value) {
        hudY.setValue(Double.valueOf(value));
    }

    public void setHudScale(double value) {
        hudScale.setValue(value);
    }

    public void setAlertHudOffsetX(int value) {
        alertHudOffsetX.setValue(Double.valueOf(value));
    }

    public void setAlertHudY(int value) {
        alertHudY.setValue(Double.valueOf(value));
    }

    public void setAlertHudScale(double value) {
        alertHudScale.setValue(value);
    }

    public void setShowNotification(boolean value) {
        showNotification.setValue(value);
    }

    public void setShowHud(boolean value) {
        showHud.setValue(value);
    }

    public void setReminderText(String value) {
        reminderText.setValue(value);
    }

    public void setEnableCustomSound(boolean value) {
        enableCustomSound.setValue(value);
    }
}
