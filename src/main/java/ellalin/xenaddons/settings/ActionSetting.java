package ellalin.xenaddons.settings;

/**
 * A button in the config screen that runs its action; it holds no value to save.
 */
public class ActionSetting extends Setting<Runnable> {
    public ActionSetting(String name, Runnable action) {
        super(name, action);
    }

    public void run() {
        getValue().run();
    }
}
