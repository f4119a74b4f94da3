// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens;

/**
 * A loading overlay over the whole window.
 */
public class Overlay {
}
