/*
 * Boolean setting whose value is the expanded state of a group; it holds child settings in the
 * order they are added.
 */
package ellalin.xenaddons.settings;

import java.util.ArrayList;
import java.util.List;

public class CollapsibleSetting extends Setting<Boolean> {
    private final List<Setting<?>> childSettings = new ArrayList<>();

    public CollapsibleSetting(String name) {
        super(name, false);
    }

    public void addChild(Setting<?> setting) {
        this.childSettings.add(setting);
    }

    /**
     * Returns the live list, so changes made through it change the group.
     */
    public List<Setting<?>> getChildren() {
        return this.childSettings;
    }

    public boolean isExpanded() {
        return this.getValue();
    }

    /**
     * Goes through setValue, so any listener is called on every toggle.
     */
    public void toggle() {
        this.setValue(!this.getValue());
    }
}
