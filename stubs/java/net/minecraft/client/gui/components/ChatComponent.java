// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;
import xenhost.game.Out;

/**
 * The chat: each message added is printed. Every message is one drawn line, newest first, as the
 * real chat keeps them.
 */
public class ChatComponent {
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<GuiMessage.Line> trimmedMessages = new ArrayList<>();
    private int chatScrollbarPos;
    private int ticks;

    public void addMessage(Component message) {
        GuiMessage guiMessage = new GuiMessage(ticks, message);
        allMessages.add(0, guiMessage);
        trimmedMessages.add(0, new GuiMessage.Line(guiMessage, message.getVisualOrderText(), true));
        Out.print("chat", message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }

    public void tick() {
        ticks++;
    }

    public boolean isChatFocused() {
        return Minecraft.getInstance().screen instanceof ChatScreen;
    }

    public int getLinesPerPage() {
        return getHeight() / 9;
    }

    /**
     * The chat's height in pixels, taller while focused.
     */
    public int getHeight() {
        Minecraft mc = Minecraft.getInstance();
        return getHeight(isChatFocused() ? mc.options.chatHeightFocused().get() : mc.options.chatHeightUnfocused().get());
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    public void scrollChat(int lines) {
        chatScrollbarPos = Math.max(0, Math.min(chatScrollbarPos + lines, trimmedMessages.size() - getLinesPerPage()));
    }

    public static int getWidth(double setting) {
        return (int) Math.floor(setting * 280.0 + 40.0);
    }

    public static int getHeight(double setting) {
        return (int) Math.floor(setting * 160.0 + 20.0);
    }

    /**
     * Draws the page of lines that the scroll position shows, the newest at the bottom.
     */
    public void extractRenderState(GuiGraphicsExtractor context, Font font, int ticks, int mouseX, int mouseY, DisplayMode mode, boolean changeCursor) {
        int bottom = context.guiHeight() - 40;
        int lines = Math.min(getLinesPerPage(), trimmedMessages.size() - chatScrollbarPos);
        for (int i = 0; i < lines; i++) {
            GuiMessage.Line line = trimmedMessages.get(chatScrollbarPos + i);
            context.text(font, line.parent().content().getString(), 4, bottom - (i + 1) * 9, 0xFFFFFFFF);
        }
    }

    /**
     * A click in the chat screen: the line under the cursor (lines are 9 pixels high, the newest
     * ending 40 pixels above the bottom) and the styled text under x; a command click runs it.
     */
    public boolean handleClick(Screen screen, double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        int line = (int) Math.floor((mc.getWindow().getGuiScaledHeight() - y - 40.0) / 9.0) + chatScrollbarPos;
        if (x < 4 || line < 0 || line >= trimmedMessages.size()) return false;
        int target = (int) Math.floor(x - 4);
        StringBuilder text = new StringBuilder();
        Style[] clicked = new Style[1];
        trimmedMessages.get(line).content().accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            if (mc.font.width(text.toString()) > target) {
                clicked[0] = style;
                return false;
            }
            return true;
        });
        if (clicked[0] != null && clicked[0].getClickEvent() instanceof ClickEvent.RunCommand run && mc.player != null) {
            Screen.clickCommandAction(mc.player, run.command(), screen);
            return true;
        }
        return false;
    }

    public enum DisplayMode {
        BACKGROUND, FOREGROUND
    }
}
