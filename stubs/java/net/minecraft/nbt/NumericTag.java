// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public record NumericTag(Number value) implements Tag {
    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }
}
