package ellalin.xenaddons.render.music.font;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import ellalin.xenaddons.XenAddons;

/**
 * The music display's font: the printable ASCII glyphs of the mod's TrueType font laid out in a
 * distance-field atlas (each pixel holds the distance to the glyph edge, 128 on the edge), so the
 * text stays sharp at any scale. The atlas is built on first use and registered as a texture.
 */
public final class MusicMsdfFontManager {
    public static final Identifier ATLAS = Identifier.fromNamespaceAndPath("xenaddons", "music/font_atlas");
    private static final String FONT = "/assets/xenaddons/render/DejaVuSans.ttf";
    public static final int CELL = 48;
    /**
     * Glyphs are drawn at this pixel size in their cells; text at size S is the atlas scaled by S / GLYPH_SIZE.
     */
    public static final int GLYPH_SIZE = 32;
    private static final int SPREAD = 4;
    private static final int COLUMNS = 16;
    public static final int ATLAS_WIDTH = COLUMNS * CELL;
    public static final int ATLAS_HEIGHT = ((0x7F - 0x20 + COLUMNS - 1) / COLUMNS) * CELL;

    public record Glyph(int u, int v, int advance) {
    }

    private static volatile Map<Character, Glyph> glyphs;
    private static DynamicTexture texture;

    private MusicMsdfFontManager() {
    }

    public static synchronized void init() {
        if (glyphs != null) return;
        try (InputStream in = MusicMsdfFontManager.class.getResourceAsStream(FONT)) {
            Font font = Font.createFont(Font.TRUETYPE_FONT, in).deriveFont((float) GLYPH_SIZE);
            int count = 0x7F - 0x20;
            BufferedImage mask = new BufferedImage(ATLAS_WIDTH, ATLAS_HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = mask.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            Map<Character, Glyph> built = new HashMap<>();
            for (int i = 0; i < count; i++) {
                char c = (char) (0x20 + i);
                int u = (i % COLUMNS) * CELL;
                int v = (i / COLUMNS) * CELL;
                g.drawString(String.valueOf(c), u + SPREAD, v + SPREAD + g.getFontMetrics().getAscent());
                built.put(c, new Glyph(u, v, g.getFontMetrics().charWidth(c)));
            }
            g.dispose();
            NativeImage atlas = new NativeImage(mask.getWidth(), mask.getHeight(), false);
            for (int y = 0; y < mask.getHeight(); y++) {
                for (int x = 0; x < mask.getWidth(); x++) {
                    int value = distanceValue(mask, x, y);
                    atlas.setPixel(x, y, (value << 24) | 0xFFFFFF);
                }
            }
            texture = new DynamicTexture(() -> "XenAddons music font", atlas);
            Minecraft.getInstance().getTextureManager().register(ATLAS, texture);
            glyphs = built;
        } catch (Exception e) {
            XenAddons.LOGGER.warn("Failed to build the music font atlas", e);
            glyphs = Map.of();
        }
    }

    /**
     * 128 on the edge, rising inside and falling outside, SPREAD pixels to either side.
     */
    private static int distanceValue(BufferedImage mask, int x, int y) {
        boolean inside = (mask.getRaster().getSample(x, y, 0)) > 127;
        int best = SPREAD * SPREAD + 1;
        for (int dy = -SPREAD; dy <= SPREAD; dy++) {
            for (int dx = -SPREAD; dx <= SPREAD; dx++) {
                int sx = x + dx;
                int sy = y + dy;
                if (sx < 0 || sy < 0 || sx >= mask.getWidth() || sy >= mask.getHeight()) continue;
                boolean other = mask.getRaster().getSample(sx, sy, 0) > 127;
                if (other != inside) best = Math.min(best, dx * dx + dy * dy);
            }
        }
        double distance = Math.min(Math.sqrt(best), SPREAD) / SPREAD;
        return (int) Math.round(127.5 + (inside ? distance : -distance) * 127.5);
    }

    public static Glyph glyph(char c) {
        if (glyphs == null) init();
        return glyphs.get(c);
    }

    /**
     * The width of text at the atlas's glyph size; characters outside the atlas take no room.
     */
    public static int width(String text) {
        int width = 0;
        for (char c : text.toCharArray()) {
            Glyph glyph = glyph(c);
            if (glyph != null) width += glyph.advance();
        }
        return width;
    }

    public static synchronized void close() {
        if (texture != null) texture.close();
        texture = null;
        glyphs = null;
    }
}
