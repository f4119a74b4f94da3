/*
 * Sets up the client side of the mod: it starts services and feature modules, registers client
 * chat commands and opens GUI screens on request. Commands that open a screen only set a static
 * flag. An end-of-tick listener then checks each flag, clears it and opens the screen, so no
 * screen is set from inside a command callback. Most debug subcommands under xa first check that
 * DebugModule exists, is enabled and has that test's toggle on, and return 0 otherwise. Config is
 * loaded after the init calls, and a JVM shutdown hook saves it.
 */
package ellalin.xenaddons;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import ellalin.xenaddons.config.ConfigManager;
import ellalin.xenaddons.config.CustomPlayerScaleManager;
import ellalin.xenaddons.config.GoatedPlayersManager;
import ellalin.xenaddons.features.ModuleManager;
import ellalin.xenaddons.features.impl.dev.DebugModule;
import ellalin.xenaddons.features.impl.dungeons.AutoPetRuleTitleModule;
import ellalin.xenaddons.features.impl.dungeons.BatDeathAlertModule;
import ellalin.xenaddons.features.impl.dungeons.DungeonsStatsPFModule;
import ellalin.xenaddons.features.impl.dungeons.InvisibilityTimerModule;
import ellalin.xenaddons.features.impl.dungeons.LoadoutTitleModule;
import ellalin.xenaddons.features.impl.dungeons.MilestoneDisplayModule;
import ellalin.xenaddons.features.impl.dungeons.PosTitlesModule;
import ellalin.xenaddons.features.impl.dungeons.RefillModule;
import ellalin.xenaddons.features.impl.dungeons.ReminderGateModule;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonRoom;
import ellalin.xenaddons.features.impl.dungeons.secretroutes.dungeon.DungeonScanner;
import ellalin.xenaddons.gui.GuiInvButtonMenu;
import ellalin.xenaddons.render.music.MusicCaptureManager;
import ellalin.xenaddons.render.music.MusicRenderPipelines;
import ellalin.xenaddons.render.music.font.MusicMsdfFontManager;
import ellalin.xenaddons.render.nvg.XenNvgSpecialElementRenderer;
import ellalin.xenaddons.utils.ChatUtils;
import ellalin.xenaddons.utils.DungeonUtils;
import ellalin.xenaddons.utils.HypixelItemManager;
import ellalin.xenaddons.utils.KotlinGuiBridge;
import ellalin.xenaddons.utils.UpdateChecker;

public class XenAddonsClient implements ClientModInitializer {

/**
 * Pending-open flags, written by command callbacks and read by the END_CLIENT_TICK listener;
 * running the same command twice within one tick still opens a single screen.
 */
private static boolean openMenuNextTick = false;
private static boolean openEditorNextTick = false;
private static boolean openClickGUINextTick = false;

@Override
public void onInitializeClient() {
XenAddons.load();
HypixelItemManager.loadAsync();
ModuleManager.init();
MusicRenderPipelines.init();
// Each time the registry asks for a renderer, a new XenNvgSpecialElementRenderer is built on that
// context's buffer source.
PictureInPictureRendererRegistry.register(context -> new XenNvgSpecialElementRenderer(context.bufferSource()));
// Frees the music font and capture resources when the client stops, separately from the config
// save below.
ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
MusicMsdfFontManager.close();
MusicCaptureManager.cleanup();
});
DungeonUtils.init();
UpdateChecker.init(); // Initialize update checker
AutoPetRuleTitleModule.init(); // Initialize auto pet rule title
LoadoutTitleModule.init(); // Initialize loadout title
BatDeathAlertModule.init(); // Initialize bat death alert
GoatedPlayersManager.init(); // Initialize goated players
CustomPlayerScaleManager.init(); // Initialize custom player scale
ConfigManager.load();

// The save runs on its own thread when the JVM exits, so config is written even on exits that skip
// the CLIENT_STOPPING listener.
Runtime.getRuntime().addShutdownHook(new Thread(ConfigManager::save));

ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {

// register returns the built node; it is kept so the capitalized alias can reuse its command and
// redirect to it.
var invbuttonsNode = dispatcher.register(ClientCommands.literal("invbuttons")
.executes(context -> {
openMenuNextTick = true;
return 1;
}));
// The alias runs the lowercase node's action, and the redirect gives it the same subcommands.
dispatcher.register(ClientCommands.literal("Invbuttons").executes(invbuttonsNode.getCommand()).redirect(invbuttonsNode));

var pccNode = dispatcher.register(ClientCommands.literal("pcc")
.executes(context -> {
Minecraft mc = Minecraft.getInstance();
// Sends "chat party" to the server only when a player and its connection exist; otherwise it
// returns 0 to show nothing was done.
if (mc.player != null && mc.player.connection != null) {
mc.player.connection.sendCommand("chat party");
return 1;
}
return 0;
}));
dispatcher.register(ClientCommands.literal("Pcc").executes(pccNode.getCommand()).redirect(pccNode));

var xenaddonsNode = dispatcher.register(ClientCommands.literal("xenaddons")
.executes(context -> {
openClickGUINextTick = true;
return 1;
}));
dispatcher.register(ClientCommands.literal("Xenaddons").executes(xenaddonsNode.getCommand()).redirect(xenaddonsNode));

// The root xa node with no subcommand opens the config GUI through the executes at the end of this
// chain; each literal below is one subcommand.
var xaNode = dispatcher.register(
ClientCommands.literal("xa")
.then(ClientCommands.literal("hud")
.executes(context -> {
openEditorNextTick = true;
return 1;
})
)
.then(RefillModule.createCommand())
.then(ClientCommands.literal("pf")
.executes(context -> {
// Without DebugModule enabled and its PF toggle on, the command returns 0 silently and no debug
// run starts.
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enablePfStatsTest.getValue()) {
DungeonsStatsPFModule.debugTrigger("SamplePlayer");
ChatUtils.info("PF debug launched for SamplePlayer");
return 1;
}
return 0;
})
.then(ClientCommands.argument("player", StringArgumentType.word())
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enablePfStatsTest.getValue()) {
String player = StringArgumentType.getString(context, "player");
DungeonsStatsPFModule.debugTrigger(player);
ChatUtils.info("PF debug launched for " + player);
return 1;
}
return 0;
})
)
)
.then(ClientCommands.literal("title")
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enableTitleTest.getValue()) {
PosTitlesModule pm = ModuleManager.getModule(PosTitlesModule.class);
if (pm != null) pm.debugTrigger();
return 1;
}
return 0;
})
)
.then(ClientCommands.literal("petrule")
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enablePetRuleTest.getValue()) {
AutoPetRuleTitleModule ap = ModuleManager.getModule(AutoPetRuleTitleModule.class);
if (ap != null) ap.debugTrigger();
return 1;
}
return 0;
})
)
.then(ClientCommands.literal("ticlass")
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enableTiclassTest.getValue()) {
Minecraft mc = Minecraft.getInstance();
// The scan needs a server connection for the tab list; without one nothing is printed, yet the
// command still returns 1.
if (mc.getConnection() != null) {
ChatUtils.info("§aScanning player classes (Debug Mode)...");
DungeonUtils.updateClasses(); // Force update
ChatUtils.info("In Dungeon: " + DungeonUtils.inDungeon());

// For each listed tab player, prints the detected class (null if none, coloured gray §7) next to
// the raw tab display text, or "null" when there is none.
for (PlayerInfo entry : mc.getConnection().getListedOnlinePlayers()) {
String name = entry.getProfile().name();
Component display = entry.getTabListDisplayName();
String rawDisplay = display != null ? display.getString() : "null";
String clazz = DungeonUtils.getPlayerClass(name);
String color = clazz != null ? DungeonUtils.getClassColor(clazz) : "§7";
ChatUtils.info(color + name + " -> Class: " + clazz + " | Tab: " + rawDisplay);
}
if (mc.player != null) {
String myName = mc.player.getName().getString();
String myClass = DungeonUtils.getPlayerClass(mc.player);
int myClassLevel = DungeonUtils.getPlayerClassLevel(mc.player);
boolean uniqueClass = DungeonUtils.isUniqueClass();
PosTitlesModule pm = ModuleManager.getModule(PosTitlesModule.class);

ChatUtils.info("Self -> Class: " + myClass + " | Level: " + myClassLevel + " | UniqueClass: " + uniqueClass);
// The alert only shows when PosTitlesModule is enabled; an unresolved class is shown under the
// "Mage" label with a not-detected message.
if (pm != null && pm.isEnabled()) {
if (myClass != null) {
pm.showAlert(myName, myClass, "Class Detected via UUID!");
} else {
pm.showAlert(myName, "Mage", "Class NOT Detected (Still Defaulting Mage)");
}
}
}
}
return 1;
}
return 0;
})
)
.then(ClientCommands.literal("secretroom")
.executes(context -> {
DebugModule debugModule = ModuleManager.getModule(DebugModule.class);
if (debugModule != null && debugModule.isEnabled() && debugModule.enableSecretRoomTest.getValue()) {
Minecraft mc = Minecraft.getInstance();
if (mc.player == null) return 0;

// The block the player stands in: x = -3.7 gives -4.
int px = (int) Math.floor(mc.player.getX());
int pz = (int) Math.floor(mc.player.getZ());
org.joml.Vector2i center = DungeonScanner.getRoomCentre(px, pz);

ChatUtils.info("§b[SecretRoutes Debug]");
ChatUtils.info("Pos: " + px + ", " + pz);
ChatUtils.info("Room Center: " + center.x + ", " + center.y);
ChatUtils.info("In Dungeon: " + DungeonUtils.inDungeon());

// currentRoom is static state held by DungeonScanner; null means no room is known, and the command
// prints None.
DungeonRoom room = DungeonScanner.currentRoom;
if (room != null) {
ChatUtils.info("Current Room: §a" + room.data.name());
ChatUtils.info("Rotation: §e" + room.rotation);
} else {
ChatUtils.info("Current Room: §cNone (Scan failed or not triggered)");
}
return 1;
}
return 0;
})
)
.then(ClientCommands.literal("procs")
.executes(context -> {
var module = ModuleManager.getModule(InvisibilityTimerModule.class);
if (module == null) return 0;
// Unlike the other tests, procs needs no DebugModule toggle; it turns InvisibilityTimerModule on
// if it is off, then fires the alert.
if (!module.isEnabled()) module.setEnabled(true);
module.debugTriggerProcAlert();
return 1;
})
.then(ClientCommands.argument("type", StringArgumentType.word())
.executes(context -> {
var module = ModuleManager.getModule(InvisibilityTimerModule.class);
if (module == null) return 0;
if (!module.isEnabled()) module.setEnabled(true);

String type = StringArgumentType.getString(context, "type");
// Lowercasing with Locale.ROOT makes "Bonzo" become "bonzo" whatever the system locale is; both
// "phoenix" and "pheonix" pass the check and are forwarded unchanged.
String normalized = type == null ? "" : type.toLowerCase(Locale.ROOT);
if (!normalized.equals("spirit") && !normalized.equals("bonzo") && !normalized.equals("phoenix") && !normalized.equals("pheonix")) {
ChatUtils.error("Usage: /xa procs <spirit|bonzo|phoenix>");
return 0;
}

module.debugTriggerProc(normalized);
return 1;
})
)
)
.then(ClientCommands.literal("gate")
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enableGateTest.getValue()) {
var module = ModuleManager.getModule(ReminderGateModule.class);
if (module == null) return 0;
// The gate test turns ReminderGateModule on if it is off before triggering; the milestone test
// below does not change its module's enabled state.
if (!module.isEnabled()) module.setEnabled(true);
module.debugTrigger();
ChatUtils.info("Reminder Gate test triggered.");
return 1;
}
return 0;
})
)
.then(ClientCommands.literal("milestone")
.executes(context -> {
DebugModule debug = ModuleManager.getModule(DebugModule.class);
if (debug != null && debug.isEnabled() && debug.enableMilestoneTest.getValue()) {
var module = ModuleManager.getModule(MilestoneDisplayModule.class);
if (module == null) return 0;
module.debugTriggerReminder();
ChatUtils.info("Milestone Reminder test triggered.");
return 1;
}
return 0;
})
)
.executes(context -> {
openClickGUINextTick = true;
return 1;
})
);

// The capitalized alias runs xa's own action and redirects to it, so "/Xa hud" and similar
// subcommands also work.
dispatcher.register(ClientCommands.literal("Xa").executes(xaNode.getCommand()).redirect(xaNode));
});

ClientTickEvents.END_CLIENT_TICK.register(client -> {
// Each flag is cleared before its screen is opened, so a screen that throws or opens another
// screen does not cause a repeat on the next tick.
if (openMenuNextTick) {
openMenuNextTick = false;
client.setScreen(new GuiInvButtonMenu());
}
if (openEditorNextTick) {
openEditorNextTick = false;
// The current screen is passed to the bridge; if it returns null the flag is already cleared and
// no screen opens.
Screen hudEditor = KotlinGuiBridge.createHudEditorScreen(client.screen);
if (hudEditor != null) {
client.setScreen(hudEditor);
}
}
if (openClickGUINextTick) {
openClickGUINextTick = false;
// The config screen is opened by the bridge itself instead of through client.setScreen.
KotlinGuiBridge.openConfigScreen();
}
});

XenAddons.LOGGER.info("XenAddons loaded successfully!");
}

}
