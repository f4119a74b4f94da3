package ellalin.xenaddons.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import xenhost.HostRun;

/**
 * The config screen, drawn by NanoVG on the stand-in window's OpenGL context. Its layout on the
 * 640x360 GUI: panels MISC, DUNGEON, DEV with rows 16 high from y 48, centred at x 78, 207 and 336;
 * the search field at 320,336 and its HUD button at 397,336. A right click opens a row's settings.
 */
class ClickGuiTest {
    @TempDir
    Path gameDir;

    private static final String[] OPEN = {"join", "command xa", "tick", "wait 400", "render"};

    private static String[] lines(String... steps) {
        List<String> lines = new ArrayList<>(List.of(OPEN));
        for (String step : steps) lines.addAll(List.of(step.split(";")));
        lines.add("stop");
        return lines.toArray(String[]::new);
    }

    /**
     * A left or right click at x, y (press and release).
     */
    private static String click(int x, int y, int button) {
        return "mouse " + x + " " + y + ";press " + button + ";release " + button;
    }

    /**
     * Opens a row's settings and draws twice, as frames do, so the widgets have their places.
     */
    private static String expand(int x, int y) {
        return click(x, y, 1) + ";wait 300;render;render";
    }

    private JsonObject settings(String module) throws Exception {
        return module(module).getAsJsonObject("settings");
    }

    private JsonObject module(String module) throws Exception {
        String json = Files.readString(gameDir.resolve("config/xenaddons_config.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("Modules").getAsJsonObject(module);
    }

    @Test
    void rowClickTogglesTheModuleSearchFiltersAndEscSavesForTheNextStart() throws Exception {
        String out = HostRun.run(gameDir, lines(click(80, 135, 0), click(320, 336, 0) + ";type peek;render;render",
                click(78, 55, 0), "key 256"));
        assertTrue(HostRun.inOrder(out, "[screen] ClickGUI", "[screen] none"), out);
        assertTrue(module("Cursor 1.8.9").get("enabled").getAsBoolean());
        // With "peek" searched, Peek Chat is the first row of its panel.
        assertTrue(module("Peek Chat").get("enabled").getAsBoolean());
        assertEquals(false, module("Bazaar/AH Quick Search").get("enabled").getAsBoolean());

        HostRun.run(gameDir, lines(click(80, 135, 0), "key 256"));
        assertEquals(false, module("Cursor 1.8.9").get("enabled").getAsBoolean());
        assertTrue(module("Peek Chat").get("enabled").getAsBoolean());
    }

    @Test
    void hudButtonAndEditHudRowOpenTheHudEditorOverTheScreen() throws Exception {
        String out = HostRun.run(gameDir, lines(click(397, 336, 0), "key 256", "render", click(336, 87, 0)));
        assertTrue(HostRun.inOrder(out, "[screen] ClickGUI", "[screen] HudEditorScreen", "[screen] ClickGUI",
                "[screen] HudEditorScreen"), out);
    }

    @Test
    void switchDropdownAndKeybindWidgetsChangeTheirSettings() throws Exception {
        String out = HostRun.run(gameDir, lines(expand(78, 119), click(121, 150, 0), click(77, 178, 0) + ";render",
                click(45, 201, 0), expand(78, 298), click(110, 306, 0), "key 75", "render;wait 300",
                click(110, 306, 0), click(110, 306, 3), "key 256"));
        assertTrue(out.contains("[host] key 75 handled"), out);
        JsonObject copyChat = settings("Copy Chat");
        assertTrue(copyChat.get("Ctrl Click").getAsBoolean());
        assertEquals("Left Copy", copyChat.get("Copy Mode").getAsString());
        // A mouse button is stored as -100 + button.
        assertEquals(-97, settings("Peek Chat").get("Peek Key").getAsInt());
    }

    @Test
    void textInputKeepsItsLimitButtonRunsItsActionAndSliderFollowsTheMouse() throws Exception {
        StringBuilder scroll = new StringBuilder("mouse 207 250");
        for (int i = 0; i < 14; i++) scroll.append(";scroll -1");
        String out = HostRun.run(gameDir, lines(expand(207, 167), click(250, 236, 0) + ";render;render",
                click(206, 309, 0), click(206, 264, 0) + ";type " + "X".repeat(60), expand(207, 167),
                expand(207, 263), scroll + ";render;render", "mouse 207 306;press;render;release", "key 256"));
        assertTrue(out.contains("[sound] xenaddons:reminder_gate.fah"), out);
        String text = settings("Milestone Reminder").get("Reminder Text").getAsString();
        assertEquals(64, text.length(), text);
        assertTrue(text.startsWith("&cMilestone l") && text.contains("XXX"), text);
        // Line width runs from 1 to 10: the middle of the track gives 6.
        assertEquals(6.0, settings("SecretRoutes").get("Line width").getAsDouble());
    }

    @Test
    void colourPickerSetsTheMenuColourWhichTheScreenTakesTwoSecondsLaterAndKeepsItsHueThroughBlack() throws Exception {
        String out = HostRun.run(gameDir, lines(expand(336, 55), click(376, 87, 0) + ";wait 300;render;render",
                "mouse 317 160;press;render;release", "render;pixel 297 462", "wait 2600;tick;render;pixel 297 462",
                "mouse 282 153;press;mouse 282 170;render;release;render", "mouse 334 99;press;render;release"));
        // Refill is on, so its accent bar shows the menu colour: still the old one, then the new.
        assertTrue(HostRun.inOrder(out, "[pixel] 297,462 #FFA020F0", "[pixel] 297,462 #FF24F020"), out);
        // Black at the square's bottom edge has no hue; the top right corner then is the green hue.
        java.awt.Color color = new java.awt.Color(settings("Colors").get("Menu Color").getAsInt());
        assertTrue(color.getGreen() > 0xF0 && color.getRed() < 0x20 && color.getBlue() < 0x20, color.toString());
    }
}
