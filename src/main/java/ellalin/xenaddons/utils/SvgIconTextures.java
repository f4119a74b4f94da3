/*
 * Turns SVG files on the classpath into square, single-color textures, registers them with
 * Minecraft's texture manager and caches the resulting ids by path, size and color. On a cache
 * miss, get calls create. create reads and parses the SVG, rasterizes it into a native buffer,
 * keeps only its alpha under the requested color, and registers a DynamicTexture under an id built
 * from the same three inputs. A failed creation returns null and is not cached, so the next call
 * tries again.
 */
package ellalin.xenaddons.utils;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.lwjgl.nanovg.NSVGImage;
import org.lwjgl.nanovg.NanoSVG;
import org.lwjgl.system.MemoryUtil;

import ellalin.xenaddons.XenAddons;

public final class SvgIconTextures {
	private static final Map<String, Identifier> TEXTURES = new ConcurrentHashMap<>();

	private SvgIconTextures() {
	}

	/**
	 * The color is part of the key, so one icon in two colors uses two textures.
	 */
	public static Identifier get(String resourcePath, int size, int argb) {
		String key = resourcePath + "|" + size + "|" + Integer.toHexString(argb);
		Identifier cached = TEXTURES.get(key);
		if (cached != null) {
			return cached;
		}

		Identifier created = create(resourcePath, size, argb);
		if (created != null) {
			TEXTURES.put(key, created);
		}
		return created;
	}

	private static Identifier create(String resourcePath, int size, int argb) {
		NativeImage nativeImage = null;
		try {
			String source = readResource(resourcePath);
			// Sizes are parsed in pixels at 96 DPI.
			NSVGImage svg = NanoSVG.nsvgParse(source, "px", 96.0F);
			if (svg == null) {
				throw new IllegalStateException("Failed to parse " + resourcePath);
			}

			// RGBA, four bytes per pixel; the finally block frees it whether rasterizing succeeds
			// or throws.
			ByteBuffer buffer = MemoryUtil.memAlloc(size * size * 4);
			long rasterizer = NanoSVG.nsvgCreateRasterizer();
			try {
				// Fits the longer side to size; for example, a 24 by 16 SVG at size 48 gives a
				// scale of 2.
				float scale = size / Math.max(svg.width(), svg.height());
				NanoSVG.nsvgRasterize(rasterizer, svg, 0.0F, 0.0F, scale, buffer, size, size, size * 4);
				nativeImage = new NativeImage(size, size, false);
				tint(buffer, nativeImage, size, argb);
			} finally {
				NanoSVG.nsvgDeleteRasterizer(rasterizer);
				NanoSVG.nsvgDelete(svg);
				MemoryUtil.memFree(buffer);
			}

			// Size and color are in the id too, so two keys whose hashes match still get their own.
			Identifier id = Identifier.fromNamespaceAndPath("xenaddons", "spotify/icon_"
				+ Integer.toUnsignedString(keyHash(resourcePath, size, argb), 16) + "_" + size + "_" + Integer.toUnsignedString(argb, 16));
			DynamicTexture texture = new DynamicTexture(() -> "XenAddons Spotify icon", nativeImage);
			// The texture now owns the image
			nativeImage = null;
			Minecraft.getInstance().getTextureManager().register(id, texture);
			return id;
		} catch (Exception exception) {
			if (nativeImage != null) {
				nativeImage.close();
			}
			XenAddons.LOGGER.debug("Failed to create SVG icon texture {}", resourcePath, exception);
			return null;
		}
	}

	// Uses only the rasterized alpha channel and fills with the given color
	private static void tint(ByteBuffer buffer, NativeImage nativeImage, int size, int argb) {
		// Example: a raster alpha of 255 with a color alpha of 0x80 gives a pixel alpha of 128; a
		// raster alpha of 0 stays 0.
		int rgb = argb & 0x00FFFFFF;
		int colorAlpha = (argb >>> 24) & 0xFF;
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				int i = (y * size + x) * 4;
				int alpha = buffer.get(i + 3) & 0xFF;
				alpha = alpha * colorAlpha / 255;
				nativeImage.setPixel(x, y, (alpha << 24) | rgb);
			}
		}
	}

	private static String readResource(String resourcePath) throws Exception {
		try (InputStream stream = SvgIconTextures.class.getResourceAsStream(resourcePath)) {
			if (stream == null) {
				throw new IllegalArgumentException("Missing resource " + resourcePath);
			}
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Combines the three inputs with the usual multiply-by-31 hashing.
	 */
	private static int keyHash(String resourcePath, int size, int argb) {
		int result = resourcePath.hashCode();
		result = 31 * result + size;
		result = 31 * result + argb;
		return result;
	}
}
