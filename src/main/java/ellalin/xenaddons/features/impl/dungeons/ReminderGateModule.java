/*
 * Shows a timed on-screen text reminder, with an optional sound, when lever messages in a dungeon
 * mark a new lever phase and the gate has not yet been destroyed. Chat text from three receive
 * events goes through handleChat, which updates the phase and gate flags. The end-of-tick handler
 * counts down the reminder and tracks which hard-coded box the player stands in. It also wipes all
 * run state when the player is not in a dungeon or the dungeon timer goes backwards. The HUD
 * callback draws the text while a reminder or debug trigger is active, and these callbacks share
 * the instance fields, which are reset on disable.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;

import ellalin.xenaddons.compat.XenChatHudCompat;
import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.ActionSetting;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ModeSetting;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.settings.StringSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class ReminderGateModule extends Module {
   /**
    * Group 1 is the denominator of a "(n/m)" counter such as "(3/7)".
    */
   private static final Pattern LEVER_FRACTION_PATTERN = Pattern.compile("\\(\\s*\\d+\\s*/\\s*(\\d+)\\s*\\)", Pattern.CASE_INSENSITIVE);
   /**
    * Strips § formatting codes: a colour digit 0-9 or a-f, k-o for styles, or r for reset, matched
    * in either case.
    */
   private static final Pattern COLOR_PATTERN = Pattern.compile("§[0-9a-fk-or]", Pattern.CASE_INSENSITIVE);
   /**
    * Compared against lowercased text, so it must stay lowercase.
    */
   private static final String GATE_DESTROYED = "the gate has been destroyed!";
   /**
    * Chat lines older than this many GUI ticks are ignored when catching up on a destroy message
    * from history.
    */
   private static final int CHAT_HISTORY_SYNC_TICKS = 300;
   private static final int CHAT_HISTORY_SYNC_MESSAGES = 10;
   /**
    * How long a reminder stays on screen; at the standard 20 client ticks per second this is 5
    * seconds.
    */
   private static final int NOTIFICATION_DURATION_TICKS = 100;
   /**
    * Boxes in world coordinates; lever messages only count, and the reminder only stays visible,
    * while the player is inside one. Several boxes overlap, for example the last two, and the
    * first match in this order gives the index.
    */
   private static final AABB[] REGIONS = new AABB[]{
      new AABB(90.0, 106.0, 50.0, 111.0, 145.0, 123.0),
      new AABB(17.0, 106.0, 121.0, 108.0, 145.0, 143.0),
      new AABB(-2.0, 106.0, 51.0, 20.0, 145.0, 142.0),
      new AABB(-1.0, 26.0, 29.0, 191.0, 145.0, 58.0),
      new AABB(3.0, 5.0, 0.0, 128.0, 48.0, 140.0)
   };
   /**
    * Candidates for the Random choice; each entry matches one named sound in resolveSoundId.
    */
   private static final Identifier[] RANDOM_SOUND_POOL = new Identifier[]{
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.nuke_bomb"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.android_meme"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.pump_shotgun"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.knocked"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.hog_rider"),
      Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.airhorn")
   };
   private final StringSetting displayText = new StringSetting("Display Text", "GATEEEEEE !!!!!!!", 64);
   private final BooleanSetting enableSound = new BooleanSetting("Enable Sound", true);
   /**
    * The option strings must match the cases in resolveSoundId exactly, or the choice falls
    * through to the identifier-parsing default.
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
   private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
   private final NumberSetting hudY = new NumberSetting("HUD Y", 84.0, -1000.0, 1000.0, 1.0);
   private final NumberSetting hudScale = new NumberSetting("HUD Scale", 5.0, 0.5, 6.0, 0.05);
   /**
    * 0 until the first qualifying lever message of the run, then 1, 2 or 3 as chosen by
    * resolvePhase.
    */
   private int phaseIndex = 0;
   /**
    * Denominator of the last accepted lever counter, 7 or 8, or 0 before any.
    */
   private int lastDenominator = 0;
   private boolean notificationActive = false;
   private boolean soundPlayedForCurrentGate = false;
   /**
    * Blocks further reminders until the next phase change; set by a destroy message, by the chat
    * history catch-up, or when a reminder runs out.
    */
   private boolean gateBrokenThisPhase = false;
   /**
    * Index into REGIONS, or -1 when outside every box; previousRegion holds the value from the
    * tick before, so a change from -1 marks entering.
    */
   private int currentRegion = -1;
   private int previousRegion = -1;
   /**
    * -1 means no reading yet; a later reading below the previous one is treated as a new run.
    */
   private int lastDungeonSeconds = -1;
   private int debugDisplayTicks = 0;
   private int notificationTicks = 0;
   /**
    * Last accepted cleaned message and its wall-clock time, used to drop duplicates delivered by
    * several events.
    */
   private String lastMessage = "";
   private long lastMessageAtMs = 0L;

   public ReminderGateModule() {
      super("Reminder Gate", "Shows a gate reminder when lever phases start", Category.DUNGEON);
      this.registerSetting(this.displayText);
      this.registerSetting(this.enableSound);
      this.registerSetting(this.sound);
      this.registerSetting(this.playSound);
      // These three are kept out of view in the settings list but still registered; the public HUD
      // getters and setters read and write them.
      this.hudOffsetX.setVisibility(() -> false);
      this.hudY.setVisibility(() -> false);
      this.hudScale.setVisibility(() -> false);
      this.registerSetting(this.hudOffsetX);
      this.registerSetting(this.hudY);
      this.registerSetting(this.hudScale);
      // All three chat hooks feed the same handler; the two ALLOW hooks always return true, so no
      // message is blocked.
      ClientReceiveMessageEvents.GAME
         .register((message, overlay) -> {
            if (this.isEnabled()) {
               this.handleChat(message.getString());
            }
         });
      ClientReceiveMessageEvents.ALLOW_CHAT
         .register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (this.isEnabled()) {
               this.handleChat(message.getString());
            }

            return true;
         });
      ClientReceiveMessageEvents.ALLOW_GAME
         .register((message, overlay) -> {
            if (this.isEnabled()) {
               this.handleChat(message.getString());
            }

            return true;
         });
      ClientTickEvents.END_CLIENT_TICK
         .register(client -> {
            if (this.isEnabled()) {
               // The debug countdown runs whenever the module is enabled, even outside a dungeon,
               // where updateRuntimeState resets only the run state.
               if (this.debugDisplayTicks > 0) {
                  this.debugDisplayTicks--;
               }

               this.updateRuntimeState();
            }
         });
      HudElementRegistry.addLast(
         Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate_hud"),
         (drawContext, tickDelta) -> {
            if (this.isEnabled()) {
               if (this.debugDisplayTicks > 0 || this.notificationActive) {
                  this.renderHud(drawContext, this.getDisplayText());
               }
            }
         }
      );
   }

   /**
    * Accepts a message only if it is non-blank after stripping colour codes and is not a repeat of
    * the last accepted text within 80 ms. A destroy message cancels the reminder and marks the
    * gate broken anywhere; a lever message counts only inside a box and only with "lever",
    * "activated" or "completed", and a counter over 7 or 8.
    */
   private void handleChat(String rawMessage) {
      if (rawMessage != null && !rawMessage.isBlank()) {
         String clean = COLOR_PATTERN.matcher(rawMessage).replaceAll("").trim();
         if (!clean.isEmpty()) {
            long now = System.currentTimeMillis();
            // The same message can arrive through several of the registered chat events
            if (!clean.equals(this.lastMessage) || now - this.lastMessageAtMs >= 80L) {
               // The timestamp moves only on accepted messages: accepted at 0 ms, a repeat at 50
               // ms is dropped and one at 90 ms is handled again.
               this.lastMessage = clean;
               this.lastMessageAtMs = now;
               String lower = clean.toLowerCase();
               if (lower.contains(GATE_DESTROYED)) {
                  this.notificationActive = false;
                  this.notificationTicks = 0;
                  this.soundPlayedForCurrentGate = false;
                  this.gateBrokenThisPhase = true;
               } else {
                  if (this.currentRegion >= 0) {
                     if (lower.contains("lever") && (lower.contains("activated") || lower.contains("completed"))) {
                        Matcher matcher = LEVER_FRACTION_PATTERN.matcher(clean);
                        if (matcher.find()) {
                           int denominator;
                           try {
                              // The digits can still overflow an int, for example ten nines, in
                              // which case the message is ignored.
                              denominator = Integer.parseInt(matcher.group(1));
                           } catch (Exception ignored) {
                              return;
                           }

                           if (denominator != 7 && denominator != 8) {
                              return;
                           }

                           int previousPhase = this.phaseIndex;
                           int resolvedPhase = this.resolvePhase(denominator);
                           // Example: the gate is destroyed, then "(1/7)" arrives; the phase goes
                           // from 0 to 1 and the broken flag carries over, so no reminder shows.
                           // On any later phase change the flag resets to false.
                           boolean destroyedBeforeFirstLeverOfPhase = this.gateBrokenThisPhase && previousPhase == 0;
                           if (resolvedPhase != this.phaseIndex) {
                              this.phaseIndex = resolvedPhase;
                              this.notificationActive = false;
                              this.notificationTicks = 0;
                              this.soundPlayedForCurrentGate = false;
                              this.gateBrokenThisPhase = destroyedBeforeFirstLeverOfPhase;
                           }

                           // Updated even when the phase does not change, since resolvePhase
                           // compares the next counter with it.
                           this.lastDenominator = denominator;
                           // Every lever message in an unbroken phase calls this, but it does
                           // nothing while a reminder is already showing.
                           if (!this.gateBrokenThisPhase) {
                              this.activateNotification();
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Starts a 100-tick reminder if none is showing and plays the sound at most once per gate; the
    * sound flag resets only on a phase change, a destroy message or a run reset.
    */
   private void activateNotification() {
      if (!this.notificationActive) {
         this.notificationActive = true;
         this.notificationTicks = NOTIFICATION_DURATION_TICKS;
         if (!this.soundPlayedForCurrentGate) {
            this.playSelectedSound();
            this.soundPlayedForCurrentGate = true;
         }
      }
   }

   /**
    * Maps a 7 or 8 counter to a phase from the current phase and the previous denominator. Traced
    * from a fresh run: /7 gives 1, another /7 stays at 1, then /8 gives 2, then /7 gives 3.
    * Starting with /8 jumps straight to 2.
    */
   private int resolvePhase(int denominator) {
      if (this.phaseIndex == 0) {
         return denominator == 8 ? 2 : 1;
      } else if (this.lastDenominator == 7 && denominator == 8) {
         return 2;
      } else if (this.lastDenominator == 8 && denominator == 7) {
         return 3;
      } else if (this.phaseIndex < 2 && denominator == 8) {
         return 2;
      } else {
         return this.phaseIndex == 2 && denominator == 7 ? 3 : this.phaseIndex;
      }
   }

   /**
    * Runs every tick while enabled; without a dungeon or a player it wipes all run state each
    * tick.
    */
   private void updateRuntimeState() {
      if (DungeonUtils.inDungeon() && mc.player != null) {
         if (this.notificationActive && this.notificationTicks > 0) {
            this.notificationTicks--;
            // Running out marks the gate as broken, so later lever messages in the same phase do
            // not show the reminder again.
            if (this.notificationTicks <= 0) {
               this.notificationActive = false;
               this.gateBrokenThisPhase = true;
            }
         }

         this.previousRegion = this.currentRegion;
         this.currentRegion = this.getRegionIndex(mc.player);
         // Leaving every box hides the reminder at once but keeps the phase and gate flags.
         if (this.currentRegion < 0) {
            this.notificationActive = false;
            this.notificationTicks = 0;
         } else if (this.previousRegion < 0) {
            this.syncGateStateFromChat();
         }

         int currentSeconds = DungeonUtils.dungeonSeconds;
         // A timer that drops, for example from 300 to 5, starts a new run; the region is
         // recomputed so the next tick does not see an entry from -1 and rescan chat.
         if (this.lastDungeonSeconds >= 0 && currentSeconds >= 0 && currentSeconds < this.lastDungeonSeconds) {
            this.clearDungeonRuntime();
            this.currentRegion = this.getRegionIndex(mc.player);
         }

         this.lastDungeonSeconds = currentSeconds;
      } else {
         this.clearDungeonRuntime();
      }
   }

   /**
    * Returns the index of the first box containing the player, bounds inclusive; min and max allow
    * a box's corners in either order.
    */
   private int getRegionIndex(LocalPlayer player) {
      double x = player.getX();
      double y = player.getY();
      double z = player.getZ();

      for (int i = 0; i < REGIONS.length; i++) {
         AABB box = REGIONS[i];
         if (x >= Math.min(box.minX, box.maxX)
            && x <= Math.max(box.minX, box.maxX)
            && y >= Math.min(box.minY, box.maxY)
            && y <= Math.max(box.minY, box.maxY)
            && z >= Math.min(box.minZ, box.maxZ)
            && z <= Math.max(box.minZ, box.maxZ)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Sets the same flags as a destroy message in handleChat when a recent one is found; does
    * nothing if the chat list is unavailable or empty.
    */
   private void syncGateStateFromChat() {
      if (mc.gui != null && mc.player != null) {
         List<GuiMessage> messages = XenChatHudCompat.getMessages(mc.gui.getChat());
         if (messages != null && !messages.isEmpty()) {
            // Scans newest first (the chat keeps them at the front) over at most the last 10
            // lines. It stops at the first destroy message no older than 300 ticks, measured on
            // the GUI's tick count that stamps the lines.
            int end = Math.min(messages.size(), CHAT_HISTORY_SYNC_MESSAGES);
            int currentTick = mc.gui.getGuiTicks();

            for (int i = 0; i < end; i++) {
               GuiMessage line = messages.get(i);
               if (line != null && line.content() != null && currentTick - line.addedTime() <= CHAT_HISTORY_SYNC_TICKS) {
                  String clean = COLOR_PATTERN.matcher(line.content().getString()).replaceAll("").trim().toLowerCase();
                  if (!clean.isEmpty() && clean.contains(GATE_DESTROYED)) {
                     this.notificationActive = false;
                     this.notificationTicks = 0;
                     this.soundPlayedForCurrentGate = false;
                     this.gateBrokenThisPhase = true;
                     return;
                  }
               }
            }
         }
      }
   }

   /**
    * Falls back to the default text when the setting is null or blank.
    */
   private String getDisplayText() {
      String text = this.displayText.getValue();
      return text != null && !text.isBlank() ? text : "GATEEEEEE !!!!!!!";
   }

   /**
    * Positions are worked out in screen pixels, then divided by the scale inside the scaled pose.
    * The centre is clamped so half the scaled text plus 2 pixels fits each side, and the left
    * bound wins when the text is wider than the screen. Example: width 480, text 100 wide, scale 5
    * gives bounds 252 and 228, so the centre is 252 and x = (int)(252 / 5 - 50) = 0.
    */
   private void renderHud(GuiGraphicsExtractor drawContext, String text) {
      int width = mc.getWindow().getGuiScaledWidth();
      int height = mc.getWindow().getGuiScaledHeight();
      int textWidth = mc.font.width(text);
      int textHeight = Objects.requireNonNull(mc.font).lineHeight;
      float scale = (float)this.hudScale.getValue().doubleValue();
      float inv = 1.0F / scale;
      int centerXRaw = width / 2 + this.hudOffsetX.getValue().intValue();
      int yRaw = this.hudY.getValue().intValue();
      int minCenterX = (int)Math.ceil(textWidth * scale / 2.0F) + 2;
      int maxCenterX = width - minCenterX;
      int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));
      int maxY = height - (int)Math.ceil(textHeight * scale) - 2;
      // Y stays at least 2 pixels from the top and from the bottom, the bottom allowing for the
      // scaled line height; the default 84 at scale 5 draws at 16 in scaled units.
      int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));
      // The push and pop keep the scale from applying to later HUD drawing.
      drawContext.pose().pushMatrix();
      drawContext.pose().scale(scale, scale);
      int x = (int)(centerX * inv - textWidth / 2.0F);
      int drawY = (int)(y * inv);
      drawContext.text(mc.font, text, x, drawY, 0xFFFF5555);
      drawContext.pose().popMatrix();
   }

   /**
    * Draws whether or not a reminder is active.
    */
   public void renderPreview(GuiGraphicsExtractor drawContext) {
      this.renderHud(drawContext, this.getDisplayText());
   }

   private void playSelectedSoundPreview() {
      this.playSelectedSound();
   }

   /**
    * Shows the text for 80 ticks and plays the sound without touching the phase or gate state.
    */
   public void debugTrigger() {
      this.debugDisplayTicks = 80;
      this.playSelectedSound();
   }

   /**
    * Plays only when sound is enabled and both a player and a level exist, at the player with
    * volume 8 and pitch 1.
    */
   private void playSelectedSound() {
      if (this.enableSound.getValue()) {
         if (mc.player != null) {
            if (mc.level != null) {
               Identifier id = this.resolveSoundId(this.sound.getValue());
               SoundEvent event = SoundEvent.createVariableRangeEvent(id);
               mc.player.playSound(event, 8.0F, 1.0F);
            }
         }
      }
   }

   /**
    * Named options map to fixed identifiers, Random picks uniformly from the seven in the pool,
    * and any other string is tried as an identifier, falling back to the default sound if it does
    * not parse.
    */
   private Identifier resolveSoundId(String selected) {
      switch (selected) {
         case "Nuke Bomb":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.nuke_bomb");
         case "Android Meme":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.android_meme");
         case "Pump Shotgun":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.pump_shotgun");
         case "Knocked":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.knocked");
         case "Hog Rider":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.hog_rider");
         case "Airhorn":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.airhorn");
         case "FAHHHHHHHHHHHHHH":
            return Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah");
         case "Random":
            return RANDOM_SOUND_POOL[ThreadLocalRandom.current().nextInt(RANDOM_SOUND_POOL.length)];
         default:
            Identifier parsed = Identifier.tryParse(selected);
            return parsed != null ? parsed : Identifier.fromNamespaceAndPath("xenaddons", "reminder_gate.fah");
      }
   }

   /**
    * Returns everything tied to a dungeon run to its start values; the debug timer is left alone,
    * so a test display keeps counting down.
    */
   private void clearDungeonRuntime() {
      this.phaseIndex = 0;
      this.lastDenominator = 0;
      this.notificationActive = false;
      this.notificationTicks = 0;
      this.soundPlayedForCurrentGate = false;
      this.gateBrokenThisPhase = false;
      this.currentRegion = -1;
      this.previousRegion = -1;
      this.lastDungeonSeconds = -1;
      this.lastMessage = "";
      this.lastMessageAtMs = 0L;
   }

   /**
    * Also stops any debug display; called when the module is disabled.
    */
   private void resetRuntime() {
      this.clearDungeonRuntime();
      this.debugDisplayTicks = 0;
   }

   @Override
   public void onDisable() {
      this.resetRuntime();
   }

   /**
    * Settings hold doubles and intValue truncates, so 12.7 is read as 12.
    */
   public int getHudOffsetX() {
      return this.hudOffsetX.getValue().intValue();
   }

   public int getHudY() {
      return this.hudY.getValue().intValue();
   }

   public double getHudScale() {
      return this.hudScale.getValue().doubleValue();
   }

   public void setHudOffsetX(int value) {
      this.hudOffsetX.setValue(Double.valueOf(value));
   }

   public void setHudY(int value) {
      this.hudY.setValue(Double.valueOf(value));
   }

   public void setHudScale(double value) {
      this.hudScale.setValue(value);
   }
}
