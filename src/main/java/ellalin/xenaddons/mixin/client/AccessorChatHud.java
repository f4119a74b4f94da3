/*
 * Mixin accessor giving read access to ChatComponent's full message list and its wrapped visible
 * line list, plus read and write access to its scrollbar position.
 */
package ellalin.xenaddons.mixin.client;

import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ChatComponent.class)
public interface AccessorChatHud {

    @Accessor("allMessages")
    List<GuiMessage> xenaddons$getMessages();

    @Accessor("trimmedMessages")
    List<GuiMessage.Line> xenaddons$getVisibleMessages();

    @Accessor("chatScrollbarPos")
    int xenaddons$getScrolledLines();

    /**
     * Writes the same chatScrollbarPos field that the getter above reads.
     */
    @Accessor("chatScrollbarPos")
    void xenaddons$setScrolledLines(int value);
}
