/*
 * Intercepts chat screen mouse clicks at HEAD, before vanilla handling. The click is mapped
 * through XenChatHudCompat to a visible chat line and then to that line's parent message. If
 * CopyChatModule is enabled and its copy button is pressed, with Ctrl or Super held when the
 * module requires it, the message goes to the clipboard. The copy is plain text with codes
 * stripped, or text with legacy § codes rebuilt from styles when Alt is held. Otherwise, on a left
 * click, some click commands and the kick prompt send a command directly; any early return leaves
 * the click to vanilla.
 */
package ellalin.xenaddons.mixin.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ellalin.xenaddons.compat.XenChatHudCompat;
import ellalin.xenaddons.config.VisualWordsChatStore;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.misc.CopyChatModule;
import ellalin.xenaddons.utils.ChatUtils;

@Mixin(ChatScreen.class)
public class MixinChatScreenCopyChat {

    /**
     * Matches § or & followed by a hex digit or one of k to o or r, ignoring case, so "&aHi"
     * strips to "Hi".
     */
    private static final Pattern LEGACY_COLOR_CODE = Pattern.compile("(?i)[§&][0-9A-FK-OR]");
    /**
     * The trimmed, code-free line must equal this prompt exactly; group 1 is the 1 to 16
     * word-character name used in the kick command.
     */
    private static final Pattern XEN_KICK_PROMPT = Pattern.compile("^\\[XenAddons] Press to kick (\\w{1,16})$");
    /**
     * Only these three commands with exactly one 1 to 16 word-character argument are sent
     * directly; extra arguments or a missing leading slash fall through.
     */
    private static final Pattern DIRECT_COMMAND_PATTERN = Pattern.compile(
            "^/(p kick|block add|pv)\\s+\\w{1,16}$"
    );
    /**
     * Maps a 24-bit RGB value to a legacy color code character; formatted copies only carry a
     * color code when a style's exact color is a key here.
     */
    private static final Map<Integer, Character> LEGACY_COLOR_BY_RGB = new HashMap<>();
    static {
        LEGACY_COLOR_BY_RGB.put(0x000000, '0');
        LEGACY_COLOR_BY_RGB.put(0x0000AA, '1');
        LEGACY_COLOR_BY_RGB.put(0x00AA00, '2');
        LEGACY_COLOR_BY_RGB.put(0x00AAAA, '3');
        LEGACY_COLOR_BY_RGB.put(0xAA0000, '4');
        LEGACY_COLOR_BY_RGB.put(0xAA00AA, '5');
        LEGACY_COLOR_BY_RGB.put(0xFFAA00, '6');
        LEGACY_COLOR_BY_RGB.put(0xAAAAAA, '7');
        LEGACY_COLOR_BY_RGB.put(0x555555, '8');
        LEGACY_COLOR_BY_RGB.put(0x5555FF, '9');
        LEGACY_COLOR_BY_RGB.put(0x55FF55, 'a');
        LEGACY_COLOR_BY_RGB.put(0x55FFFF, 'b');
        LEGACY_COLOR_BY_RGB.put(0xFF5555, 'c');
        LEGACY_COLOR_BY_RGB.put(0xFF55FF, 'd');
        LEGACY_COLOR_BY_RGB.put(0xFFFF55, 'e');
        LEGACY_COLOR_BY_RGB.put(0xFFFFFF, 'f');
    }

    @Inject(
            method = "mouseClicked",
            at = @At("HEAD"),
            cancellable = true
    )
    private void xenaddons$copyChatOnRightClick(MouseButtonEvent click, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = Minecraft.getInstance();

        if (mc.gui == null) return;

        ChatComponent chatHud = mc.gui.getChat();
        // Screen coordinates are converted into chat-line space first; a negative index means no
        // chat line is under the cursor.
        double chatX = XenChatHudCompat.toChatLineX(chatHud, click.x());
        double chatY = XenChatHudCompat.toChatLineY(chatHud, click.y());
        int lineIndex = XenChatHudCompat.getMessageLineIndex(chatHud, chatX, chatY);
        if (lineIndex < 0) {
            return;
        }

        List<GuiMessage.Line> visibleLines = XenChatHudCompat.getVisibleMessages(chatHud);
        if (lineIndex >= visibleLines.size()) {
            return;
        }

        GuiMessage.Line visibleLine = visibleLines.get(lineIndex);
        if (visibleLine == null) {
            return;
        }

        List<GuiMessage> messages = XenChatHudCompat.getMessages(chatHud);
        // A wrapped visible line links to its parent message, so clicking any wrapped part of a
        // long message copies the whole message.
        GuiMessage line = resolveClickedMessage(messages, visibleLine);
        if (line == null || line.content() == null) {
            return;
        }

        CopyChatModule module = ModuleManager.getModule(CopyChatModule.class);
        // Button 0 is left and 1 is right. With copy-on-left-click set, a left click copies;
        // otherwise a right click copies and left clicks reach the command handling below.
        int copyButton = module != null && module.isCopyOnLeftClickEnabled() ? 0 : 1;
        if (module != null
                && module.isEnabled()
                && click.button() == copyButton
                && (!module.isRequireCtrlClickEnabled() || isCopyModifierDown(mc))) {
            // When the store returns an original component for this content, that component is
            // copied instead of the displayed one.
            Component original = VisualWordsChatStore.getOriginalOrNull(line.content());
            Component source = original != null ? original : line.content();

            boolean formattedCopy = isAltOrOptionDown(mc);
            String copied = formattedCopy
                    ? toLegacyFormatted(source)
                    : LEGACY_COLOR_CODE.matcher(source.getString()).replaceAll("");
            // A blank result writes nothing and does not consume the click, so vanilla still
            // handles it.
            if (copied.isBlank()) {
                return;
            }
            // The scroll offset is read before the clipboard write and the success message, then
            // written back, which undoes any scrolling those calls cause.
            int previousScrolledLines = XenChatHudCompat.getScrolledLines(chatHud);
            mc.keyboardHandler.setClipboard(copied);
            ChatUtils.success(formattedCopy ? "Copied formatted message to clipboard" : "Copied message to clipboard");
            XenChatHudCompat.setScrolledLines(chatHud, previousScrolledLines);
            // Setting a return value cancels the rest of mouseClicked and reports the click as
            // handled.
            cir.setReturnValue(true);
            return;
        }

        // Left click: send whitelisted click commands directly, or handle the kick prompt.
        if (click.button() == 0 && mc.player != null && mc.player.connection != null) {
            Style clickedStyle = XenChatHudCompat.getTextStyleAt(mc, visibleLine, chatX);
            ClickEvent clickEvent = clickedStyle == null ? null : clickedStyle.getClickEvent();
            if (clickEvent instanceof ClickEvent.RunCommand runCommand) {
                String cmd = runCommand.command();
                if (cmd != null && DIRECT_COMMAND_PATTERN.matcher(cmd).matches()) {
                    // sendCommand takes the command without its slash, so "/pv abc" is sent as "pv
                    // abc".
                    String toSend = cmd.startsWith("/") ? cmd.substring(1) : cmd;
                    mc.player.connection.sendCommand(toSend);
                    cir.setReturnValue(true);
                    return;
                }
            }

            // The prompt is checked against the message text with codes removed and edges trimmed,
            // so a colored prompt still matches.
            String plain = stripCodes(line.content().getString()).trim();
            Matcher kickMatcher = XEN_KICK_PROMPT.matcher(plain);
            if (kickMatcher.matches()) {
                String target = kickMatcher.group(1);
                mc.player.connection.sendCommand("p kick " + target);
                cir.setReturnValue(true);
            }
        }
    }

    private GuiMessage resolveClickedMessage(List<GuiMessage> allMessages, GuiMessage.Line visibleLine) {
        if (visibleLine == null) {
            return null;
        }
        // GuiMessage.Line exposes a direct parent link.
        return visibleLine.parent();
    }

    private String orderedTextToString(FormattedCharSequence text) {
        if (text == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    private String stripCodes(String input) {
        if (input == null) {
            return "";
        }
        return LEGACY_COLOR_CODE.matcher(input).replaceAll("");
    }

    private boolean isAltOrOptionDown(Minecraft mc) {
        if (mc == null || mc.getWindow() == null) {
            return false;
        }
        long handle = mc.getWindow().handle();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_ALT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_ALT) == GLFW.GLFW_PRESS;
    }

    /**
     * Either Control key or either Super key satisfies the modifier requirement.
     */
    private boolean isCopyModifierDown(Minecraft mc) {
        if (mc == null || mc.getWindow() == null) {
            return false;
        }
        long handle = mc.getWindow().handle();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_CONTROL) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SUPER) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SUPER) == GLFW.GLFW_PRESS;
    }

    /**
     * Writes a full reset-and-apply prefix only when the style differs from the previous code
     * point's. Two plain letters followed by one bold letter give: prefix, two letters, prefix,
     * one letter.
     */
    private String toLegacyFormatted(Component text) {
        if (text == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // A one-element array lets the lambda update the last style seen.
        Style[] lastStyle = new Style[]{null};
        FormattedCharSequence ordered = text.getVisualOrderText();
        ordered.accept((index, style, codePoint) -> {
            if (!style.equals(lastStyle[0])) {
                sb.append(styleToLegacyPrefix(style));
                lastStyle[0] = style;
            }
            sb.appendCodePoint(codePoint);
            return true;
        });

        return sb.toString();
    }

    /**
     * Always starts with §r so earlier formatting never carries over. A color code follows only if
     * the RGB value, masked to 24 bits, is in the table; the k, l, m, n, o flags follow in that
     * fixed order. A null style gives just §r.
     */
    private String styleToLegacyPrefix(Style style) {
        if (style == null) {
            return "§r";
        }

        StringBuilder sb = new StringBuilder("§r");

        if (style.getColor() != null) {
            Integer rgb = style.getColor().getValue();
            if (rgb != null) {
                Character code = LEGACY_COLOR_BY_RGB.get(rgb & 0xFFFFFF);
                if (code != null) {
                    sb.append('§').append(code);
                }
            }
        }

        if (Boolean.TRUE.equals(style.isObfuscated()))     sb.append("§k");
        if (Boolean.TRUE.equals(style.isBold()))           sb.append("§l");
        if (Boolean.TRUE.equals(style.isStrikethrough()))  sb.append("§m");
        if (Boolean.TRUE.equals(style.isUnderlined()))     sb.append("§n");
        if (Boolean.TRUE.equals(style.isItalic()))         sb.append("§o");

        return sb.toString();
    }
}
