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
    private int titleFadeInTime;
    private int titleStayTime;
    private int titleFadeOutTime;

    public void setTitle(Component title) {
        Out.print("title", title.getString());
    }

    public void setSubtitle(Component subtitle) {
        Out.print("subtitle", subtitle.getString());
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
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
        HudElementRegistry.extractAll(context, deltaTracker);
    }

    private void extractSlot(GuiGraphicsExtractor context, int x, int y, DeltaTracker deltaTracker, Player player, ItemStack stack, int seed) {
        if (!stack.isEmpty()) context.item(stack, x, y);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public PlayerTabOverlay getTabList() {
        return tabList;
    }
}
