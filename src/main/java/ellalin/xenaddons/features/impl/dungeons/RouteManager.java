/*
 * Loads dungeon routes from a JSON resource under the mod's namespace into a static map keyed by
 * room, keeping only top-level values that are arrays. It also holds a static current room and
 * step for callers to track progress; setting a room resets the step to 0.
 */
package ellalin.xenaddons.features.impl.dungeons;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public class RouteManager {
    private static final Gson GSON = new Gson();
    private static final Map<String, JsonArray> routes = new HashMap<>();
    private static String currentRoom = null;
    private static int currentStep = 0;

    public static void loadRoutes() {
        try {
            Identifier id = Identifier.fromNamespaceAndPath("xenaddons", "dungeons/routes.json");
            JsonObject root;
            // get throws if the resource is absent; like any read or parse failure, this is caught
            // below and only printed.
            try (InputStream is = Minecraft.getInstance().getResourceManager().getResource(id).get().open()) {
                root = GSON.fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
            }
            // Cleared only after the file was read and parsed, so a failure there keeps the routes
            // already loaded.
            routes.clear();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    routes.put(entry.getKey(), entry.getValue().getAsJsonArray());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a room with no array entry.
     */
    public static JsonArray getRoutesForRoom(String roomId) {
        return routes.get(roomId);
    }

    public static String getCurrentRoom() { return currentRoom; }
    public static void setCurrentRoom(String room) { currentRoom = room; currentStep = 0; }
    public static int getCurrentStep() { return currentStep; }
    public static void setCurrentStep(int step) { currentStep = step; }
}
