/*
 * Loads the cosmetics snapshot lazily on first request and keeps it for the session. getSnapshot
 * and getPlayers call init themselves, so no set-up order is needed. Null sections from the JSON
 * are swapped for empty ones, so readers of the snapshot never get a null collection.
 */
package ellalin.xenaddons.cosmetics;

import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;

import net.fabricmc.loader.api.FabricLoader;

import ellalin.xenaddons.XenAddons;

/**
 * Reads xenaddons_cosmetics.json from the config dir once; a missing or unreadable file gives no
 * cosmetics.
 */
public final class CosmeticsRepository {
    private static final CosmeticsSnapshot EMPTY = new CosmeticsSnapshot(Map.of(), List.of(), Map.of());
    private static CosmeticsSnapshot snapshot;

    private CosmeticsRepository() {
    }

    /**
     * Synchronized so concurrent first callers read the file only once.
     */
    public static synchronized void init() {
        if (snapshot != null) return;
        // Set before reading, so a missing or failing file still counts as loaded and is never
        // read again.
        snapshot = EMPTY;
        File file = new File(FabricLoader.getInstance().getConfigDir().toFile(), "xenaddons_cosmetics.json");
        if (!file.exists()) return;
        try (FileReader reader = new FileReader(file)) {
            CosmeticsSnapshot loaded = new Gson().fromJson(reader, CosmeticsSnapshot.class);
            if (loaded != null) {
                // Any section the file omits or leaves null falls back to an empty map or list.
                snapshot = new CosmeticsSnapshot(loaded.players() != null ? loaded.players() : Map.of(),
                        loaded.goated() != null ? loaded.goated() : List.of(),
                        loaded.visualWords() != null ? loaded.visualWords() : Map.of());
            }
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to load cosmetics", e);
        }
    }

    public static CosmeticsSnapshot getSnapshot() {
        init();
        return snapshot;
    }

    public static Map<UUID, CosmeticsSnapshot.PlayerCosmetic> getPlayers() {
        return getSnapshot().players();
    }
}
