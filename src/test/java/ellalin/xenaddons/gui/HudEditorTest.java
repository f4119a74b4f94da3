/*
 * Drives the HUD editor in the host with scripted mouse and key input, then reads the Players
 * Leaped settings that Esc saved to the config file. One test moves and scales the element; the
 * other checks that Ctrl+Shift+R restores the defaults.
 */
package ellalin.xenaddons.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import xenhost.HostRun;

/**
 * The HUD editor on the 640x360 GUI: the Players Leaped preview ("2/4 Players Leaped", 108 wide)
 * starts centred at 266,68.
 */
class HudEditorTest {
    @TempDir
    Path gameDir;

    /**
     * The file is read only after the run, and it holds what Escape saved.
     */
    private JsonObject playersLeaped() throws Exception {
        String json = Files.readString(gameDir.resolve("config/xenaddons_config.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("Modules")
                .getAsJsonObject("Players Leaped").getAsJsonObject("settings");
    }

    @Test
    void dragScrollAndArrowsMoveAndScaleAnElementAndEscSavesIt() throws Exception {
        // GLFW codes: 262 is Right, 264 with modifier 1 is Shift+Down, and 256 is Escape; the
        // scroll of -1 over the element shrinks it.
        String out = HostRun.run(gameDir, "join", "command xa hud", "tick", "render", "mouse 300 72", "press",
                "drag 120 250", "release", "mouse 120 250", "scroll -1", "render", "key 262", "key 264 1", "key 256", "stop");
        assertTrue(HostRun.inOrder(out, "[screen] HudEditorScreen", "[screen] none"), out);
        for (String label : new String[] {"Pos Titles", "AutoPet / Loadout Titles", "Players Leaped", "Invisibility timer",
                "Milestone Reminder", "Mask proc alert", "Reminder Gate", "Spotify Overlay"}) {
            assertTrue(out.contains("[draw text] \"" + label + "\""), label);
        }
        JsonObject settings = playersLeaped();
        // Dragged by the grab point to a left edge of 86: 86 - 266 = -180; then Right moves 1 even
        // though the 0.95 scale makes the box 103 wide, and Shift+Down moves 8.
        assertEquals(-179.0, settings.get("HUD Offset X").getAsDouble());
        // The grab point is 4 below the top at 68, so dropping at y 250 puts the top at 246, and
        // Shift+Down adds 8 to make 254.
        assertEquals(254.0, settings.get("HUD Y").getAsDouble());
        // One scroll step down takes the scale from 1.0 to 0.95.
        assertEquals(0.95, settings.get("HUD Scale").getAsDouble());
    }

    @Test
    void ctrlShiftRResetsEveryElementWithNothingUnderTheCursor() throws Exception {
        // Non-default values on a disabled module show that the reset reaches elements that are
        // not enabled.
        HostRun.config(gameDir, "{\"Modules\": {\"Players Leaped\": {\"enabled\": false, \"settings\": "
                + "{\"HUD Offset X\": -180.0, \"HUD Y\": 246.0, \"HUD Scale\": 2.0}}}}");
        // Modifier 3 is Shift and Ctrl together in GLFW; 30,150 is away from every element.
        HostRun.run(gameDir, "join", "command xa hud", "tick", "mouse 30 150", "render", "key 82 3", "key 256", "stop");
        JsonObject settings = playersLeaped();
        assertEquals(0.0, settings.get("HUD Offset X").getAsDouble());
        assertEquals(68.0, settings.get("HUD Y").getAsDouble());
        assertEquals(1.0, settings.get("HUD Scale").getAsDouble());
    }
}
