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
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Input lines: the README lists them; blank lines and lines starting with # are skipped.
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
        org.lwjgl.glfw.GLFW.glfwMakeContextCurrent(mc.getWindow().handle());
        org.lwjgl.opengl.GL.createCapabilities();
        for (String name : client) {
            Object entrypoint = entrypoint(name, "client");
            if (entrypoint != null) ((ClientModInitializer) entrypoint).onInitializeClient();
        }
        // In this stub client commands are registered once, at start-up and before any join. In
        // Fabric this callback fires when the client receives the server's command tree, so there
        // it can run again on each join.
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
        String[] args = rest.isEmpty() ? new String[0] : rest.split(" ");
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
            case "chat" -> receive(mc, Component.literal(rest), false);
            case "actionbar" -> receive(mc, Component.literal(rest), true);
            case "title" -> mc.gui.setTitle(Component.literal(rest));
            case "subtitle" -> mc.gui.setSubtitle(Component.literal(rest));
            case "player-chat" -> playerChat(mc, Component.literal(rest));
            case "click" -> Screen.clickCommandAction(mc.player, rest, mc.screen);
            case "tick" -> {
                int ticks = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int i = 0; i < ticks; i++) tick(mc);
            }
            case "wait" -> sleep(Long.parseLong(rest));
            case "hud" -> mc.gui.extractRenderState(new GuiGraphicsExtractor(), DeltaTracker.ONE);
            case "render" -> {
                GuiGraphicsExtractor context = new GuiGraphicsExtractor();
                mc.gui.extractRenderState(context, DeltaTracker.ONE);
                if (mc.screen != null) mc.screen.extractRenderState(context, (int) mouseX, (int) mouseY, 1.0f);
            }
            case "pixel" -> Out.print("pixel", args[0] + "," + args[1] + " #" + String.format("%08X",
                    net.minecraft.client.gui.render.pip.PictureInPictureRenderer.pixel(Integer.parseInt(args[0]), Integer.parseInt(args[1]))));
            case "world" -> mc.gameRenderer.renderLevel(DeltaTracker.ONE);
            case "tab" -> {
                String name = args[0];
                String display = rest.length() > name.length() ? rest.substring(name.length() + 1) : null;
                mc.getConnection().getListedOnlinePlayers().add(new PlayerInfo(profile(name), display == null ? null : Component.literal(display)));
            }
            case "tab-clear" -> mc.getConnection().getListedOnlinePlayers().clear();
            case "tab-header" -> mc.gui.getTabList().setHeader(Component.literal(rest));
            case "tab-footer" -> mc.gui.getTabList().setFooter(Component.literal(rest));
            case "sidebar" -> mc.level.getScoreboard().addSidebarLine(rest);
            case "sidebar-clear" -> mc.level.getScoreboard().clearSidebar();
            case "pos" -> mc.player.setPos(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
            case "player" -> {
                AbstractClientPlayer other = new AbstractClientPlayer(profile(args[0]));
                other.setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
                mc.level.addEntity(other);
            }
            case "move" -> entity(mc, args[0]).setPos(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
            case "bat", "armorstand" -> {
                Entity entity = verb.equals("bat") ? new Bat() : new ArmorStand();
                entity.setPos(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]));
                if (args.length > 3) entity.startRiding(mc.level.getEntity(Integer.parseInt(args[3])));
                mc.level.addEntity(entity);
                Out.print("host", verb + " is entity " + entity.getId());
            }
            case "kill" -> mc.level.removeEntity(Integer.parseInt(args[0]), Entity.RemovalReason.KILLED);
            case "entity-event" -> mc.getConnection().handleEntityEvent(new ClientboundEntityEventPacket(Integer.parseInt(args[0]), Byte.parseByte(args[1])));
            case "block" -> mc.level.setBlock(new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2])),
                    BuiltInRegistries.BLOCK.register(args[3]).value().defaultBlockState());
            case "use-block" -> UseBlockCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND,
                    new BlockHitResult(new BlockPos(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]))));
            case "item" -> mc.player.getInventory().setItem(Integer.parseInt(args[0]), stack(rest.substring(args[0].length() + 1)));
            case "hold" -> mc.player.getInventory().setSelectedSlot(Integer.parseInt(args[0]));
            case "use" -> mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
            case "attack" -> mc.gameMode.attack(mc.player, mc.level.getEntity(Integer.parseInt(args[0])));
            case "tooltip" -> {
                ItemStack stack = args.length > 0 ? mc.player.getInventory().getItem(Integer.parseInt(args[0])) : hoveredStack(mc);
                for (Component line : Screen.getTooltipFromItem(mc, stack)) Out.print("tooltip", line.getString());
            }
            case "screen" -> openScreen(mc, args, rest);
            case "slot" -> ((AbstractContainerScreen<?>) mc.screen).getMenu().slots.get(Integer.parseInt(args[0]))
                    .set(stack(rest.substring(args[0].length() + 1)));
            case "close" -> mc.setScreen(null);
            case "mouse" -> {
                mouseX = Double.parseDouble(args[0]);
                mouseY = Double.parseDouble(args[1]);
                mc.mouseHandler.setPosition(mouseX, mouseY);
                org.lwjgl.glfw.GLFW.glfwSetCursorPos(mc.getWindow().handle(), mouseX * 2, mouseY * 2);
            }
            case "cursor" -> {
                double[] x = new double[1];
                double[] y = new double[1];
                org.lwjgl.glfw.GLFW.glfwGetCursorPos(mc.getWindow().handle(), x, y);
                Out.print("cursor", (int) x[0] + "," + (int) y[0]);
            }
            case "press" -> {
                int button = args.length > 0 ? Integer.parseInt(args[0]) : 0;
                int modifiers = args.length > 1 ? Integer.parseInt(args[1]) : 0;
                mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(button, modifiers), 1);
            }
            case "release" -> {
                int button = args.length > 0 ? Integer.parseInt(args[0]) : 0;
                mc.mouseHandler.onButton(mc.getWindow().handle(), new MouseButtonInfo(button, 0), 0);
            }
            case "drag" -> {
                double toX = Double.parseDouble(args[0]);
                double toY = Double.parseDouble(args[1]);
                if (mc.screen != null) mc.screen.mouseDragged(new MouseButtonEvent(toX, toY, new MouseButtonInfo(0, 0)), toX - mouseX, toY - mouseY);
                mouseX = toX;
                mouseY = toY;
                mc.mouseHandler.setPosition(mouseX, mouseY);
            }
            case "scroll" -> mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, Double.parseDouble(args[0]));
            case "key" -> {
                int modifiers = args.length > 1 ? Integer.parseInt(args[1]) : 0;
                // In this stub a key reaches only the open screen's keyPressed. In Minecraft the
                // keyboard handler also updates key mappings, so a key binding reacts even with no
                // screen open; here, with no screen, the key does nothing.
                boolean handled = mc.screen != null && mc.screen.keyPressed(new KeyEvent(Integer.parseInt(args[0]), 0, modifiers));
                Out.print("host", "key " + args[0] + (handled ? " handled" : " not handled"));
            }
            case "type" -> {
                for (int i = 0; i < rest.length(); i++) {
                    if (mc.screen != null) mc.screen.charTyped(new CharacterEvent(rest.charAt(i), 0));
                }
            }
            case "shift" -> mc.setShiftDown(rest.equals("on"));
            case "keydown", "keyup" -> glfw("xenhost_glfw_set_key", Integer.parseInt(args[0]), verb.equals("keydown") ? 1 : 0);
            case "buttondown", "buttonup" -> glfw("xenhost_glfw_set_button", Integer.parseInt(args[0]), verb.equals("buttondown") ? 1 : 0);
            default -> Out.print("host", "unknown input line: " + verb + " " + rest);
        }
    }

    /**
     * Holds a key or mouse button down (or lets it go) in the stand-in GLFW library, where modules
     * poll it.
     */
    private static void glfw(String function, int code, int action) {
        org.lwjgl.system.JNI.invokeV(code, action, org.lwjgl.glfw.GLFW.getLibrary().getFunctionAddress(function));
    }

    private static double mouseX;
    private static double mouseY;

    private static GameProfile profile(String name) {
        // The id is a name-based (version 3) UUID of the bare name, so a name gets the same id on
        // every run. Minecraft's offline mode hashes "OfflinePlayer:" plus the name, and online
        // accounts have random (version 4) UUIDs, so these ids match neither.
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    private static Entity entity(Minecraft mc, String nameOrId) {
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity.getName().getString().equals(nameOrId) || String.valueOf(entity.getId()).equals(nameOrId)) return entity;
        }
        throw new IllegalArgumentException("No entity " + nameOrId);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * "ID [COUNT] [NAME=...] [JSON custom data]", e.g. "ender_pearl 10" or
     * "paper 1 NAME=Spirit Leap {\"id\":\"SPIRIT_LEAP\"}".
     */
    private static ItemStack stack(String spec) {
        String json = null;
        int brace = spec.indexOf('{');
        if (brace >= 0) {
            json = spec.substring(brace);
            spec = spec.substring(0, brace).strip();
        }
        String name = null;
        int named = spec.indexOf("NAME=");
        if (named >= 0) {
            name = spec.substring(named + 5).strip();
            spec = spec.substring(0, named).strip();
        }
        String[] parts = spec.split(" ");
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.register(parts[0]).value(), parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        if (name != null) stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (json != null) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(CompoundTag.fromJson(JsonParser.parseString(json).getAsJsonObject())));
        return stack;
    }

    private static ItemStack hoveredStack(Minecraft mc) {
        if (mc.screen instanceof AbstractContainerScreen<?> container) {
            for (Slot slot : container.getMenu().slots) {
                if (mouseX >= slot.x && mouseX < slot.x + 16 && mouseY >= slot.y && mouseY < slot.y + 16) return slot.getItem();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * "chat [TEXT]", "inventory", or "container SIZE TITLE".
     */
    private static void openScreen(Minecraft mc, String[] args, String rest) {
        switch (args[0]) {
            case "chat" -> mc.setScreen(new ChatScreen(rest.length() > 5 ? rest.substring(5) : ""));
            // In this stub the inventory screen has a bare 36-slot menu. Minecraft's player
            // inventory menu has 46 slots, with the crafting result and grid, armour ahead of the
            // main inventory and the off-hand last, so a slot index here does not point at the
            // same slot in the game.
            case "inventory" -> mc.setScreen(new InventoryScreen(new AbstractContainerMenu(36)));
            case "container" -> mc.setScreen(new ContainerScreen(new AbstractContainerMenu(Integer.parseInt(args[1])),
                    Component.literal(rest.substring(args[0].length() + args[1].length() + 2))));
            default -> Out.print("host", "unknown screen " + args[0]);
        }
    }

    private static void join(Minecraft mc, String name) {
        ClientPacketListener connection = new ClientPacketListener();
        mc.player = new LocalPlayer(profile(name), connection);
        mc.gameMode = new MultiPlayerGameMode();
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
    private static void receive(Minecraft mc, Component message, boolean overlay) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) {
            Out.print("host", "hidden: " + message.getString());
            return;
        }
        // In this stub MODIFY_GAME never fires, so a listener that rewrites an incoming message
        // has no effect. Fabric passes the message through MODIFY_GAME between ALLOW_GAME and
        // GAME.
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
        if (overlay) {
            Out.print("action bar", message.getString());
        } else {
            mc.gui.getChat().addMessage(message);
        }
    }

    /**
     * A signed chat message from a player.
     */
    private static void playerChat(Minecraft mc, Component message) {
        if (!ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, new net.minecraft.network.chat.PlayerChatMessage(message.getString()),
                null, new net.minecraft.network.chat.ChatType.Bound(message), java.time.Instant.now())) {
            Out.print("host", "hidden: " + message.getString());
            return;
        }
        // In this stub no CHAT listener is called for an allowed player message, unlike Fabric,
        // which fires CHAT for it. The ALLOW_CHAT check above also gets a null sender and a signed
        // message that carries only the text.
        mc.gui.getChat().addMessage(message);
    }

    private static void tick(Minecraft mc) {
        mc.runTasks();
        mc.gui.getChat().tick();
        mc.gui.tick();
        // In this stub only END_CLIENT_TICK fires. In Fabric START_CLIENT_TICK also fires at the
        // start of every client tick, so listeners on it never run here.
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
            // In this stub feedback and errors are printed straight out instead of being added to
            // the chat HUD as Fabric's command source does, so the HUD and chat listeners never
            // see them.
            Out.print("chat", message.getString());
        }

        @Override
        public void sendError(Component message) {
            Out.print("chat", "§c" + message.getString());
        }
    }
}
