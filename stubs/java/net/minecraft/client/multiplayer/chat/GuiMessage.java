// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public record GuiMessage(int addedTime, Component content) {
    /**
     * One drawn line of a message.
     */
    public record Line(GuiMessage parent, FormattedCharSequence content, boolean endOfEntry) {
        public int addedTime() {
            return parent.addedTime();
        }
    }
}
