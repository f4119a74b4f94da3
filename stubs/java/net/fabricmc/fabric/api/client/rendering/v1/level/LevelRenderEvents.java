// Stand-in for the Fabric API (not served here): only the members the mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    private LevelRenderEvents() {
    }

    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class, listeners -> context -> {
        for (EndMain listener : listeners) listener.onEndMain(context);
    });

    @FunctionalInterface
    public interface EndMain {
        void onEndMain(LevelRenderContext context);
    }
}
