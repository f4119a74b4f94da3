// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /**
     * The plain text of this component and its siblings.
     */
    String getString();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }
}
