/*
 * Fetches the SkyBlock item list as JSON on a virtual thread and stores each item's display name
 * and material under its upper-cased id. getItemStack then turns an id into a vanilla ItemStack of
 * that material, named after the item. Until a load finishes, or after one fails, lookups return
 * EMPTY. The map is concurrent, so lookups can run while the background thread is still filling
 * it.
 */
package ellalin.xenaddons.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import ellalin.xenaddons.XenAddons;

/**
 * SkyBlock's item list (id, display name and the vanilla material each is drawn as), loaded once
 * in the background, so a SkyBlock id such as an inventory button's icon becomes an item to draw.
 */
public final class HypixelItemManager {
    /**
     * The endpoint can be replaced through the xenaddons.url.hypixelItems system property.
     */
    private static final String ITEMS_API_URL = System.getProperty("xenaddons.url.hypixelItems", "https://api.hypixel.net/v2/resources/skyblock/items");
    private static final Map<String, ItemInfo> ITEMS = new ConcurrentHashMap<>();
    private static volatile boolean loading;

    private record ItemInfo(String name, String material) {
    }

    private HypixelItemManager() {
    }

    public static void loadAsync() {
        // Skipped while a load is running or once items exist. A failed load leaves the map empty,
        // so a later call tries again.
        if (loading || !ITEMS.isEmpty()) return;
        loading = true;
        Thread.startVirtualThread(() -> {
            try {
                HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(ITEMS_API_URL))
                        .timeout(Duration.ofSeconds(10)).header("User-Agent", "XenAddons").GET().build(), HttpResponse.BodyHandlers.ofString());
                // Any status outside 200 to 299 is treated as a failure and logged as a warning.
                if (response.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + response.statusCode());
                JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
                for (JsonElement element : root.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    // Entries without an id or material are skipped, and a missing name falls back
                    // to the id.
                    if (!item.has("id") || !item.has("material")) continue;
                    String name = item.has("name") ? item.get("name").getAsString() : item.get("id").getAsString();
                    // Ids are upper-cased here and in getItemStack, so lookups ignore case.
                    ITEMS.put(item.get("id").getAsString().toUpperCase(Locale.ROOT), new ItemInfo(name, item.get("material").getAsString()));
                }
                XenAddons.LOGGER.info("Loaded {} SkyBlock items", ITEMS.size());
            } catch (Exception e) {
                XenAddons.LOGGER.warn("Failed to load SkyBlock items", e);
            } finally {
                loading = false;
            }
        });
    }

    /**
     * The SkyBlock item drawn as its material with its name, or EMPTY when the id is unknown or its
     * material is not an item here.
     */
    public static ItemStack getItemStack(String skyBlockId) {
        ItemInfo info = skyBlockId == null ? null : ITEMS.get(skyBlockId.toUpperCase(Locale.ROOT));
        if (info == null) return ItemStack.EMPTY;
        // Identifiers must be lower case, so DIAMOND_SWORD becomes diamond_sword, which resolves
        // in the minecraft namespace. An invalid string gives null, and the method returns EMPTY.
        Identifier material = Identifier.tryParse(info.material().toLowerCase(Locale.ROOT));
        if (material == null) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(material).map(item -> {
            ItemStack stack = new ItemStack(item);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(info.name()));
            return stack;
        }).orElse(ItemStack.EMPTY);
    }
}
