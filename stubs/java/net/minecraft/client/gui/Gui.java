// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.network.chat.Component;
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

    public ChatComponent getChat() {
        return chat;
    }

    public PlayerTabOverlay getTabList() {
        return tabList;
    }
}
