/*
 * Shows dungeon secret routes: it registers the display, filter and keybind settings, loads
 * routes, starts the dungeon scanner and event handlers, and hooks a pre-render callback. On each
 * client tick, while the module is enabled, it forwards the tick to SecretRoutesEvents and watches
 * two keys so that each fresh press moves the current room's route one step forward or back.
 * Before each render, onPreRender draws the current Room's waypoints, optionally every remaining
 * step and all secrets. When a room reports completion, SecretRouteProgressTracker records it so
 * that room's route stops drawing.
 */
package ellalin.xenaddons.features.impl.dungeons;

import java.awt.Color;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import org.lwjgl.glfw.GLFW;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.AnotherRenderingUtil;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.LocationUtils;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.OnEnterNewRoom;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.Room;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.SecretRouteProgressTracker;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.SecretRoutesEvents;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.SecretUtils;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonScanner;
import ellalin.xenaddons.settings.BooleanSetting;
import ellalin.xenaddons.settings.ColorSetting;
import ellalin.xenaddons.settings.KeybindSetting;
import ellalin.xenaddons.settings.NumberSetting;

public class SecretRoutesModule extends Module {
    /**
     * Assigned by the constructor, so it is null until a module is built and then refers to the
     * most recently built one.
     */
    public static SecretRoutesModule INSTANCE;

    // --- Display ---
    public final BooleanSetting renderRoutes = new BooleanSetting("Render Routes", true);
    public final BooleanSetting wholeRoute = new BooleanSetting("Full route", false);
    public final BooleanSetting allSteps = new BooleanSetting("Render steps", false);
    public final BooleanSetting allSecrets = new BooleanSetting("All secrets", false);
    public final BooleanSetting oldRoutes = new BooleanSetting("Old Routes", false);

    // --- Line/Box ---
    public final BooleanSetting renderLines = new BooleanSetting("Render Lines", true);
    public final ColorSetting lineColor = new ColorSetting("Line color", new Color(255, 0, 0).getRGB());
    public final NumberSetting lineWidth = new NumberSetting("Line width", 2.0, 1.0, 10.0, 1.0);
    public final NumberSetting boxAlpha = new NumberSetting("AABB Alpha", 1.0, 0.0, 1.0, 0.1);

    // --- Type filters ---
    public final BooleanSetting renderEtherwarps = new BooleanSetting("Etherwarps", true);
    public final BooleanSetting renderMines = new BooleanSetting("Mines", true);
    public final BooleanSetting renderInteracts = new BooleanSetting("Interacts", false);
    public final BooleanSetting renderSuperboom = new BooleanSetting("Superbooms", true);
    public final BooleanSetting renderEnderpearls = new BooleanSetting("Enderpearls", false);
    public final BooleanSetting renderSecretsItem = new BooleanSetting("Item secrets", false);
    public final BooleanSetting renderSecretInteract = new BooleanSetting("Interact secrets", false);
    public final BooleanSetting renderSecretBat = new BooleanSetting("Bat secrets", false);

    public final BooleanSetting playerWaypointLine = new BooleanSetting("Player waypoint line", false);
    public final KeybindSetting nextSecretKey = new KeybindSetting("Next secret", -1);
    public final KeybindSetting previousSecretKey = new KeybindSetting("Previous secret", -1);
    /**
     * Key states from the previous tick, so holding a key steps the route once instead of once per
     * tick.
     */
    private boolean nextWasDown;
    private boolean previousWasDown;
    // --- Full block toggles ---
    public final BooleanSetting etherwarpFullBlock = new BooleanSetting("Etherwarp full block", false);
    public final BooleanSetting mineFullBlock = new BooleanSetting("Mine full block", false);
    public final BooleanSetting interactsFullBlock = new BooleanSetting("Interacts full block", false);
    public final BooleanSetting superboomsFullBlock = new BooleanSetting("Superbooms full block", false);
    public final BooleanSetting enderpearlFullBlock = new BooleanSetting("Enderpearl full block", false);
    public final BooleanSetting secretsItemFullBlock = new BooleanSetting("Item full block", false);
    public final BooleanSetting secretsInteractFullBlock = new BooleanSetting("Interact full block", false);
    public final BooleanSetting secretsBatFullBlock = new BooleanSetting("Bat full block", false);

    public SecretRoutesModule() {
        super("SecretRoutes", "Displays secret routes in dungeons", Category.DUNGEON);
        INSTANCE = this;

        allSteps.setValue(false);

        registerSetting(renderRoutes);
        registerSetting(wholeRoute);
        registerSetting(allSecrets);
        registerSetting(oldRoutes);

        registerSetting(renderLines);
        registerSetting(lineColor);
        registerSetting(lineWidth);
        registerSetting(boxAlpha);
        registerSetting(renderEtherwarps);
        registerSetting(renderMines);
        registerSetting(renderInteracts);
        registerSetting(renderSuperboom);
        registerSetting(renderEnderpearls);
        registerSetting(renderSecretsItem);
        registerSetting(renderSecretInteract);
        registerSetting(renderSecretBat);

        registerSetting(playerWaypointLine);
        registerSetting(nextSecretKey);
        registerSetting(previousSecretKey);
        registerSetting(etherwarpFullBlock);
        registerSetting(mineFullBlock);
        registerSetting(interactsFullBlock);
        registerSetting(superboomsFullBlock);
        registerSetting(enderpearlFullBlock);
        registerSetting(secretsItemFullBlock);
        registerSetting(secretsInteractFullBlock);
        registerSetting(secretsBatFullBlock);

        RouteManager.loadRoutes();
        DungeonScanner.init();
        AnotherRenderingUtil.register();
        // The callback is a single static field, so only the most recently built module's
        // onPreRender is invoked.
        AnotherRenderingUtil.preRenderCallback = this::onPreRender;
        SecretRoutesEvents.init();

        // Switching route sets clears the secret and event state and reloads the current room's
        // route data, so the choice applies at once; outside a room nothing is reset.
        oldRoutes.setListener(v -> {
            Room room = OnEnterNewRoom.currentRoom;
            if (room == null) return;
            SecretUtils.resetValues();
            SecretRoutesEvents.resetState();
            room.reloadRouteData();
        });

        // The handler stays registered for the client's lifetime and checks isEnabled itself each
        // tick.
        ClientTickEvents.END_CLIENT_TICK.register((client) -> {
            if (isEnabled()) {
                SecretRoutesEvents.onTick(client);
                // A fresh press of a bound key steps the route while no screen is open.
                boolean next = isDown(nextSecretKey.getKey());
                boolean previous = isDown(previousSecretKey.getKey());
                if (client.screen == null && next && !nextWasDown) nextSecret();
                if (client.screen == null && previous && !previousWasDown) previousSecret();
                // Stored even while a screen is open, so a key held while the screen closes does
                // not count as a new press.
                nextWasDown = next;
                previousWasDown = previous;
            }
        });

    }

    /**
     * A key, or a mouse button stored as -100 + button; -1 is unbound.
     */
    private boolean isDown(int key) {
        // Mouse buttons map back by adding 100: a stored -100 reads button 0 and -99 reads button
        // 1. The key + 100 >= 0 check treats any value below -100 as not pressed.
        if (key == -1) return false;
        long window = mc.getWindow().handle();
        if (key < 0) return key + 100 >= 0 && GLFW.glfwGetMouseButton(window, key + 100) == GLFW.GLFW_PRESS;
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    public void nextSecret() {
        // Does nothing when no room is current; otherwise the Room moves its own route index.
        if (OnEnterNewRoom.currentRoom != null) OnEnterNewRoom.currentRoom.nextSecretKeybind();
    }

    public void previousSecret() {
        if (OnEnterNewRoom.currentRoom != null) OnEnterNewRoom.currentRoom.lastSecretKeybind();
    }

    /**
     * Runs before each frame. It draws only when the module and route rendering are on, the player
     * is in a dungeon and a room is current.
     */
    private void onPreRender() {
        if (!isEnabled() || !renderRoutes.getValue()) return;
        if (!LocationUtils.isInDungeons()) return;
        if (OnEnterNewRoom.currentRoom == null) return;
        // A completed room is recorded under the scanned room's key. After that, the tracker check
        // below keeps its route hidden even if isCompleted later returns false.
        if (OnEnterNewRoom.currentRoom.isCompleted()) {
            SecretRouteProgressTracker.markCurrentRoomCompleted();
            return;
        }
        if (SecretRouteProgressTracker.isCurrentRoomCompleted()) return;
        // The renderer reads line width and box alpha from static fields, so they are copied as
        // floats before any box is drawn.
        AnotherRenderingUtil.boxLineWidth = (float) lineWidth.getValue().doubleValue();
        AnotherRenderingUtil.filledBoxAlpha = (float) boxAlpha.getValue().doubleValue();
        try {
            Room room = OnEnterNewRoom.currentRoom;
            if (allSecrets.getValue()) SecretUtils.renderSecrets();

            // Full route draws every step from the current index to the end, passing each step's
            // index. With index 2 in a five-step route, steps 2, 3 and 4 are drawn. Otherwise only
            // the current waypoint object is drawn.
            if (wholeRoute.getValue() && room.currentSecretRoute != null) {
                for (int i = room.currentSecretIndex; i < room.currentSecretRoute.size(); i++) {
                    SecretUtils.renderingCallback(room.currentSecretRoute.get(i).getAsJsonObject(), i);
                }
            } else if (room.currentSecretWaypoints != null) {
                SecretUtils.renderingCallback(room.currentSecretWaypoints, room.currentSecretIndex);
            }
            SecretUtils.renderLockedChestLever();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
