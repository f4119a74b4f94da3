package ellalin.xenaddons.settings;

/**
 * A key code: -1 is unbound, 0 and up a GLFW key, -100 + n mouse button n.
 */
public class KeybindSetting extends Setting<Integer> {
    public KeybindSetting(String name, int defaultKey) {
        super(name, defaultKey);
    }

    public int getKey() {
        return getValue();
    }
}
