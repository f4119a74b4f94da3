// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import xenhost.game.Out;

/**
 * The player's actions, each printed as the server would get it.
 */
public class MultiPlayerGameMode {
    private GameType playerMode = GameType.SURVIVAL;

    public GameType getPlayerMode() {
        return playerMode;
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        Out.print("use item", String.valueOf(player.getInventory().getSelectedItem()));
        return InteractionResult.PASS;
    }

    public void attack(Player player, Entity target) {
        Out.print("attack", target.getName().getString());
    }

    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        Out.print("start destroy", pos.toString());
        return true;
    }
}
