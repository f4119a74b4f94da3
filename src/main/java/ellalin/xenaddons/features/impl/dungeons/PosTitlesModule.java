/*
 * Watches teammates during a dungeon and, the first time each one is seen at a defined position,
 * shows a short centered title, posts a chat line and plays a quick harp roll. Two sources feed
 * one per-player visit map: a per-tick scan of other players' positions, and party chat messages
 * parsed for position keywords. Whichever source marks a position first keeps the other from
 * alerting again for it. A tick handler counts the title timer down and clears the title, and a
 * HUD element draws the title while the timer is positive. Leaving the dungeon or disabling the
 * module clears the visit map.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;

public class PosTitlesModule extends ellalin.xenaddons.features.Module {
    /**
     * Keyed by player name, then by position id. A true entry means that position was already
     * handled for that player, so each position alerts at most once per player until the map is
     * cleared.
     */
    private final Map<String, Map<String, Boolean>> announcedPositions = new HashMap<>();
    /**
     * Group 1 is an optional bracketed rank, group 2 the sender name and group 3 the message text;
     * for example "Party > [MVP+] Foo: at core" gives group 2 "Foo" and group 3 "at core".
     */
    private final Pattern CHAT_PATTERN = Pattern.compile("Party > (\\[.+?\\] )?(.+?): (.+)");

    /**
     * One background thread only delays the harp notes; each delayed task posts the actual sound
     * back to the client thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private String currentTitle = null;
    /**
     * Counted in client ticks: the 60 set by showAlert lasts about three seconds at 20 ticks per
     * second.
     */
    private int titleTimer = 0;

    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 30.0, -1000.0, 1000.0, 1.0);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    public PosTitlesModule() {
        super("Pos Titles", "Shows titles when teammates reach specific points", Category.DUNGEON);
        // Hidden from the settings view; the values are read and written through the accessors at
        // the end of the class.
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);
        
        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        // The countdown runs whether or not the module is enabled, so an active title still
        // expires on schedule.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (isEnabled()) onTick();
            if (titleTimer > 0) titleTimer--;
            else currentTitle = null;
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (isEnabled()) handleChat(message.getString());
        });

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("xenaddons", "pos_titles_hud"), (drawContext, tickDelta) -> {
            if (currentTitle == null || titleTimer <= 0) return;
            renderTopTitle(drawContext);
        });
    }

    private void renderTopTitle(GuiGraphicsExtractor drawContext) {
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        int textWidth = mc.font.width(currentTitle);
        int textHeight = mc.font.lineHeight;

        float scale = (float) hudScale.getValue().doubleValue();
        float inv = 1f / scale;

        int centerXRaw = (width / 2) + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();

        // Keeps the scaled text plus a 2-pixel margin on screen. Example: text 100 wide at scale 2
        // gives minCenterX 102, so on a 400-wide screen the center is clamped to 102..298. When
        // the text is wider than the screen, the upper bound is raised to the lower one.
        int minCenterX = (int) Math.ceil((textWidth * scale) / 2f) + 2;
        int maxCenterX = width - minCenterX;
        int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        // Clamps the top edge to between 2 and the screen height minus the scaled line height
        // minus 2.
        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));

        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);
        // Positions are worked out in screen pixels and then divided by the scale because drawing
        // happens inside the scaled pose. Example: centerX 200, scale 2 and text width 100 give x
        // = 100 - 50 = 50, which is 100 screen pixels.
        int x = (int)(centerX * inv - (textWidth / 2f));
        int drawY = (int)(y * inv);
        drawContext.text(mc.font, currentTitle, x, drawY, 0xFFFFFFFF);
        drawContext.pose().popMatrix();
    }

    private void onTick() {
        if (!DungeonUtils.inDungeon()) {
            // Leaving the dungeon resets every visit, so the next run announces all positions
            // again.
            if (!announcedPositions.isEmpty()) announcedPositions.clear();
            return;
        }
        if (mc.level == null || mc.player == null) return;

        for (AbstractClientPlayer entity : mc.level.players()) {
            if (entity.getUUID().equals(mc.player.getUUID())) continue;
            if (entity.isInvisible()) continue;

            String playerName = entity.getName().getString();
            String playerClass = DungeonUtils.getPlayerClass(entity);
            if (playerClass == null) continue;

            Map<String, Boolean> playerVisits = announcedPositions.computeIfAbsent(playerName, k -> new HashMap<>());

            for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
                if (playerVisits.getOrDefault(pos.id, false)) continue;
                // The AtP5 position only counts once DungeonUtils reports that the healer has been
                // at mid this run.
                if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;

                if (pos.checkCondition.apply(playerClass) && pos.checkPosition.apply(entity)) {
                    // If the local player is at the same position, the visit is recorded without
                    // any alert.
                    if (pos.checkPosition.apply(mc.player)) {
                        playerVisits.put(pos.id, true); 
                    } else {
                        playerVisits.put(pos.id, true);
                        showAlert(playerName, playerClass, pos.messageText);
                    }
                }
            }
        }
    }

    private void handleChat(String msg) {
        if (!DungeonUtils.inDungeon()) return;
        if (mc == null || mc.player == null) return;

        // Strips § formatting codes so the pattern sees plain text.
        String clean = msg.replaceAll("§[0-9a-fk-or]", "");
        Matcher matcher = CHAT_PATTERN.matcher(clean);
        if (matcher.find()) {
            String playerName = matcher.group(2).trim();
            // If the captured name still contains spaces, only the last word is kept as the player
            // name.
            if (playerName.contains(" ")) playerName = playerName.substring(playerName.lastIndexOf(" ") + 1);
            if (playerName.equals(mc.player.getName().getString())) return;

            // The content is lowercased before being substring-checked against each position's
            // validMessages.
            String messageContent = matcher.group(3).toLowerCase();
            String playerClass = DungeonUtils.getPlayerClass(playerName);
            if (playerClass == null) return;

            Map<String, Boolean> playerVisits = announcedPositions.computeIfAbsent(playerName, k -> new HashMap<>());

            for (DungeonUtils.PositionDefinition pos : DungeonUtils.positionDefinitions) {
                if (playerVisits.getOrDefault(pos.id, false)) continue;
                if ("AtP5".equals(pos.id) && !DungeonUtils.hasHealerBeenAtMidThisRun()) continue;
                if (!pos.checkCondition.apply(playerClass)) continue;

                boolean match = false;
                for (String valid : pos.validMessages) {
                    if (messageContent.contains(valid)) { match = true; break; }
                }
                if (!match) continue;
                
                // Unlike the tick scan, this returns once the local player is found at the matched
                // position, so later positions are not checked for this message. Otherwise the
                // loop continues, and one message can trigger several positions.
                if (pos.checkPosition.apply(mc.player)) {
                    playerVisits.put(pos.id, true);
                    return;
                }

                playerVisits.put(pos.id, true);
                showAlert(playerName, playerClass, pos.messageText);
            }
        }
    }

    public void debugTrigger() {
        showAlert("DebugPlayer", "Mage", "Reached Test Point!"); 
    }

    public void showAlert(String playerName, String playerClass, String text) {
        if (mc == null || mc.player == null) return;

        String classColor = DungeonUtils.getClassColor(playerClass);
        // The first letter of the class is shown as a tag; an empty class string would throw here.
        String classLetter = playerClass.substring(0, 1);
        String formatted = String.format("%s%s (%s) §e%s", classColor, playerName, classLetter, text);

        // The title state and chat line are set on the client thread, the same thread that runs
        // the tick countdown and the HUD draw.
        mc.execute(() -> {
            currentTitle = formatted;
            titleTimer = 60;
            ChatUtils.info(String.format("%s (%s) %s", playerName, classLetter, text));
        });

        playHarpRoll();
    }

    private void playHarpRoll() {
        // Five identical notes (volume 0.7, pitch 1.6) at 0, 50, 100, 150 and 200 ms.
        for (int i = 0; i < 5; i++) {
            scheduler.schedule(() -> {
                if (mc.player != null) mc.execute(() -> 
                    mc.player.playSound(SoundEvents.NOTE_BLOCK_HARP.value(), 0.7f, 1.6f)
                );
            }, (i * 50), TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onDisable() {
        announcedPositions.clear();
        currentTitle = null;
        titleTimer = 0;
    }

    /**
     * These accessors truncate the stored doubles to int for the offset and Y values.
     */
    public int getHudOffsetX() { return hudOffsetX.getValue().intValue(); }
    public int getHudY() { return hudY.getValue().intValue(); }
    public void setHudOffsetX(int value) { hudOffsetX.setValue((double) value); }
    public void setHudY(int value) { hudY.setValue((double) value); }
    public double getHudScale() { return hudScale.getValue(); }
    public void setHudScale(double value) { hudScale.setValue(value); }
}
