// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface Tag {
    default Optional<CompoundTag> asCompound() {
        return Optional.empty();
    }

    default Optional<String> asString() {
        return Optional.empty();
    }

    default Optional<Number> asNumber() {
        return Optional.empty();
    }
}
