/*
 * Catches command clicks from screens. A command that matches a short fixed pattern is sent
 * straight over the player's connection, and vanilla click handling is cancelled for it. Any other
 * command is left to vanilla.
 */
package ellalin.xenaddons.mixin.client;

import java.util.regex.Pattern;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class MixinScreenDirectChatCommands {

    /**
     * Accepts an optional slash, then "p kick", "block add" or "pv", whitespace and one word of 1
     * to 16 word characters, ignoring case. For example "/PV Steve" matches, but "pv Steve x" and
     * a 17-character name do not.
     */
    private static final Pattern DIRECT_COMMAND_PATTERN = Pattern.compile(
            "^/?(p kick|block add|pv)\\s+\\w{1,16}$",
            Pattern.CASE_INSENSITIVE
    );

    @Inject(method = "clickCommandAction", at = @At("HEAD"), cancellable = true)
    private static void xenaddons$runPfCommandsDirectly(LocalPlayer player, String command, Screen currentScreen, CallbackInfo ci) {
        // With no player, connection or command, vanilla handling runs unchanged.
        if (player == null || player.connection == null || command == null) {
            return;
        }

        if (!DIRECT_COMMAND_PATTERN.matcher(command).matches()) {
            return;
        }

        // sendCommand takes the command without its slash, so "/p kick Bob" is sent as "p kick
        // Bob".
        String toSend = command.startsWith("/") ? command.substring(1) : command;
        player.connection.sendCommand(toSend);
        // Cancelling keeps the vanilla click path from handling the same command a second time.
        ci.cancel();
    }

}
