// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

/**
 * What a player is drawn from: its entity id and where its name tag sits.
 */
public class AvatarRenderState {
    public int id;
    public Vec3 nameTagAttachment;
}
