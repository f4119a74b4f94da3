// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final Component prefix;
    private final Component suffix;

    public PlayerTeam(Component prefix, Component suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * The name between the team's prefix and suffix; with no team, the name alone.
     */
    public static MutableComponent formatNameForTeam(Team team, Component name) {
        if (team instanceof PlayerTeam playerTeam) {
            return Component.empty().append(playerTeam.prefix).append(name).append(playerTeam.suffix);
        }
        return Component.empty().append(name);
    }
}
