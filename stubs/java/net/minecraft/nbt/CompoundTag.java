// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /**
     * Builds the tag from JSON, as the stand-in game is given item data: objects become compounds,
     * arrays lists, strings and numbers their tags.
     */
    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) tag.put(entry.getKey(), toTag(entry.getValue()));
        return tag;
    }

    private static Tag toTag(JsonElement json) {
        if (json.isJsonObject()) return fromJson(json.getAsJsonObject());
        if (json.isJsonArray()) {
            ListTag list = new ListTag();
            for (JsonElement element : json.getAsJsonArray()) list.add(toTag(element));
            return list;
        }
        // Every JSON number becomes one numeric tag holding the parsed number, where the game
        // keeps byte, int, long, float and double as separate tag types.
        if (json.getAsJsonPrimitive().isNumber()) return new NumericTag(json.getAsNumber());
        return new StringTag(json.getAsString());
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> keySet() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? Optional.of(compound) : Optional.empty();
    }

    public Optional<ListTag> getList(String key) {
        return tags.get(key) instanceof ListTag list ? Optional.of(list) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : tag.asString();
    }

    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    public int getIntOr(String key, int defaultValue) {
        Tag tag = tags.get(key);
        return tag == null ? defaultValue : tag.asNumber().map(Number::intValue).orElse(defaultValue);
    }

    @Override
    public Optional<CompoundTag> asCompound() {
        return Optional.of(this);
    }
}
