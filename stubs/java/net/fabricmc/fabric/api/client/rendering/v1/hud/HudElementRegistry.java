// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/**
 * HUD layers drawn after the vanilla HUD, in the order they were added.
 */
public final class HudElementRegistry {
    private static final List<HudElement> LAST = new ArrayList<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        LAST.add(element);
    }

    public static void extractAll(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        for (HudElement element : LAST) element.extractRenderState(context, tickCounter);
    }
}
