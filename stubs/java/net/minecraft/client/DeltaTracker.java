// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = () -> 1.0f;

    float getGameTimeDeltaPartialTick();
}
