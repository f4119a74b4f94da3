/*
 * Registers client-side slash aliases that send longer server commands. init must be called for
 * the registration callback to be hooked. Each alias checks at run time, through the module
 * instance looked up by name, that the module and its own setting are on; otherwise it returns 0
 * and sends nothing. Because settings are read only when an alias runs, toggling them takes effect
 * without registering again. Every alias is also registered with its first letter capitalized, and
 * /lsb and /ld send timed command sequences from a background thread.
 */
package ellalin.xenaddons.features.impl.misc;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

import ellalin.xenaddons.features.Category;
import ellalin.xenaddons.features.Module;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.settings.BooleanSetting;

public class CommandAliasesModule extends Module {

    /**
     * Each flag gates one alias group and is read through the lambdas in init.
     */
    public final BooleanSetting warpDungeon = new BooleanSetting("/d, /dung", true);
    public final BooleanSetting allInvite = new BooleanSetting("/ai", true);
    public final BooleanSetting kickOffline = new BooleanSetting("/pko", true);
    public final BooleanSetting partyDisband = new BooleanSetting("/pd", true);
    public final BooleanSetting partyKick = new BooleanSetting("/pk", true);
    public final BooleanSetting partyTransfer = new BooleanSetting("/pt", true);
    public final BooleanSetting lobbySb = new BooleanSetting("/lsb, /ld", true);
    public final BooleanSetting floorShortcuts = new BooleanSetting("/f1-f7, /m1-m7", true);

    public CommandAliasesModule() {
        super("Command Aliases", "Useful warp and utility command shortcuts", Category.MISC);
        registerSetting(warpDungeon);
        registerSetting(allInvite);
        registerSetting(kickOffline);
        registerSetting(partyDisband);
        registerSetting(partyKick);
        registerSetting(partyTransfer);
        registerSetting(lobbySb);
        registerSetting(floorShortcuts);
    }

    /**
     * The lookup key must equal the name passed to super(). isEnabled treats a missing module as
     * disabled.
     */
    private static CommandAliasesModule getInstance() {
        return (CommandAliasesModule) ModuleManager.getModule("Command Aliases");
    }

    /**
     * Static helper that takes a setting selector. Inside it, mod.isEnabled() calls the inherited
     * no-argument module check.
     */
    private static boolean isEnabled(java.util.function.Function<CommandAliasesModule, BooleanSetting> setting) {
        CommandAliasesModule mod = getInstance();
        return mod != null && mod.isEnabled() && setting.apply(mod).getValue();
    }

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // /d and /dung share the same setting and the same target command.
            registerSimple(dispatcher, "d", context -> {
                if (!isEnabled(mod -> mod.warpDungeon)) return 0;
                return runCommand("warp dh");
            });
            registerSimple(dispatcher, "dung", context -> {
                if (!isEnabled(mod -> mod.warpDungeon)) return 0;
                return runCommand("warp dh");
            });
            registerSimple(dispatcher, "ai", context -> {
                if (!isEnabled(mod -> mod.allInvite)) return 0;
                return runCommand("p settings allinvite");
            });
            registerSimple(dispatcher, "pko", context -> {
                if (!isEnabled(mod -> mod.kickOffline)) return 0;
                return runCommand("p kickoffline");
            });
            registerSimple(dispatcher, "pd", context -> {
                if (!isEnabled(mod -> mod.partyDisband)) return 0;
                return runCommand("p disband");
            });

            // The player argument is a single space-free word. The bare literal has no executes,
            // so /pk with no name does not run this handler.
            registerPlayerArg(dispatcher, "pk", context -> {
                if (!isEnabled(mod -> mod.partyKick)) return 0;
                return runCommand("p kick " + StringArgumentType.getString(context, "player"));
            });
            registerPlayerArg(dispatcher, "pt", context -> {
                if (!isEnabled(mod -> mod.partyTransfer)) return 0;
                return runCommand("p transfer " + StringArgumentType.getString(context, "player"));
            });

            // Returns 1 at once; the commands themselves are sent later by executeLsb.
            registerSimple(dispatcher, "lsb", context -> {
                if (!isEnabled(mod -> mod.lobbySb)) return 0;
                executeLsb();
                return 1;
            });
            registerSimple(dispatcher, "ld", context -> {
                if (!isEnabled(mod -> mod.lobbySb)) return 0;
                executeLd();
                return 1;
            });

            // Each floor alias maps to the instance name passed to joininstance, e.g. /m3 sends
            // "joininstance MASTER_CATACOMBS_FLOOR_THREE".
            registerJoinCommand(dispatcher, "f1", "CATACOMBS_FLOOR_ONE");
            registerJoinCommand(dispatcher, "f2", "CATACOMBS_FLOOR_TWO");
            registerJoinCommand(dispatcher, "f3", "CATACOMBS_FLOOR_THREE");
            registerJoinCommand(dispatcher, "f4", "CATACOMBS_FLOOR_FOUR");
            registerJoinCommand(dispatcher, "f5", "CATACOMBS_FLOOR_FIVE");
            registerJoinCommand(dispatcher, "f6", "CATACOMBS_FLOOR_SIX");
            registerJoinCommand(dispatcher, "f7", "CATACOMBS_FLOOR_SEVEN");
            registerJoinCommand(dispatcher, "m1", "MASTER_CATACOMBS_FLOOR_ONE");
            registerJoinCommand(dispatcher, "m2", "MASTER_CATACOMBS_FLOOR_TWO");
            registerJoinCommand(dispatcher, "m3", "MASTER_CATACOMBS_FLOOR_THREE");
            registerJoinCommand(dispatcher, "m4", "MASTER_CATACOMBS_FLOOR_FOUR");
            registerJoinCommand(dispatcher, "m5", "MASTER_CATACOMBS_FLOOR_FIVE");
            registerJoinCommand(dispatcher, "m6", "MASTER_CATACOMBS_FLOOR_SIX");
            registerJoinCommand(dispatcher, "m7", "MASTER_CATACOMBS_FLOOR_SEVEN");
        });
    }


    /**
     * Reports success even when no player exists and nothing is sent.
     */
    private static int runCommand(String cmd) {
        if (Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.connection.sendCommand(cmd);
        }
        return 1;
    }

    private static void registerJoinCommand(
            CommandDispatcher<FabricClientCommandSource> dispatcher,
            String alias,
            String floor
    ) {
        // The floorShortcuts setting gates all fourteen floor aliases.
        registerSimple(dispatcher, alias, context -> {
            if (!isEnabled(mod -> mod.floorShortcuts)) return 0;
            return runCommand("joininstance " + floor);
        });
    }

    /**
     * Example: "d" also registers "D", and "f1" also registers "F1". The equality check skips a
     * second registration when capitalizing changes nothing.
     */
    private static void registerSimple(
            CommandDispatcher<FabricClientCommandSource> dispatcher,
            String command,
            Command<FabricClientCommandSource> execution
    ) {
        dispatcher.register(ClientCommands.literal(command).executes(execution));
        String capitalized = capitalizeFirst(command);
        if (!capitalized.equals(command)) {
            dispatcher.register(ClientCommands.literal(capitalized).executes(execution));
        }
    }

    /**
     * Builds a separate tree for the capitalized literal, with the same argument name so the
     * shared handler can read "player".
     */
    private static void registerPlayerArg(
            CommandDispatcher<FabricClientCommandSource> dispatcher,
            String command,
            Command<FabricClientCommandSource> execution
    ) {
        LiteralArgumentBuilder<FabricClientCommandSource> base = ClientCommands.literal(command)
                .then(ClientCommands.argument("player", StringArgumentType.word()).executes(execution));
        dispatcher.register(base);
        String capitalized = capitalizeFirst(command);
        if (!capitalized.equals(command)) {
            LiteralArgumentBuilder<FabricClientCommandSource> cap = ClientCommands.literal(capitalized)
                    .then(ClientCommands.argument("player", StringArgumentType.word()).executes(execution));
            dispatcher.register(cap);
        }
    }

    /**
     * Null or empty input is returned unchanged; only the first character is uppercased.
     */
    private static String capitalizeFirst(String input) {
        if (input == null || input.isEmpty()) return input;
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    private static void executeLsb() {
        // The sleeps run on a separate thread, so the client thread is not blocked during the 500
        // ms gap between the two commands; each command is handed to the client thread to send.
        new Thread(() -> {
            try {
                Minecraft.getInstance().execute(() -> runCommand("l"));
                Thread.sleep(500);
                Minecraft.getInstance().execute(() -> runCommand("play sb"));
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Works like executeLsb but adds a third step. "l" is sent at about 0 ms, "play sb" at about
     * 500 ms and "warp dh" at about 2700 ms. An exception, including an interrupt, skips whatever
     * steps remain.
     */
    private static void executeLd() {
        new Thread(() -> {
            try {
                Minecraft.getInstance().execute(() -> runCommand("l"));
                Thread.sleep(500);
                Minecraft.getInstance().execute(() -> runCommand("play sb"));
                Thread.sleep(2200);
                Minecraft.getInstance().execute(() -> runCommand("warp dh"));
            } catch (Exception ignored) {
            }
        }).start();
    }
}
