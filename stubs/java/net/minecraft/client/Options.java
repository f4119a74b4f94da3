// Stand-in for the Minecraft client (not served here): only the members the mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;

/**
 * The vanilla defaults.
 */
public class Options {
    public boolean hideGui;
    /**
     * These options have no range, so set() keeps any value, whereas Minecraft's OptionInstance
     * checks each option's range and falls back to its default on a value outside it.
     */
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightFocused = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>(0.4375);
    private final OptionInstance<Double> chatLineSpacing = new OptionInstance<>(0.0);
    private final OptionInstance<Boolean> discreteMouseScroll = new OptionInstance<>(false);
    private final OptionInstance<Double> mouseWheelSensitivity = new OptionInstance<>(1.0);

    public OptionInstance<Boolean> discreteMouseScroll() {
        return discreteMouseScroll;
    }

    public OptionInstance<Double> mouseWheelSensitivity() {
        return mouseWheelSensitivity;
    }

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return chatVisibility;
    }

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return chatHeightFocused;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }

    public OptionInstance<Double> chatLineSpacing() {
        return chatLineSpacing;
    }
}
