/*
 * Starts the scripted host once and checks its log for three things: the screen mixin was applied,
 * and the pre-launch entrypoint ran. It also checks how clicked chat commands are routed: a party
 * kick is sent directly, while a warp falls through to the default, unattended handling.
 */
package ellalin.xenaddons;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xenhost.HostRun;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void appliesTheMixinsAndRunsTheirHandlers() throws Exception {
        String out = HostRun.run(gameDir, "join Tester", "click /p kick Abc_1", "click /warp dh", "stop");

        assertTrue(out.contains("[host] applied mixin ellalin.xenaddons.mixin.client.MixinScreenDirectChatCommands to net.minecraft.client.gui.screens.Screen"), out);
        assertTrue(out.contains("[host] running preLaunch entrypoint ellalin.xenaddons.XenAddonsPreLaunch"), out);
        // A party-finder click is sent at once; any other command keeps the default handling.
        assertTrue(out.contains("[sent command] p kick Abc_1"), out);
        assertFalse(out.contains("[unattended command] p kick Abc_1"), out);
        assertTrue(out.contains("[unattended command] warp dh"), out);
    }
}
