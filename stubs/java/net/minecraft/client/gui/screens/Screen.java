// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.player.LocalPlayer;

public class Screen {
    /**
     * Runs the command of a clicked chat component.
     */
    public static void clickCommandAction(LocalPlayer player, String command, Screen screen) {
        player.connection.sendUnattendedCommand(command.startsWith("/") ? command.substring(1) : command, screen);
    }
}
