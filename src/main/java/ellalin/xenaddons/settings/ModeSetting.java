package ellalin.xenaddons.settings;

import java.util.List;

/**
 * One of a fixed list of modes, shown as a dropdown.
 */
public class ModeSetting extends Setting<String> {
    public final List<String> modes;

    public ModeSetting(String name, String defaultMode, String... modes) {
        super(name, defaultMode);
        this.modes = List.of(modes);
    }
}
