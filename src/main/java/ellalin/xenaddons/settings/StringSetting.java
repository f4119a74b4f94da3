package ellalin.xenaddons.settings;

/**
 * Free text of at most maxLength characters.
 */
public class StringSetting extends Setting<String> {
    public final int maxLength;

    public StringSetting(String name, String defaultValue, int maxLength) {
        super(name, defaultValue);
        this.maxLength = maxLength;
    }
}
