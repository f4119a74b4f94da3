/*
 * Adds a client "refill" subcommand with one literal per dungeon utility item. It counts how much
 * of that item the player already carries and sends a "gfs" server command for the shortfall up to
 * a target amount. Each target pairs the command argument, a SkyBlock item id, a default amount
 * and an optional vanilla item for stacks without a SkyBlock id. Stacks are identified by the id
 * in their custom data: the top-level "id" first, then one inside an extra-attributes compound.
 * The command only acts while the module is enabled, and the constructor turns it on.
 */
package ellalin.xenaddons.features.impl.dungeons;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.utils.ChatUtils;

public class RefillModule extends ellalin.xenaddons.features.Module {
    private enum RefillTarget {
        PEARL("pearl", "ENDER_PEARL", 16, Items.ENDER_PEARL),
        TNT("tnt", "SUPERBOOM_TNT", 64, Items.TNT),
        LEAP("leap", "SPIRIT_LEAP", 16, null),
        TWAP("twap", "TWILIGHT_ARROW_POISON", 8, null),
        TAP("tap", "TOXIC_ARROW_POISON", 8, null),
        JERRY("jerry", "INFLATABLE_JERRY", 64, null),
        DECOY("decoy", "DUNGEON_DECOY", 64, null);

        private final String argument;
        private final String skyBlockId;
        private final int targetAmount;
        /**
         * Only consulted for stacks with no SkyBlock id; when null, such stacks never match this
         * target.
         */
        private final Item vanillaFallback;

        RefillTarget(String argument, String skyBlockId, int targetAmount, Item vanillaFallback) {
            this.argument = argument;
            this.skyBlockId = skyBlockId;
            this.targetAmount = targetAmount;
            this.vanillaFallback = vanillaFallback;
        }
    }

    public RefillModule() {
        super("Refill", "Refills dungeon utility items with /xa refill", Category.DUNGEON);
        setEnabled(true);
    }

    public static LiteralArgumentBuilder<FabricClientCommandSource> createCommand() {
        LiteralArgumentBuilder<FabricClientCommandSource> command = ClientCommands
                .literal("refill")
                .executes(context -> {
                    // A bare "refill" with no item only prints the usage line and returns 0.
                    ChatUtils.error("Usage: /xa refill <pearl|tnt|leap|twap|tap|jerry|decoy> [amount]");
                    return 0;
                });

        for (RefillTarget target : RefillTarget.values()) {
            // Without an amount, the target's default is used; with one (an integer of at least
            // 1), that number is the desired total, not an amount to add.
            command.then(ClientCommands.literal(target.argument)
                    .executes(context -> refill(target, target.targetAmount))
                    .then(ClientCommands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(context -> {
                                int amount = IntegerArgumentType.getInteger(context, "amount");
                                return refill(target, amount);
                            })));
        }

        return command;
    }

    private static int refill(RefillTarget target, int targetAmount) {
        // The command is static, so it looks up the registered module instance to check whether it
        // is enabled.
        RefillModule module = ModuleManager.getModule(RefillModule.class);
        if (module == null || !module.isEnabled()) {
            ChatUtils.error("The Refill feature must be enabled in the Dungeon category.");
            return 0;
        }

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || player.connection == null) {
            ChatUtils.error("You must be connected to a server to use Refill.");
            return 0;
        }

        int currentAmount = countTarget(player, target, targetAmount);
        // Example: a pearl target of 16 while carrying 10 sends "gfs ENDER_PEARL 6". The method
        // returns 1 whether or not the server grants the items.
        int missingAmount = Math.max(0, targetAmount - currentAmount);
        if (missingAmount == 0) {
            ChatUtils.info("Already refilled at max.");
            return 1;
        }

        player.connection.sendCommand("gfs " + target.skyBlockId + " " + missingAmount);
        return 1;
    }

    private static int countTarget(LocalPlayer player, RefillTarget target, int targetAmount) {
        int amount = 0;
        Inventory inventory = player.getInventory();

        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!matches(stack, target)) {
                continue;
            }

            amount += stack.getCount();
            // Stops early and caps the result at the target, so the count never exceeds
            // targetAmount and the missing amount becomes 0.
            if (amount >= targetAmount) {
                return targetAmount;
            }
        }
        return amount;
    }

    private static boolean matches(ItemStack stack, RefillTarget target) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }

        String skyBlockId = getSkyBlockId(stack);
        // A stack with any SkyBlock id is compared by that id alone, uppercased first. A different
        // SkyBlock id therefore never falls through to the vanilla check, even when the base item
        // is an ender pearl or TNT.
        if (skyBlockId != null) {
            return target.skyBlockId.equals(skyBlockId.toUpperCase(Locale.ROOT));
        }

        return target.vanillaFallback != null && stack.is(target.vanillaFallback);
    }

    private static String getSkyBlockId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }

        CompoundTag root = customData.copyTag();
        String directId = root.getStringOr("id", "");
        if (!directId.isBlank()) {
            return directId;
        }

        // Tries "ExtraAttributes" and then "extra_attributes"; a missing compound or a blank id
        // both count as no SkyBlock id.
        CompoundTag extra = root.getCompound("ExtraAttributes").orElse(root.getCompound("extra_attributes").orElse(null));
        if (extra == null) {
            return null;
        }

        String extraId = extra.getStringOr("id", "");
        return extraId.isBlank() ? null : extraId;
    }
}
