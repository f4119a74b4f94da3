// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sidebar objective whose lines the stand-in game sets, each line an entry.
 */
public class Scoreboard {
    private final Objective sidebar = new Objective();
    private final List<PlayerScoreEntry> lines = new ArrayList<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    public Objective getDisplayObjective(DisplaySlot slot) {
        return slot == DisplaySlot.SIDEBAR && !lines.isEmpty() ? sidebar : null;
    }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return objective == sidebar ? List.copyOf(lines) : List.of();
    }

    public PlayerTeam getPlayersTeam(String owner) {
        return teams.get(owner);
    }

    public void addSidebarLine(String text) {
        lines.add(new PlayerScoreEntry(text, lines.size()));
    }

    public void clearSidebar() {
        lines.clear();
    }
}
