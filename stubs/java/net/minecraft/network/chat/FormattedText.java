// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    String getString();

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
