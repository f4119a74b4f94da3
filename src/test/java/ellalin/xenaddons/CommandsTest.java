/*
 * Runs the client in a scripted host against a temporary game directory and checks the printed log
 * for which commands return 0 or 1, what they send and which screen each opens. Each run is a list
 * of step strings passed to HostRun.run. A command that opens a screen is followed by a tick step,
 * because the screen is only logged after it. HostRun.config writes a config into the same
 * directory before a run, and the last test reads the file a run leaves behind.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xenhost.HostRun;

class CommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void clientStartsWholeAndItsCommandsOpenScreensOnTheNextTick() throws Exception {
        // The first /pcc comes before the join step and returns 0. The capitalised forms after it
        // expect each command to answer in either case.
        String out = HostRun.run(gameDir, "command pcc", "join Tester", "command invbuttons", "tick", "command Invbuttons", "tick",
                "command Pcc", "command xa", "tick", "command Xa", "tick", "command xa hud", "tick", "command Xa hud", "tick", "command xenaddons", "tick", "command Xenaddons", "tick");

        assertTrue(out.contains("XenAddons loaded successfully!"), out);
        assertTrue(out.contains("[host] /pcc returned 0"), out);
        assertTrue(out.contains("[sent command] chat party\n[host] /Pcc returned 1"), out);
        assertTrue(HostRun.inOrder(out, "[host] /invbuttons returned 1", "[screen] GuiInvButtonMenu"), out);
        assertTrue(HostRun.inOrder(out, "[host] /Invbuttons returned 1", "[screen] GuiInvButtonMenu"), out);
        assertTrue(HostRun.inOrder(out, "[host] /xa returned 1", "[screen] ClickGUI"), out);
        assertTrue(HostRun.inOrder(out, "[host] /Xa returned 1", "[screen] ClickGUI"), out);
        assertTrue(HostRun.inOrder(out, "[host] /Xa hud returned 1", "[screen] HudEditorScreen"), out);
        assertTrue(HostRun.inOrder(out, "[host] /xenaddons returned 1", "[screen] ClickGUI", "[host] /Xenaddons returned 1", "[screen] ClickGUI"), out);
    }

    @Test
    void debugCommandsRunOnlyWithTheDebugModuleAndTheirToggle() throws Exception {
        String off = HostRun.run(gameDir, "join Tester", "command xa title", "command xa gate");
        assertTrue(off.contains("[host] /xa title returned 0"), off);
        assertFalse(off.contains("Reminder Gate test triggered"), off);

        // Debug is enabled but its "/xa title" toggle is off, so title alone still returns 0 while
        // the other debug commands return 1.
        HostRun.config(gameDir, "{\"Modules\": {\"Debug\": {\"enabled\": true, \"settings\": {\"/xa title\": false}}}}");
        // The pos step puts the player at x -3.7, z -3.2. Flooring gives -4 and -4, where cutting
        // toward zero would give -3 and -3.
        String on = HostRun.run(gameDir, "join Tester", "command xa title", "command xa gate", "command xa milestone",
                "command xa petrule", "tick", "command xa pf Someone", "command xa pf", "pos -3.7 70 -3.2", "command xa secretroom");
        assertTrue(on.contains("[host] /xa title returned 0"), on);
        assertTrue(on.contains("Reminder Gate test triggered.\n[host] /xa gate returned 1"), on);
        assertTrue(on.contains("Milestone Reminder test triggered.\n[host] /xa milestone returned 1"), on);
        assertTrue(on.contains("[chat] §cAutopet §7> §6Golden Dragon\n[host] /xa petrule returned 1"), on);
        assertTrue(on.contains("PF debug launched for Someone\n[host] /xa pf Someone returned 1"), on);
        assertTrue(on.contains("PF debug launched for SamplePlayer\n[host] /xa pf returned 1"), on);
        // The block the player stands in, floored.
        assertTrue(on.contains("Pos: -4, -4"), on);
    }

    @Test
    void procsTakesOnlyTheKnownMaskTypes() throws Exception {
        // "bonzos" is not taken as bonzo, so the usage line is printed and it returns 0. The
        // uppercase PHEONIX returns 1, and the HUD then draws the Phoenix timer.
        String out = HostRun.run(gameDir, "join Tester", "command xa procs bonzos", "command xa procs PHEONIX", "hud");

        assertTrue(out.contains("Usage: /xa procs <spirit|bonzo|phoenix>\n[host] /xa procs bonzos returned 0"), out);
        assertTrue(out.contains("[host] /xa procs PHEONIX returned 1"), out);
        assertTrue(out.contains("[draw text] \"Phoenix\""), out);
    }

    @Test
    void theConfigIsSavedOnShutdownAndReadAtTheNextStart() throws Exception {
        // /xa procs leaves the timer module on, which the shutdown save keeps.
        HostRun.run(gameDir, "join Tester", "command xa procs");
        // gameDir is created fresh for each test, so the second run below starts from the config
        // file the first run saved at shutdown.
        String saved = Files.readString(gameDir.resolve("config/xenaddons_config.json"));
        // (?s) lets the dot match line breaks, so the enabled flag may sit on the line after the
        // module's name.
        assertTrue(saved.matches("(?s).*\"Invisibility timer\": \\{\\s*\"enabled\": true.*"), saved);

        String next = HostRun.run(gameDir, "join Tester", "actionbar Second Wind Activated! Your Spirit Mask saved your life!",
                "tab !A Crypts: 0", "tick 20", "chat Second Wind Activated! Your Spirit Mask saved your life!", "hud");
        assertTrue(next.contains("[draw text] \"Spirit\""), next);
    }
}
