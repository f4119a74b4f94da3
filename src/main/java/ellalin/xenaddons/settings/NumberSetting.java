package ellalin.xenaddons.settings;

/**
 * A number between min and max, moved in steps of increment by the config screen's slider.
 */
public class NumberSetting extends Setting<Double> {
    public final double min;
    public final double max;
    public final double increment;

    public NumberSetting(String name, double defaultValue, double min, double max, double increment) {
        super(name, defaultValue);
        this.min = min;
        this.max = max;
        this.increment = increment;
    }
}
