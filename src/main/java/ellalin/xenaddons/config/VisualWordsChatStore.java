/*
 * Records, for each chat component produced by word replacement, the original it was made from, so
 * the original can be looked up later.
 */
package ellalin.xenaddons.config;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;

public final class VisualWordsChatStore {
    /**
     * The keys are weak, so an entry goes away once its replaced component is no longer otherwise
     * reachable. Lookups use Component's equals and hashCode, and access is synchronized because
     * WeakHashMap is not thread-safe.
     */
    private static final Map<Component, Component> ORIGINAL_BY_REPLACED = new WeakHashMap<>();

    private VisualWordsChatStore() {
    }

    public static void put(Component replaced, Component original) {
        if (replaced == null || original == null) {
            return;
        }
        synchronized (ORIGINAL_BY_REPLACED) {
            ORIGINAL_BY_REPLACED.put(replaced, original);
        }
    }

    public static Component getOriginalOrNull(Component replaced) {
        if (replaced == null) {
            return null;
        }
        synchronized (ORIGINAL_BY_REPLACED) {
            return ORIGINAL_BY_REPLACED.get(replaced);
        }
    }
}
