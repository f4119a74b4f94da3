/*
 * Builds the HUD editor screen around whichever screen is showing on construction.
 */
package ellalin.xenaddons.gui.hud

import net.minecraft.client.Minecraft

import ellalin.xenaddons.gui.HudEditorScreen

class HudEditor : HudEditorScreen(Minecraft.getInstance().screen)
