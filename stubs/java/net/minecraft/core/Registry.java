// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/**
 * Values by id. The stand-in game registers each id it is given when first named.
 */
public class Registry<T> {
    private final Map<Identifier, Holder.Reference<T>> values = new LinkedHashMap<>();
    private final Function<Identifier, T> factory;

    public Registry(Function<Identifier, T> factory) {
        this.factory = factory;
    }

    public Holder.Reference<T> register(String id) {
        return values.computeIfAbsent(Identifier.parse(id), key -> new Holder.Reference<>(factory.apply(key)));
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(values.get(id));
    }

    public Identifier getKey(T value) {
        for (Map.Entry<Identifier, Holder.Reference<T>> entry : values.entrySet()) {
            if (entry.getValue().value() == value) return entry.getKey();
        }
        return null;
    }

    public Optional<T> getOptional(Identifier id) {
        return get(id).map(Holder::value);
    }
}
