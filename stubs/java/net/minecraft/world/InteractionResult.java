// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult PASS = new InteractionResult() {
        @Override
        public String toString() {
            return "PASS";
        }
    };
    InteractionResult SUCCESS = new InteractionResult() {
        @Override
        public String toString() {
            return "SUCCESS";
        }
    };
}
