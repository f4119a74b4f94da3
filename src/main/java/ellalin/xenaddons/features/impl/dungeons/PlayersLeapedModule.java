/*
 * Counts, on each client tick inside a dungeon, how many other non-spectator players overlap a
 * fixed world region, and draws that count as a centred HUD line. The region depends on where the
 * local player stands and which class they play. tick() asks getSpot() for a spot number, asks
 * getCountRegion() for that spot's region, and uses isInBox() for every overlap test. The HUD
 * callback only reads the leapedCount, currentSpot and inBounds fields that tick() leaves behind.
 * Spot 5 can only be reached after an earlier tick has produced spot 4, and p5HiddenAfterFullCount
 * keeps the HUD hidden at spot 6 once four players have been counted there.
 */
package ellalin.xenaddons.features.impl.dungeons;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.settings.NumberSetting;
import ellalin.xenaddons.utils.DungeonUtils;

public class PlayersLeapedModule extends Module {
    /**
     * Only indices 1 to 4 are ever chosen, by getCountRegion; index 4 has the same bounds as
     * P5_BOX.
     */
    private static final AABB[] REGIONS = {
        new AABB(90, 106, 50, 111, 145, 123),
        new AABB(17, 106, 121, 108, 145, 143),
        new AABB(-2, 106, 51, 20, 145, 142),
        new AABB(-1, 26, 29, 191, 145, 58),
        new AABB(3, 5, 0, 128, 48, 140),
    };
    private static final AABB EE2_BOX = new AABB(49, 108, 129, 58, 115, 133);
    private static final AABB HEE2_BOX = new AABB(59, 132, 138, 62, 135, 143);
    private static final AABB EE3_BOX = new AABB(0, 108, 98, 4, 115, 107);
    private static final AABB CORE_BOX = new AABB(52, 113, 49, 57, 117, 53);
    private static final AABB GOLDOR_TUNNEL_BOX = new AABB(41, 110, 59, 68, 150, 117);
    private static final AABB P5_BOX = new AABB(3, 5, 0, 128, 48, 140);

    private final NumberSetting hudOffsetX = new NumberSetting("HUD Offset X", 0, -1000, 1000, 1);
    private final NumberSetting hudY = new NumberSetting("HUD Y", 68, -1000, 1000, 1);
    private final NumberSetting hudScale = new NumberSetting("HUD Scale", 1.0, 0.5, 6.0, 0.05);

    private int leapedCount = 0;
    private int currentSpot = 0;
    private boolean inBounds = false;
    /**
     * Set when the Mage is found in CORE_BOX and required for spot 5; cleared only on leaving the
     * dungeon or in onDisable.
     */
    private boolean mageSeenAtCoreThisRun = false;
    /**
     * Latches once spot 6 counts four or more, so the HUD stays hidden at spot 6 even if the count
     * later drops.
     */
    private boolean p5HiddenAfterFullCount = false;

    public PlayersLeapedModule() {
        super("Players Leaped", "Shows how many players leaped in F7/M7 terms", Category.DUNGEON);

        // Their visibility suppliers return false; the values are read and changed through the
        // accessors at the end of the class.
        hudOffsetX.setVisibility(() -> false);
        hudY.setVisibility(() -> false);
        hudScale.setVisibility(() -> false);

        registerSetting(hudOffsetX);
        registerSetting(hudY);
        registerSetting(hudScale);

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!isEnabled()) {
                // Clearing inBounds keeps shouldDisplay false while disabled; the other fields are
                // reset by onDisable.
                inBounds = false;
                return;
            }
            tick();
        });

        HudElementRegistry.addLast(
            Identifier.fromNamespaceAndPath("xenaddons", "players_leaped_hud"),
            (drawContext, tickDelta) -> {
                if (!isEnabled() || !shouldDisplay()) return;
                renderHud(drawContext);
            }
        );
    }

    private void tick() {
        // Outside a dungeon only the per-run flags and inBounds are reset; leapedCount and
        // currentSpot keep their last values, and inBounds being false is what hides the HUD.
        if (!DungeonUtils.inDungeon()) {
            inBounds = false;
            mageSeenAtCoreThisRun = false;
            p5HiddenAfterFullCount = false;
            return;
        }

        LocalPlayer player = mc.player;
        ClientLevel world = mc.level;
        if (player == null || world == null) return;

        currentSpot = getSpot(player);
        // getSpot returns 0 or 2 to 6, so this catches the no-match case, including an unknown
        // class.
        if (currentSpot < 2) {
            leapedCount = 0;
            inBounds = false;
            return;
        }

        inBounds = true;
        AABB box = getCountRegion(currentSpot);
        if (box == null) {
            leapedCount = 0;
            inBounds = false;
            return;
        }

        int currentCount = 0;

        // The local player is skipped by reference, so only the other players are counted.
        for (Player other : world.players()) {
            if (other == null) continue;
            if (other == player) continue;
            if (other.isSpectator()) continue;

            if (isInBox(box, other.getBoundingBox())) {
                currentCount++;
            }
        }

        leapedCount = currentCount;

        // Uses >= so any count of four or more at spot 6 sets the latch.
        if (currentSpot == 6 && leapedCount >= 4) {
            p5HiddenAfterFullCount = true;
        }
    }

    /**
     * Checks run in a fixed order and the first match wins, so a position covered by more than one
     * box gets the earlier spot. Returns 0 when no class can be found for the player.
     */
    private int getSpot(LocalPlayer player) {
        AABB playerBox = player.getBoundingBox();
        String playerClass = DungeonUtils.getPlayerClass(player);
        // Falls back to a lookup by profile name when the lookup on the player object gives null.
        if (playerClass == null && player.getGameProfile() != null) {
            playerClass = DungeonUtils.getPlayerClass(player.getGameProfile().name());
        }
        if (playerClass == null) return 0;

        if ((isInBox(HEE2_BOX, playerBox) || isInBox(EE2_BOX, playerBox))
                && ("Archer".equals(playerClass) || "Mage".equals(playerClass))) {
            return 2;
        }

        if (isInBox(EE3_BOX, playerBox)
                && "Healer".equals(playerClass)) {
            return 3;
        }

        if (isInBox(CORE_BOX, playerBox)
                && "Mage".equals(playerClass)) {
            mageSeenAtCoreThisRun = true;
            return 4;
        }

        // Spot 5 also needs the dungeon not to be in phase 5 and the Mage to have been seen at
        // CORE_BOX earlier this run.
        if (isInBox(GOLDOR_TUNNEL_BOX, playerBox)
                && !DungeonUtils.inPhase(5)
                && "Mage".equals(playerClass)
                && mageSeenAtCoreThisRun) {
            return 5;
        }

        if (isInBox(P5_BOX, playerBox)
                && "Healer".equals(playerClass)) {
            return 6;
        }

        return 0;
    }

    /**
     * Spots 5 and 6 share a region; any other value gives null.
     */
    private AABB getCountRegion(int spot) {
        return switch (spot) {
            case 2 -> REGIONS[1];
            case 3 -> REGIONS[2];
            case 4 -> REGIONS[3];
            case 5, 6 -> REGIONS[4];
            default -> null;
        };
    }

    /**
     * Bounds are compared inclusively, so a box that only touches a face counts as inside; e.g. a
     * target with maxX 90 overlaps a region with minX 90.
     */
    private static boolean isInBox(AABB box, AABB target) {
        return target.maxX >= Math.min(box.minX, box.maxX)
                && target.minX <= Math.max(box.minX, box.maxX)
                && target.maxY >= Math.min(box.minY, box.maxY)
                && target.minY <= Math.max(box.minY, box.maxY)
                && target.maxZ >= Math.min(box.minZ, box.maxZ)
                && target.minZ <= Math.max(box.minZ, box.maxZ);
    }

    private boolean shouldDisplay() {
        if (currentSpot == 6 && p5HiddenAfterFullCount) return false;
        return inBounds && DungeonUtils.inDungeon();
    }

    private void renderHud(GuiGraphicsExtractor drawContext) {
        String startColor;
        // At spot 3 the count turns blue once it is above 2, at other spots only above 3;
        // otherwise it is dark red.
        if (currentSpot == 3) {
            startColor = leapedCount > 2 ? "§9" : "§4";
        } else {
            startColor = leapedCount > 3 ? "§9" : "§4";
        }

        String text = startColor + leapedCount + "§9/4 Players Leaped";

        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();

        int textWidth = mc.font.width(text);
        int textHeight = mc.font.lineHeight;

        float scale = hudScale.getValue().floatValue();
        float inv = 1f / scale;

        // The centre starts at mid-screen shifted by the offset and is clamped to keep the scaled
        // text 2 pixels from each edge: with textWidth 100 and scale 2, minCenterX is 102, and on
        // a 480-wide screen maxCenterX is 378.
        int centerXRaw = (width / 2) + hudOffsetX.getValue().intValue();
        int yRaw = hudY.getValue().intValue();

        int minCenterX = (int) Math.ceil(textWidth * scale / 2f) + 2;
        int maxCenterX = width - minCenterX;
        // Math.max keeps the upper bound from falling below the lower one when the text is wider
        // than the screen; the centre then pins to minCenterX.
        int centerX = Mth.clamp(centerXRaw, minCenterX, Math.max(minCenterX, maxCenterX));

        int maxY = height - (int) Math.ceil(textHeight * scale) - 2;
        // y is the top edge, clamped to at least 2 and to leave room for the scaled line height
        // plus 2 at the bottom.
        int y = Mth.clamp(yRaw, 2, Math.max(2, maxY));

        drawContext.pose().pushMatrix();
        drawContext.pose().scale(scale, scale);
        // Screen positions are divided by the scale because drawing happens inside the scaled
        // pose; e.g. centerX 240, scale 2 and textWidth 100 give x = 120 - 50 = 70, which covers
        // screen pixels 140 to 340.
        int x = (int) ((centerX * inv) - (textWidth / 2f));
        int drawY = (int) (y * inv);
        drawContext.text(mc.font, text, x, drawY, 0xFFFFFFFF);
        drawContext.pose().popMatrix();
    }

    @Override
    public void onDisable() {
        // Resets every state field so a re-enabled module starts without a spot or a latch.
        leapedCount = 0;
        currentSpot = 0;
        inBounds = false;
        mageSeenAtCoreThisRun = false;
        p5HiddenAfterFullCount = false;
    }

    public int getHudOffsetX() { return hudOffsetX.getValue().intValue(); }
    public int getHudY() { return hudY.getValue().intValue(); }
    public double getHudScale() { return hudScale.getValue().doubleValue(); }

    /**
     * The setters widen the values to double for NumberSetting.
     */
    public void setHudOffsetX(int value) { hudOffsetX.setValue((double) value); }
    public void setHudY(int value) { hudY.setValue((double) value); }
    public void setHudScale(double value) { hudScale.setValue(value); }
}
