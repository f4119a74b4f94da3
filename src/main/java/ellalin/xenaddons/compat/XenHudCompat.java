/*
 * Routes HUD hooks to feature modules and draws a scaled, screen-clamped title and subtitle
 * notification for pets. renderEarlyHudOverlays asks the module manager for two overlay modules
 * and renders whichever are registered. Pet notifications take offset and scale from the auto-pet
 * module when it is registered, else from the notification's own defaults. A push and pop helper
 * pair shrinks whatever is drawn between them to 0.4 when the subtitle mentions Autopet; both must
 * be called with the same subtitle so the matrix stack stays balanced.
 */
package ellalin.xenaddons.compat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule;
import ellalin.xenaddons.features.impl.dungeons.MilestoneDisplayModule;
import ellalin.xenaddons.features.impl.misc.CooldownItemsTracker;
import ellalin.xenaddons.features.impl.misc.SpotifyOverlayModule;
import ellalin.xenaddons.hud.HudState;
import ellalin.xenaddons.hud.PetNotification;

public final class XenHudCompat {
    private XenHudCompat() {
    }

    public static void renderEarlyHudOverlays(GuiGraphicsExtractor context) {
        SpotifyOverlayModule spotify = ModuleManager.getModule(SpotifyOverlayModule.class);
        // This overlay renders without an enabled check here; the milestone display below also
        // requires isEnabled.
        if (spotify != null) {
            spotify.renderInGameHud(context);
        }

        MilestoneDisplayModule milestoneDisplay = ModuleManager.getModule(MilestoneDisplayModule.class);
        if (milestoneDisplay != null && milestoneDisplay.isEnabled()) {
            milestoneDisplay.renderInGameHud(context);
        }
    }

    public static void renderPetNotification(GuiGraphicsExtractor context) {
        AutoPetRuleTitleModule autoPet = ModuleManager.getModule(AutoPetRuleTitleModule.class);
        // Without the auto-pet module, x offset is 0 and y offset and scale come from the
        // notification's fields.
        renderTitleNotification(context, HudState.PET_NOTIFICATION,
                autoPet == null ? 0 : autoPet.getHudOffsetX(),
                autoPet == null ? HudState.PET_NOTIFICATION.yOffset : autoPet.getHudOffsetY(),
                autoPet == null ? HudState.PET_NOTIFICATION.scale : (float) autoPet.getHudScale());
    }

    /**
     * Draws the title at titleScale and the subtitle at 0.6 times that, 25 screen pixels lower;
     * centres and positions are clamped in screen pixels, then divided by the scale to get draw
     * coordinates inside the scaled matrix.
     */
    private static void renderTitleNotification(
            GuiGraphicsExtractor context,
            PetNotification notif,
            int hudOffsetX,
            int hudOffsetY,
            float titleScale
    ) {
        if (!notif.isActive()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Honours the hide-GUI option.
        if (mc.options.hideGui) {
            return;
        }

        Font textRenderer = mc.font;
        Component title = notif.getTitle();
        Component subtitle = notif.getSubtitle();
        int screenWidth = XenDrawContextCompat.scaledWidth(context);
        int screenHeight = XenDrawContextCompat.scaledHeight(context);

        int titleWidth = textRenderer.width(title);
        int centerX = screenWidth / 2;

        context.pose().pushMatrix();
        context.pose().scale(titleScale, titleScale);
        int baseYRaw = screenHeight / 2 + hudOffsetY;
        // Keeps the scaled title at least 2 pixels from each side: a 100-wide title at scale 2
        // needs a centre from 102 to screen width minus 102; Math.max pins it to the left bound
        // when the screen is too narrow.
        int minCenterX = (int) Math.ceil((titleWidth * titleScale) / 2.0f) + 2;
        int maxCenterX = screenWidth - minCenterX;
        int clampedCenterX = Mth.clamp(centerX + hudOffsetX, minCenterX, Math.max(minCenterX, maxCenterX));
        int maxBaseY = screenHeight - (int) Math.ceil(textRenderer.lineHeight * titleScale) - 2;
        // Keeps the top at least 2 from the top edge and the scaled line fully on screen.
        int baseY = Mth.clamp(baseYRaw, 2, Math.max(2, maxBaseY));
        float titleInv = 1.0f / titleScale;
        // Converts the clamped screen centre into scaled space and subtracts half the unscaled
        // width, which the matrix scales back; centre 160 at scale 2 with width 100 gives 80 - 50
        // = 30.
        int drawTitleX = (int) ((clampedCenterX * titleInv) - (titleWidth / 2));
        int drawTitleY = (int) (baseY * titleInv);
        XenDrawContextCompat.text(context, textRenderer, title, drawTitleX, drawTitleY, 0xFFFFFFFF);
        context.pose().popMatrix();

        float subScale = titleScale * 0.6f;
        context.pose().pushMatrix();
        context.pose().scale(subScale, subScale);
        int subtitleWidth = textRenderer.width(subtitle);
        float subInv = 1.0f / subScale;
        // Subtitle is placed 25 screen pixels below the clamped title, then clamped again on its
        // own.
        int subScreenY = baseY + 25;
        int minSubCenterX = (int) Math.ceil((subtitleWidth * subScale) / 2.0f) + 2;
        int maxSubCenterX = screenWidth - minSubCenterX;
        // Starts from the title's clamped centre so both stay aligned unless the subtitle needs a
        // tighter clamp.
        int subCenterX = Mth.clamp(clampedCenterX, minSubCenterX, Math.max(minSubCenterX, maxSubCenterX));
        int maxSubY = screenHeight - (int) Math.ceil(textRenderer.lineHeight * subScale) - 2;
        subScreenY = Mth.clamp(subScreenY, 2, Math.max(2, maxSubY));
        int drawSubX = (int) ((subCenterX * subInv) - (subtitleWidth / 2));
        int drawSubY = (int) (subScreenY * subInv);
        XenDrawContextCompat.text(context, textRenderer, subtitle, drawSubX, drawSubY, 0xFFFFFFFF);
        context.pose().popMatrix();
    }

    public static void renderHotbarCooldown(
            GuiGraphicsExtractor context,
            int x,
            int y,
            Player player,
            ItemStack stack
    ) {
        // The hotbar path always passes false for the GUI-open flag, for both background and
        // texts, and uses the same 19-pixel right-alignment and alternative-position shift as
        // inventory slots.
        CooldownItemsTracker.renderBackground(context, stack, x, y, false);

        Font textRenderer = Minecraft.getInstance().font;
        for (CooldownItemsTracker.OverlayText overlay : CooldownItemsTracker.getOverlayTexts(stack, false)) {
            int ox = x + (overlay.alternativePosition() ? -8 : 0);
            int oy = y + (overlay.alternativePosition() ? -10 : 0);
            int width = textRenderer.width(overlay.text());
            int drawX = ox + 19 - 2 - width;
            int drawY = oy + 9;
            XenDrawContextCompat.text(context, textRenderer, overlay.text(), drawX, drawY, 0xFF000000 | overlay.colorRgb());
        }
    }

    /**
     * Scaling is applied about the current origin, so both position and size of what follows
     * shrink to 0.4.
     */
    public static void pushAutoPetTitleScale(GuiGraphicsExtractor context, Component subtitle) {
        if (!isAutoPetSubtitle(subtitle)) {
            return;
        }

        context.pose().pushMatrix();
        context.pose().scale(0.4f, 0.4f);
    }

    public static void popAutoPetTitleScale(GuiGraphicsExtractor context, Component subtitle) {
        if (!isAutoPetSubtitle(subtitle)) {
            return;
        }

        context.pose().popMatrix();
    }

    private static boolean isAutoPetSubtitle(Component subtitle) {
        // Case-sensitive substring match on the flattened text; a null subtitle never matches.
        return subtitle != null && subtitle.getString().contains("Autopet");
    }
}
