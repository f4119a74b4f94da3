// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import xenhost.game.Out;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private int titleFadeInTime = 10;
    private int titleStayTime = 70;
    private int titleFadeOutTime = 20;
    private int titleTime;
    private Component title;
    private Component subtitle;
    private int tickCount;

    public void setTitle(Component title) {
        this.title = title;
        titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
        Out.print("title", title.getString());
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
        Out.print("subtitle", subtitle.getString());
    }

    /**
     * Negative values are stored as given and a showing title's timer is left alone, whereas the
     * game skips negative arguments and restarts a showing title's time from the new sum.
     */
    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    public void tick() {
        tickCount++;
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    /**
     * The title at four times and the subtitle at twice the size, centred.
     */
    private void extractTitle(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        if (title == null) return;
        Font font = Minecraft.getInstance().font;
        context.pose().pushMatrix();
        context.pose().translate(context.guiWidth() / 2f, context.guiHeight() / 2f);
        context.pose().pushMatrix();
        context.pose().scale(4f, 4f);
        // Drawn opaque white for every tick of titleTime, without the fade in and out the game
        // applies.
        context.text(font, title, -font.width(title) / 2, -10, 0xFFFFFFFF);
        context.pose().popMatrix();
        if (subtitle != null) {
            context.pose().pushMatrix();
            context.pose().scale(2f, 2f);
            context.text(font, subtitle, -font.width(subtitle) / 2, 5, 0xFFFFFFFF);
            context.pose().popMatrix();
        }
        context.pose().popMatrix();
    }

    /**
     * The chat as it shows while its screen is closed.
     */
    private void extractChat(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof net.minecraft.client.gui.screens.ChatScreen) return;
        chat.extractRenderState(context, mc.font, tickCount, 0, 0, ChatComponent.DisplayMode.BACKGROUND, false);
    }

    /**
     * Draws the HUD: the hotbar's nine slots, then the HUD elements added through Fabric.
     */
    public void extractRenderState(GuiGraphicsExtractor context, DeltaTracker deltaTracker) {
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            int left = context.guiWidth() / 2 - 90;
            for (int slot = 0; slot < 9; slot++) {
                extractSlot(context, left + slot * 20 + 2, context.guiHeight() - 19, deltaTracker, player, player.getInventory().getItem(slot), slot + 1);
            }
        }
        extractTitle(context, deltaTracker);
        extractChat(context, deltaTracker);
        HudElementRegistry.extractAll(context, deltaTracker);
    }

    private void extractSlot(GuiGraphicsExtractor context, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int seed) {
        // Only the item is drawn, with no count, durability bar or pickup bob as in the game, so
        // deltaTracker, player and seed go unused.
        if (!stack.isEmpty()) context.item(stack, x, y);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public PlayerTabOverlay getTabList() {
        return tabList;
    }
}
