// Stand-in for the Minecraft client (not served here): the renderer is not rebuilt; what is drawn is recorded and printed.
package net.minecraft.client.renderer.rendertype;

/**
 * How vertices are joined: by twos into lines or by fours into quads.
 */
public record RenderType(String name, int verticesPerPrimitive) {
}
