/*
 * Keeps a map from player UUID to x, y and z scale factors, built from the cosmetics repository.
 * init clears the map and refills it, and get is the lookup the renderer uses. Players with no
 * cosmetic entry or no scale get no map entry, so get returns null for them.
 */
package ellalin.xenaddons.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import ellalin.xenaddons.cosmetics.CosmeticsRepository;
import ellalin.xenaddons.cosmetics.CosmeticsSnapshot;

public final class CustomPlayerScaleManager {
    /**
     * The map is not synchronized; every call to init rebuilds it.
     */
    private static final Map<UUID, PlayerScale> SCALES = new LinkedHashMap<UUID, PlayerScale>();

    private CustomPlayerScaleManager() {
    }

    public static void init() {
        SCALES.clear();
        // The repository is initialised before its players are read, so the loop sees freshly
        // loaded data.
        CosmeticsRepository.init();
        for (Map.Entry<UUID, CosmeticsSnapshot.PlayerCosmetic> entry : CosmeticsRepository.getPlayers().entrySet()) {
            PlayerScale scale = toPlayerScale(entry.getValue());
            if (scale == null) {
                continue;
            }

            SCALES.put(entry.getKey(), scale);
        }
    }

    public static PlayerScale get(UUID uuid) {
        // A null UUID gives null without looking in the map.
        if (uuid == null) {
            return null;
        }
        return SCALES.get(uuid);
    }

    private static PlayerScale toPlayerScale(CosmeticsSnapshot.PlayerCosmetic player) {
        if (player == null) {
            return null;
        }

        CosmeticsSnapshot.PlayerScale snapshotScale = player.scale();
        if (snapshotScale == null) {
            return null;
        }

        return new PlayerScale(
                snapshotScale.x(),
                snapshotScale.y(),
                snapshotScale.z()
        );
    }

    /**
     * Holds the three axis factors, copied directly from the snapshot's scale.
     */
    public record PlayerScale(float x, float y, float z) {
    }
}
