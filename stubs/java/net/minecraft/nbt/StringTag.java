// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record StringTag(String value) implements Tag {
    @Override
    public Optional<String> asString() {
        return Optional.of(value);
    }
}
