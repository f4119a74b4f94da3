/*
 * Advances the current room's secret route from player activity: clicking the expected block,
 * staying near a bat, interact or item secret, or picking up one of the listed items. init
 * registers a block-use callback and two chat listeners. onTick is not registered by init and
 * needs a caller every client tick. Static fields hold the click debounce, two proximity timers
 * and an inventory snapshot between calls, and resetState clears them when the player leaves
 * dungeons. A locked-chest chat message turns on lever rendering and may call lastSecretKeybind
 * when the chest was the previous interact secret.
 */
package ellalin.xenaddons.features.impl.dungeons.secretroutes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

import ellalin.xenaddons.features.impl.dungeons.SecretRoutesModule;

public class SecretRoutesEvents {
    /**
     * A repeat main-hand click on the same block within this many milliseconds is ignored. For
     * example, clicks at 1000 and 1080 on one position are 80 ms apart, so the second is dropped.
     * A click on a different block is never debounced.
     */
    private static final long INTERACT_COOLDOWN = 110L;
    private static long lastInteractTime = 0L;
    private static BlockPos lastInteractPos = null;


    /**
     * Snapshot from the last checkItemPickup, mapping hover name to total count, so the next scan
     * can spot increases.
     */
    private static final Map<String, Integer> previousInventory = new HashMap<>();
    /**
     * Counts onTick calls that pass the early checks, so the inventory scan runs on every fifth
     * one.
     */
    private static int tickCounter = 0;
    /**
     * Together with itemProximityTarget, this records when the player first came within range of
     * the current item secret. Both are cleared whenever that dwell is interrupted.
     */
    private static long itemProximityStartMillis = 0L;
    private static BlockPos itemProximityTarget = null;

    /**
     * The same dwell timer as for items, kept separately for interact secrets so the two never
     * share a start time.
     */
    private static long interactProximityStartMillis = 0L;
    private static BlockPos interactProximityTarget = null;


    /**
     * Matched as case-insensitive substrings of a colour-stripped hover name, so any name
     * containing "Spirit Leap" counts.
     */
    public static final String[] VALID_SECRET_ITEMS = {
            "Decoy",
            "Defuse Kit",
            "Dungeon Chest Key",
            "Healing VIII",
            "Inflatable Jerry",
            "Spirit Leap",
            "Training Weights",
            "Trap",
            "Treasure Talisman"
    };

    /**
     * Call once. Registering twice would run each handler twice per event.
     */
    public static void init() {
        UseBlockCallback.EVENT.register(SecretRoutesEvents::onUseBlock);

        // GAME messages include action-bar overlays. They are checked the same way as chat.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> handleLockedChestMessage(message.getString()));

        // Returning true keeps the chat message visible. The listener only observes it.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            handleLockedChestMessage(message.getString());
            return true;
        });
    }

    /**
     * Always returns PASS, so the vanilla interaction goes ahead. This callback only watches
     * clicks.
     */
    public static InteractionResult onUseBlock(Player player, Level world, InteractionHand hand, BlockHitResult hitResult) {
        if (!SecretRoutesModule.INSTANCE.isEnabled()) return InteractionResult.PASS;
        if (!LocationUtils.isInDungeons()) return InteractionResult.PASS;
        // The use event fires once per hand. Skipping the off hand stops one click from being
        // processed twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        long currentTime = System.currentTimeMillis();
        BlockPos pos = hitResult.getBlockPos();
        // Debounce: the same position within INTERACT_COOLDOWN of the last accepted click.
        if (lastInteractPos != null && lastInteractPos.equals(pos) && (currentTime - lastInteractTime) < INTERACT_COOLDOWN)
            return InteractionResult.PASS;
        lastInteractTime = currentTime;
        lastInteractPos = pos;

        // Recorded before the block-type filter, so any accepted main-hand click is stored.
        // handleLockedChestMessage later compares against this.
        SecretUtils.lastInteract = pos;
        Block block = world.getBlockState(pos).getBlock();


        // Only chests, trapped chests, levers, player heads and skeleton skulls can count as
        // secret clicks.
        if (block != Blocks.CHEST && block != Blocks.TRAPPED_CHEST && block != Blocks.LEVER &&
                block != Blocks.PLAYER_HEAD && block != Blocks.SKELETON_SKULL)
            return InteractionResult.PASS;


        Room currentRoom = OnEnterNewRoom.currentRoom;
        if (currentRoom != null && currentRoom.getSecretType() == Room.SECRET_TYPES.INTERACT) {
            BlockPos interactPos = currentRoom.getSecretLocation();
            // The clicked position is compared directly with getSecretLocation, with no rotation
            // step.
            if (interactPos != null && pos.equals(interactPos)) {
                System.out.println("[SecretRoutes] Interacted with correct secret at " + pos);
                currentRoom.nextSecret();
            }
        }


        // currentLeverPos is stored relative to the room, so it is turned into world coordinates
        // using the room's direction and corner before comparing.
        if (block == Blocks.LEVER && SecretUtils.renderLever && SecretUtils.currentLeverPos != null) {
            // Convert relative lever position to actual world position for comparison
            BlockPos targetLever = RoomRotationUtils.relativeToActual(
                    SecretUtils.currentLeverPos,
                    RoomDirectionUtils.roomDirection(),
                    RoomDirectionUtils.roomCorner()
            );

            if (pos.equals(targetLever)) {
                SecretUtils.resetValues();
            }
        }

        return InteractionResult.PASS;
    }

    /**
     * Runs for every game and chat message, so the cheap guards come before the string work.
     */
    private static void handleLockedChestMessage(String message) {
        if (!SecretRoutesModule.INSTANCE.isEnabled()) return;
        if (!LocationUtils.isInDungeons()) return;
        if (message == null) return;

        // Removes section-sign colour and format codes, so "§cThat chest is locked!" becomes plain
        // text before matching.
        String clean = message.replaceAll("§[0-9a-fk-or]", "");
        if (!clean.toLowerCase().contains("that chest is locked")) return;


        // Set before any room checks, so lever rendering starts even when no route step can be
        // matched.
        SecretUtils.renderLever = true;


        Room currentRoom = OnEnterNewRoom.currentRoom;
        // An index of 0 or less has no previous step to inspect.
        if (currentRoom == null || currentRoom.currentSecretRoute == null || currentRoom.currentSecretIndex <= 0) return;

        // Any malformed step, such as a missing location, a short array or a wrong JSON type, is
        // swallowed. The route is then left as is, but renderLever stays true.
        try {
            // The step just before the current one. For example, index 3 reads step 2.
            JsonObject previousStep = currentRoom.currentSecretRoute.get(currentRoom.currentSecretIndex - 1).getAsJsonObject();
            if (previousStep.has("secret")) {
                JsonObject secret = previousStep.get("secret").getAsJsonObject();
                if (secret.has("type") && "interact".equalsIgnoreCase(secret.get("type").getAsString())) {
                    if (SecretUtils.lastInteract == null) return;

                    JsonArray loc = secret.get("location").getAsJsonArray();
                    BlockPos previousRelativeSecretPos = new BlockPos(
                            loc.get(0).getAsInt(),
                            loc.get(1).getAsInt(),
                            loc.get(2).getAsInt()
                    );


                    // The last click is converted to room-relative coordinates, because the route
                    // stores relative locations.
                    BlockPos relativeLastInteract = RoomRotationUtils.actualToRelative(
                            SecretUtils.lastInteract,
                            RoomDirectionUtils.roomDirection(),
                            RoomDirectionUtils.roomCorner()
                    );

                    // lastSecretKeybind is called only when the locked chest the player clicked is
                    // exactly the previous interact secret.
                    if (previousRelativeSecretPos.equals(relativeLastInteract)) {
                        currentRoom.lastSecretKeybind();
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    public static void onTick(Minecraft client) {
        if (!SecretRoutesModule.INSTANCE.isEnabled()) return;
        LocalPlayer player = client.player;
        if (player == null) return;
        // Leaving dungeons clears all tracking, so stale timers or snapshots don't carry into the
        // next run.
        if (!LocationUtils.isInDungeons()) {
            resetState();
            return;
        }


        Room currentRoom = OnEnterNewRoom.currentRoom;
        if (currentRoom != null) {
            Room.SECRET_TYPES secretType = currentRoom.getSecretType();
            BlockPos secretPos = currentRoom.getSecretLocation();

            if (secretPos != null) {
                BlockPos pPos = player.blockPosition();


                // The range is a cube of 5 blocks per axis, not a sphere. The route advances on
                // the first tick the player is inside it, with no dwell time.
                if (secretType == Room.SECRET_TYPES.BAT &&
                        Math.abs(pPos.getX() - secretPos.getX()) <= 5 &&
                        Math.abs(pPos.getY() - secretPos.getY()) <= 5 &&
                        Math.abs(pPos.getZ() - secretPos.getZ()) <= 5) {
                    System.out.println("[SecretRoutes] Near bat! Moving to next secret.");
                    currentRoom.nextSecret();
                }


                if (secretType == Room.SECRET_TYPES.INTERACT) {
                    // Interact and item secrets use a tighter cube of 2 blocks per axis.
                    boolean nearInteract = Math.abs(pPos.getX() - secretPos.getX()) <= 2 &&
                            Math.abs(pPos.getY() - secretPos.getY()) <= 2 &&
                            Math.abs(pPos.getZ() - secretPos.getZ()) <= 2;
                    if (nearInteract) {
                        long now = System.currentTimeMillis();
                        // A new or changed target restarts the timer instead of inheriting the old
                        // start time.
                        if (interactProximityTarget == null || !interactProximityTarget.equals(secretPos)) {
                            interactProximityTarget = secretPos;
                            interactProximityStartMillis = now;
                        } else if ((now - interactProximityStartMillis) >= 1200L) {
                            BlockPos stillTarget = currentRoom.getSecretLocation();
                            // The location and type are read again before advancing, so the step
                            // taken is still the one that was timed.
                            if (stillTarget != null && stillTarget.equals(interactProximityTarget) && currentRoom.getSecretType() == Room.SECRET_TYPES.INTERACT) {
                                System.out.println("[SecretRoutes] Interact proximity fallback triggered at " + stillTarget);
                                currentRoom.nextSecret();
                                interactProximityStartMillis = 0L;
                                interactProximityTarget = null;
                            }
                        }
                    } else {
                        interactProximityStartMillis = 0L;
                        interactProximityTarget = null;
                    }
                } else {
                    // Any non-interact secret clears the interact timer, so returning to an
                    // interact step always starts timing fresh.
                    interactProximityStartMillis = 0L;
                    interactProximityTarget = null;
                }


                if (secretType == Room.SECRET_TYPES.ITEM) {
                    boolean nearItem = Math.abs(pPos.getX() - secretPos.getX()) <= 2 &&
                            Math.abs(pPos.getY() - secretPos.getY()) <= 2 &&
                            Math.abs(pPos.getZ() - secretPos.getZ()) <= 2;
                    if (nearItem) {
                        long now = System.currentTimeMillis();
                        if (itemProximityTarget == null || !itemProximityTarget.equals(secretPos)) {
                            itemProximityTarget = secretPos;
                            itemProximityStartMillis = now;
                        } else if ((now - itemProximityStartMillis) >= 1200L) {
                            BlockPos stillTarget = currentRoom.getSecretLocation();
                            if (stillTarget != null && stillTarget.equals(itemProximityTarget) && currentRoom.getSecretType() == Room.SECRET_TYPES.ITEM) {
                                System.out.println("[SecretRoutes] Item proximity fallback triggered at " + stillTarget);
                                currentRoom.nextSecret();
                                itemProximityStartMillis = 0L;
                                itemProximityTarget = null;
                            }
                        }
                    } else {
                        itemProximityStartMillis = 0L;
                        itemProximityTarget = null;
                    }
                } else {
                    itemProximityStartMillis = 0L;
                    itemProximityTarget = null;
                }
            }
        }

        // The inventory is scanned every fifth counted tick to limit work. resetState sets the
        // counter back to zero.
        if (++tickCounter % 5 == 0) {
            checkItemPickup(player);
        }
    }

    private static void checkItemPickup(LocalPlayer player) {
        // Stacks with the same hover name are summed. For example, two slots of 1 "Decoy" give a
        // count of 2.
        Map<String, Integer> currentInventory = new HashMap<>();

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                String itemName = stack.getHoverName().getString();
                currentInventory.put(itemName, currentInventory.getOrDefault(itemName, 0) + stack.getCount());
            }
        }


        for (Map.Entry<String, Integer> entry : currentInventory.entrySet()) {
            String itemName = entry.getKey();
            int currentCount = entry.getValue();
            // A name missing from the snapshot counts as 0. The first scan after a reset therefore
            // treats every held secret item as newly picked up.
            int previousCount = previousInventory.getOrDefault(itemName, 0);

            if (currentCount > previousCount && isSecretItem(itemName)) {

                Room currentRoom = OnEnterNewRoom.currentRoom;
                // The type is read again for each entry, so one scan can advance more than once if
                // the next step is also an in-range item.
                if (currentRoom != null && currentRoom.getSecretType() == Room.SECRET_TYPES.ITEM) {
                    BlockPos itemPos = currentRoom.getSecretLocation();
                    if (itemPos != null) {
                        BlockPos pPos = player.blockPosition();

                        // distSqr of 100 or less means within 10 blocks in a straight line. This
                        // is looser than the 2-block dwell check.
                        if (pPos.distSqr(itemPos) <= 100) {
                            System.out.println("[SecretRoutes] Picked up secret item: " + itemName);
                            currentRoom.nextSecret();
                        }
                    }
                }
            }
        }


        // The snapshot is replaced, not merged. An item that leaves and later returns registers as
        // a new pickup.
        previousInventory.clear();
        previousInventory.putAll(currentInventory);
    }

    private static boolean isSecretItem(String itemName) {
        // Removes a section sign plus any one following character. A null name becomes "", which
        // contains none of the listed names.
        String normalized = itemName == null ? "" : itemName.replaceAll("§.","" ).toLowerCase();
        for (String item : VALID_SECRET_ITEMS) {
            if (normalized.contains(item.toLowerCase())) return true;
        }
        return false;
    }

    /**
     * Clears only this class's fields. SecretUtils and the current room are left unchanged.
     */
    public static void resetState() {
        previousInventory.clear();
        tickCounter = 0;
        itemProximityStartMillis = 0L;
        itemProximityTarget = null;
        interactProximityStartMillis = 0L;
        interactProximityTarget = null;
        lastInteractPos = null;
        lastInteractTime = 0L;
    }
}
