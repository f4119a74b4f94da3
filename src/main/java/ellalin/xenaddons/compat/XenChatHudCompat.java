/*
 * Static helpers that let chat hooks draw the chat as if focused while peeking, map mouse
 * coordinates into chat-line space, and find which visible line and text style lie under the
 * pointer. They also read and write the chat component's private message lists and scroll offset
 * through an accessor cast. The coordinate path runs in order: toChatLineX and toChatLineY turn
 * screen coordinates into line units, getMessageLineIndex turns those into an index into the
 * visible list, and getTextStyleAt resolves the style inside that line. Scale, width and line
 * spacing are read fresh from client options on every call.
 */
package ellalin.xenaddons.compat;

import com.mojang.blaze3d.platform.Window;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.ChatVisiblity;

import ellalin.xenaddons.features.impl.misc.PeekChatController;
import ellalin.xenaddons.mixin.client.AccessorChatHud;

public final class XenChatHudCompat {
    private XenChatHudCompat() {
    }

    /**
     * Returns null rather than a height when not peeking, so a caller can tell "keep the normal
     * height" apart from an override; otherwise converts the focused-height option to pixels.
     */
    public static Integer focusedHeightWhilePeeking(Minecraft client) {
        if (!PeekChatController.shouldUseFocusedHeight(client)) {
            return null;
        }
        return ChatComponent.getHeight(client.options.chatHeightFocused().get());
    }

    public static boolean renderPeekChat(
            Minecraft client,
            ChatComponent chatHud,
            GuiGraphicsExtractor context,
            int ticks
    ) {
        if (!PeekChatController.shouldRenderPeek(client)) {
            return false;
        }

        Window window = client.getWindow();
        int mouseX = Mth.floor(client.mouseHandler.getScaledXPos(window));
        int mouseY = Mth.floor(client.mouseHandler.getScaledYPos(window));

        // A new stratum makes the peek chat draw above what was already drawn this frame; it is
        // then rendered in foreground mode at the live scaled mouse position.
        context.nextStratum();
        chatHud.extractRenderState(context, client.font, ticks, mouseX, mouseY, ChatComponent.DisplayMode.FOREGROUND, false);
        return true;
    }

    /**
     * Walks the line's code points, growing a prefix and measuring its width; the first code point
     * whose prefix width passes chatX is the one under the pointer. Example: with glyphs 6 wide
     * and chatX 13.7, prefixes measure 6, 12, 18, so the third code point's style is returned.
     * Returns null when chatX lies past the end of the text.
     */
    public static Style getTextStyleAt(Minecraft client, GuiMessage.Line visibleLine, double chatX) {
        if (client == null || visibleLine == null || visibleLine.content() == null || chatX < 0.0) {
            return null;
        }

        int targetX = Mth.floor(chatX);
        StringBuilder text = new StringBuilder();
        // One-element array so the lambda can write its result out; returning false from the
        // visitor stops the walk at the first hit.
        Style[] styleAtMouse = new Style[1];
        visibleLine.content().accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            if (client.font.width(text.toString()) > targetX) {
                styleAtMouse[0] = style;
                return false;
            }
            return true;
        });
        return styleAtMouse[0];
    }

    public static double toChatLineX(ChatComponent chatHud, double x) {
        // Undoes the chat scale and drops a 4-pixel left inset; at scale 0.5, screen x 60 gives 60
        // / 0.5 - 4 = 116.
        return x / getChatScale(Minecraft.getInstance()) - 4.0;
    }

    public static double toChatLineY(ChatComponent chatHud, double y) {
        Minecraft client = Minecraft.getInstance();
        // Measures upward from a point 40 scaled pixels above the window bottom, then divides by
        // the scaled line height so the result counts lines from the bottom. Example: height 240,
        // y 150, scale 1, spacing 0 gives (240 - 150 - 40) / 9 ≈ 5.56.
        double bottomOffset = client.getWindow().getGuiScaledHeight() - y - 40.0;
        return bottomOffset / (getChatScale(client) * getLineHeight(client));
    }

    /**
     * Expects x and y already in chat-line units from the converters above. Returns -1 when chat
     * is unfocused or hidden, when x falls outside the chat width, when y is below zero or past
     * the lines shown on a page, or when the scrolled index runs off the visible list.
     */
    public static int getMessageLineIndex(ChatComponent chatHud, double x, double y) {
        if (!chatHud.isChatFocused() || isChatHidden()) {
            return -1;
        }

        Minecraft client = Minecraft.getInstance();
        if (x < -4.0 || x > Mth.floor(getWidth(client) / getChatScale(client))) {
            return -1;
        }

        List<GuiMessage.Line> visibleMessages = getVisibleMessages(chatHud);
        int visibleLineCount = Math.min(chatHud.getLinesPerPage(), visibleMessages.size());
        if (y < 0.0 || y >= visibleLineCount) {
            return -1;
        }

        // Adds the scroll offset so an on-screen row maps into the full visible list; y 2.4 with
        // 10 lines scrolled gives index 12.
        int lineIndex = Mth.floor(y + getScrolledLines(chatHud));
        return lineIndex >= 0 && lineIndex < visibleMessages.size() ? lineIndex : -1;
    }

    /**
     * These four accessors cast to the accessor mixin interface, so the chat component passed in
     * must implement it or the cast throws.
     */
    public static List<GuiMessage> getMessages(ChatComponent chatHud) {
        return ((AccessorChatHud) chatHud).xenaddons$getMessages();
    }

    public static List<GuiMessage.Line> getVisibleMessages(ChatComponent chatHud) {
        return ((AccessorChatHud) chatHud).xenaddons$getVisibleMessages();
    }

    public static int getScrolledLines(ChatComponent chatHud) {
        return ((AccessorChatHud) chatHud).xenaddons$getScrolledLines();
    }

    public static void setScrolledLines(ChatComponent chatHud, int value) {
        ((AccessorChatHud) chatHud).xenaddons$setScrolledLines(value);
    }

    private static boolean isChatHidden() {
        return Minecraft.getInstance().options.chatVisibility().get() == ChatVisiblity.HIDDEN;
    }

    private static int getWidth(Minecraft client) {
        return ChatComponent.getWidth(client.options.chatWidth().get());
    }

    private static double getChatScale(Minecraft client) {
        return client.options.chatScale().get();
    }

    private static int getLineHeight(Minecraft client) {
        // Base line height of 9 scaled by one plus the spacing option, then truncated; spacing 0.5
        // gives 13.
        return (int) (9.0 * (client.options.chatLineSpacing().get() + 1.0));
    }
}
