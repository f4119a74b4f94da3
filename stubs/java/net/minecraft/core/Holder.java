// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    final class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }
    }
}
