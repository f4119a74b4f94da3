// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/**
 * At the player's eyes.
 */
public class Camera {
    public Vec3 position() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? new Vec3(0, 0, 0) : new Vec3(mc.player.getX(), mc.player.getY() + 1.62, mc.player.getZ());
    }
}
