// Stand-in host: plays the game from standard input, a line a step, in place of Minecraft.
package xenhost.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Input lines (README lists them): join, disconnect, command TEXT, chat TEXT, click COMMAND,
 * tick [N], hud, stop; blank lines and lines starting with # are skipped.
 */
public final class Host {
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();

    private Host() {
    }

    public static void run(List<String> preLaunch, List<String> client) throws Exception {
        for (String name : preLaunch) {
            Object entrypoint = entrypoint(name, "preLaunch");
            if (entrypoint != null) ((PreLaunchEntrypoint) entrypoint).onPreLaunch();
        }
        Minecraft mc = new Minecraft();
        for (String name : client) {
            Object entrypoint = entrypoint(name, "client");
            if (entrypoint != null) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(COMMANDS, new net.minecraft.commands.CommandBuildContext() {
        });
        Out.print("host", "started");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String verb = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            if (verb.equals("stop")) break;
            step(mc, verb, rest);
        }
        stop(mc);
    }

    private static Object entrypoint(String name, String kind) throws ReflectiveOperationException {
        Class<?> type;
        try {
            type = Class.forName(name, true, Host.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Out.print("host", kind + " entrypoint " + name + " is not in this build");
            return null;
        }
        Out.print("host", "running " + kind + " entrypoint " + name);
        return type.getDeclaredConstructor().newInstance();
    }

    private static void step(Minecraft mc, String verb, String rest) {
        switch (verb) {
            case "join" -> join(mc, rest.isEmpty() ? "Player" : rest);
            case "disconnect" -> {
                ClientPacketListener connection = mc.getConnection();
                mc.player = null;
                mc.level = null;
                if (connection != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, mc);
                Out.print("host", "disconnected");
            }
            case "command" -> command(mc, rest.startsWith("/") ? rest.substring(1) : rest);
            case "chat" -> receive(mc, Component.literal(rest));
            case "click" -> Screen.clickCommandAction(mc.player, rest, mc.screen);
            case "tick" -> {
                int ticks = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int i = 0; i < ticks; i++) tick(mc);
            }
            case "hud" -> mc.gui.extractRenderState(new GuiGraphicsExtractor(), DeltaTracker.ONE);
            default -> Out.print("host", "unknown input line: " + verb + " " + rest);
        }
    }

    private static void join(Minecraft mc, String name) {
        ClientPacketListener connection = new ClientPacketListener();
        mc.player = new LocalPlayer(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name), connection);
        mc.level = new ClientLevel();
        mc.level.addEntity(mc.player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() {
        }, mc);
        Out.print("host", "joined as " + name);
    }

    /**
     * A typed command runs as a client command when one has that name; otherwise it goes to the
     * server.
     */
    private static void command(Minecraft mc, String text) {
        String name = text.split(" ", 2)[0];
        boolean client = COMMANDS.getRoot().getChildren().stream().anyMatch(node -> node.getName().equals(name));
        if (!client) {
            if (mc.getConnection() != null) mc.getConnection().sendCommand(text);
            return;
        }
        try {
            int result = COMMANDS.execute(text, new Source(mc));
            Out.print("host", "/" + text + " returned " + result);
        } catch (CommandSyntaxException e) {
            Out.print("chat", "§c" + e.getMessage());
            Out.print("host", "/" + text + " failed");
        }
    }

    /**
     * A message from the server: hidden when an ALLOW listener says so, else shown in chat.
     */
    private static void receive(Minecraft mc, Component message) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
            Out.print("host", "hidden: " + message.getString());
            return;
        }
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
        mc.gui.getChat().addMessage(message);
    }

    private static void tick(Minecraft mc) {
        mc.runTasks();
        mc.gui.getChat().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    private static void stop(Minecraft mc) {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        Out.print("host", "stopped");
        System.exit(0);
    }

    private record Source(Minecraft client) implements FabricClientCommandSource {
        @Override
        public Minecraft getClient() {
            return client;
        }

        @Override
        public void sendFeedback(Component message) {
            Out.print("chat", message.getString());
        }

        @Override
        public void sendError(Component message) {
            Out.print("chat", "§c" + message.getString());
        }
    }
}
