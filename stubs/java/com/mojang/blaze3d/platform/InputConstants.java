// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private InputConstants() {
    }

    public record Key(Type type, int value) {
        /**
         * A letter, digit or the key's code, as the key is labelled.
         */
        public Component getDisplayName() {
            if ((value >= 65 && value <= 90) || (value >= 48 && value <= 57)) return Component.literal(String.valueOf((char) value));
            return Component.literal(type == Type.MOUSE ? "Button " + (value + 1) : "Key " + value);
        }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }
}
