/*
 * Boolean setting that can be flipped in place and has an expanded flag that Setting.isVisible
 * checks for children.
 */
package ellalin.xenaddons.settings;

public class BooleanSetting extends Setting<Boolean> {
    public boolean expanded = false;

    public BooleanSetting(String name, Boolean defaultValue) {
        super(name, defaultValue);
    }

    /**
     * Assigns the field directly, so unlike setValue it does not call the listener.
     */
    public void toggle() { this.value = !this.value; }
}
