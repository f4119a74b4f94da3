/*
 * Wraps one dungeon room's route as a cursor over its steps. The constructor looks up the route
 * and moves to step 0. Every move goes through goTo, which sets the index, tells RouteManager the
 * step, and refreshes the step's waypoints and SecretUtils.currentLeverPos. With a null route the
 * room counts as completed at once, and secret lookups give null or NONE. Secret positions are
 * room-relative and are turned into world coordinates with the room's direction and corner.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;

import ellalin.xenaddons.features.impl.dungeons.RouteManager;
import ellalin.xenaddons.features.impl.dungeons.SecretRoutesModule;

/**
 * A room's route from RouteManager and the step the player is on. Steps are JSON objects whose
 * "secret" holds a "type" and a room-relative "location"; with Old Routes on, the route stored as
 * "NAME (old)" is taken when there is one.
 */
public class Room {
    public enum SECRET_TYPES {
        INTERACT, ITEM, BAT, NONE
    }

    public final String name;
    public JsonArray currentSecretRoute;
    public int currentSecretIndex;
    public JsonObject currentSecretWaypoints;

    public Room(String name) {
        this.name = name;
        reloadRouteData();
    }

    public void reloadRouteData() {
        // Old routes apply only when the module exists and its Old Routes setting is on. If "NAME
        // (old)" has no route, the plain name is used.
        boolean old = SecretRoutesModule.INSTANCE != null && SecretRoutesModule.INSTANCE.oldRoutes.getValue();
        JsonArray route = old ? RouteManager.getRoutesForRoom(name + " (old)") : null;
        currentSecretRoute = route != null ? route : RouteManager.getRoutesForRoom(name);
        RouteManager.setCurrentRoom(name);
        goTo(0);
    }

    private void goTo(int index) {
        currentSecretIndex = index;
        RouteManager.setCurrentStep(index);
        // Past the last step, for example index 3 of a three-step route, the waypoints become
        // null, so secret() gives null and the lever position is cleared.
        currentSecretWaypoints = currentSecretRoute != null && index < currentSecretRoute.size()
                ? currentSecretRoute.get(index).getAsJsonObject() : null;
        SecretUtils.currentLeverPos = currentSecretWaypoints != null && currentSecretWaypoints.has("lever")
                ? SecretUtils.toBlockPos(currentSecretWaypoints.getAsJsonArray("lever")) : null;
    }

    private JsonObject secret() {
        return currentSecretWaypoints != null && currentSecretWaypoints.has("secret") ? currentSecretWaypoints.getAsJsonObject("secret") : null;
    }

    public SECRET_TYPES getSecretType() {
        JsonObject secret = secret();
        if (secret == null || !secret.has("type")) return SECRET_TYPES.NONE;
        try {
            // The type is upper-cased first, so "item" gives ITEM; an unknown string gives NONE
            // instead of throwing.
            return SECRET_TYPES.valueOf(secret.get("type").getAsString().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return SECRET_TYPES.NONE;
        }
    }

    /**
     * The current secret's world position, or null when the step has none.
     */
    public BlockPos getSecretLocation() {
        JsonObject secret = secret();
        if (secret == null || !secret.has("location")) return null;
        return RoomRotationUtils.relativeToActual(SecretUtils.toBlockPos(secret.getAsJsonArray("location")),
                RoomDirectionUtils.roomDirection(), RoomDirectionUtils.roomCorner());
    }

    public void nextSecret() {
        // The index can reach the route's size, one past the last step, which is exactly what
        // isCompleted tests; it never goes beyond that.
        if (!isCompleted()) goTo(currentSecretIndex + 1);
    }

    public void nextSecretKeybind() {
        nextSecret();
    }

    public void lastSecretKeybind() {
        // Stops at step 0; going back from the first step does nothing.
        if (currentSecretIndex > 0) goTo(currentSecretIndex - 1);
    }

    public boolean isCompleted() {
        return currentSecretRoute == null || currentSecretIndex >= currentSecretRoute.size();
    }
}
