/*
 * Colour setting stored as a packed ARGB int and kept in step with a cached HSV triple and alpha,
 * so a picker can edit either form. setHSV and setAlpha rebuild the int, and setValue works out
 * HSV and alpha again from it.
 */
package ellalin.xenaddons.settings;

import java.awt.Color;

public class ColorSetting extends Setting<Integer> {
    public float[] hsv = new float[3];
    public int alpha = 255;
    public boolean expanded = false;

    public ColorSetting(String name, int defaultColor) {
        // A default of zero is replaced with a fixed opaque fallback colour.
        super(name, defaultColor != 0 ? defaultColor : 0xFFA020F0);
        Color c = new Color(this.value, true);
        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsv);
        this.alpha = c.getAlpha();
    }


    public void setHSV(float h, float s, float v) {
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
        updateValue();
    }

    public void setAlpha(int alpha) {
        // Clamped to 0..255, so 300 becomes 255 and -5 becomes 0, which keeps the shift in
        // updateValue inside the top byte.
        this.alpha = Math.max(0, Math.min(255, alpha));
        updateValue();
    }

    private void updateValue() {
        // HSBtoRGB always sets the alpha byte to 0xFF, so the mask clears it before the stored
        // alpha is ORed in; alpha 128 gives 0x80 in the top byte.
        int rgb = Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]) & 0x00FFFFFF;
        this.setValue((alpha << 24) | rgb);
    }

    @Override
    public void setValue(Integer value) {
        // A null value is ignored and leaves the colour unchanged.
        if (value == null) return;
        super.setValue(value);
        Color c = new Color(value, true);
        Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), hsv);
        this.alpha = c.getAlpha();
    }
}
