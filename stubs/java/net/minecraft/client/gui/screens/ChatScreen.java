// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    protected EditBox input;

    public ChatScreen(String initial) {
        super(Component.literal("Chat screen"));
        this.input = new EditBox(initial);
    }

    @Override
    protected void init() {
        input = new EditBox(input.getValue());
    }

    /**
     * Draws the chat and the input box.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        minecraft.gui.getChat().extractRenderState(context, minecraft.font, 0, mouseX, mouseY,
                net.minecraft.client.gui.components.ChatComponent.DisplayMode.FOREGROUND, false);
        input.extractRenderState(context, 4, height - 12);
    }

    /**
     * A click on a chat line runs its click event.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        return minecraft.gui.getChat().handleClick(this, click.x(), click.y());
    }
}
