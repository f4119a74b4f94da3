package ellalin.xenaddons.cosmetics;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The cosmetics file: per-player cosmetics by UUID, the "goated" player names and the visual words
 * (a word and the text shown in its place, & codes allowed).
 */
public record CosmeticsSnapshot(Map<UUID, PlayerCosmetic> players, List<String> goated, Map<String, String> visualWords) {
    public record PlayerCosmetic(PlayerScale scale) {
    }

    public record PlayerScale(float x, float y, float z) {
    }
}
