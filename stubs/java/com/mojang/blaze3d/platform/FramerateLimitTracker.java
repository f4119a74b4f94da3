// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package com.mojang.blaze3d.platform;

public class FramerateLimitTracker {
    public void onInputReceived() {
    }
}
