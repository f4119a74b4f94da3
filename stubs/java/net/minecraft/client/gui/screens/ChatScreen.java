// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {
}
