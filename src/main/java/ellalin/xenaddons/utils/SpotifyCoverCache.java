/*
 * Polls for a cover texture, returning its Identifier once ready and null while work is pending or
 * after a permanent failure, so callers are expected to ask again on later frames. A snapshot is
 * tried in order: embedded artwork bytes, then a direct artwork URL, then a URL resolved in the
 * background from the Spotify oEmbed endpoint or an iTunes search. Loads run on virtual threads
 * that decode, center-crop to a square and write a PNG to a disk cache, then hand the image to the
 * client thread for texture registration. Concurrent sets record in-flight and failed keys, so
 * each key gets at most one load at a time and failed keys are not retried.
 */
package ellalin.xenaddons.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import ellalin.xenaddons.XenAddons;

// Loads Spotify cover art off the render thread, caches it in memory and on disk, and registers it as a texture on the client thread.
public final class SpotifyCoverCache {
	/**
	 * Every cover ends up as a square of this many pixels per side, whether decoded fresh or read
	 * back from disk.
	 */
	public static final int COVER_TEXTURE_SIZE = 128;
	/**
	 * After each cache write, the oldest files by last-modified time are deleted until at most
	 * this many remain.
	 */
	private static final int MAX_DISK_CACHE_FILES = 10;
	private static final String CACHE_DIRECTORY = "xenaddons/spotify-cache";
	/**
	 * Maps a clean URL or an embedded-artwork key to its registered texture; nothing in this class
	 * removes entries.
	 */
	private static final ConcurrentHashMap<String, Identifier> COVERS = new ConcurrentHashMap<>();
	/**
	 * Maps a resolver key to the artwork URL it produced, so resolution happens once per track and
	 * then goes through the URL path.
	 */
	private static final ConcurrentHashMap<String, String> RESOLVED_URLS = new ConcurrentHashMap<>();
	/**
	 * Keys with a load in flight; adding a key is what claims the right to start its thread, so
	 * repeated polls do not start duplicates.
	 */
	private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();
	private static final Set<String> RESOLVING = ConcurrentHashMap.newKeySet();
	/**
	 * Never cleared, so a key that failed to load or register returns null for the rest of the
	 * session.
	 */
	private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
	private static final Set<String> FAILED_RESOLUTIONS = ConcurrentHashMap.newKeySet();

	private SpotifyCoverCache() {
	}

	/**
	 * Each stage returns its own result unless its key is in FAILED, so a stage that is still
	 * loading returns null and later stages are only tried once an earlier one has failed.
	 */
	public static Identifier getOrLoad(SpotifyNowPlaying.Snapshot snapshot) {
		if (snapshot == null) {
			return null;
		}

		byte[] embeddedArtwork = snapshot.artworkBytes();
		if (embeddedArtwork != null && embeddedArtwork.length > 0) {
			// Hashing the bytes gives changed artwork for the same track its own entry; the NUL
			// separators keep artist and title boundaries distinct.
			String embeddedKey = "embedded:" + snapshot.artist().toLowerCase(Locale.ROOT) + "\0"
					+ snapshot.title().toLowerCase(Locale.ROOT) + "\0" + Arrays.hashCode(embeddedArtwork);
			Identifier cover = getOrLoadBytes(embeddedKey, embeddedArtwork);
			if (cover != null || !FAILED.contains(embeddedKey)) {
				return cover;
			}
		}

		String directUrl = sanitizeUrl(snapshot.artworkUrl());
		if (!directUrl.isBlank()) {
			Identifier cover = getOrLoadUrl(directUrl);
			if (cover != null || !FAILED.contains(directUrl)) {
				return cover;
			}
		}

		String trackUrl = sanitizeUrl(snapshot.trackUrl());
		// resolveBestCover needs either a track URL or both artist and title; without them nothing
		// could be found.
		if (trackUrl.isBlank() && (snapshot.artist().isBlank() || snapshot.title().isBlank())) {
			return null;
		}

		String key = "best:" + trackUrl + "|" + snapshot.artist().toLowerCase(Locale.ROOT) + "|"
				+ snapshot.title().toLowerCase(Locale.ROOT);
		return getOrResolve(key, () -> resolveBestCover(trackUrl, snapshot.artist(), snapshot.title()));
	}

	public static Identifier getOrLoad(String url) {
		String cleanUrl = sanitizeUrl(url);
		if (cleanUrl.isBlank()) {
			return null;
		}

		return getOrLoadUrl(cleanUrl);
	}

	/**
	 * For a failed key, cached is null here, so the first check returns null without starting
	 * another load.
	 */
	private static Identifier getOrLoadUrl(String cleanUrl) {
		Identifier cached = COVERS.get(cleanUrl);
		if (cached != null || FAILED.contains(cleanUrl)) {
			return cached;
		}

		if (!LOADING.add(cleanUrl)) {
			return null;
		}

		Thread.startVirtualThread(() -> load(cleanUrl));
		return null;
	}

	private static Identifier getOrLoadBytes(String key, byte[] imageBytes) {
		Identifier cached = COVERS.get(key);
		if (cached != null || FAILED.contains(key)) {
			return cached;
		}

		if (!LOADING.add(key)) {
			return null;
		}

		Thread.startVirtualThread(() -> loadBytes(key, imageBytes));
		return null;
	}

	/**
	 * Once a URL is known, this delegates to getOrLoad, so later polls follow the ordinary URL
	 * loading path.
	 */
	private static Identifier getOrResolve(String key, Resolver resolver) {
		String resolved = RESOLVED_URLS.get(key);
		if (resolved != null) {
			return getOrLoad(resolved);
		}

		// A blank result or an exception marks the key as failed, and the resolver is never run
		// for it again.
		if (FAILED_RESOLUTIONS.contains(key) || !RESOLVING.add(key)) {
			return null;
		}

		Thread.startVirtualThread(() -> {
			try {
				String url = sanitizeUrl(resolver.resolve());
				if (url.isBlank()) {
					FAILED_RESOLUTIONS.add(key);
					return;
				}

				RESOLVED_URLS.put(key, url);
				// Starts the image load immediately instead of waiting for the next poll to find
				// the resolved URL.
				getOrLoad(url);
			} catch (Exception exception) {
				FAILED_RESOLUTIONS.add(key);
				XenAddons.LOGGER.debug("Failed to resolve Spotify cover", exception);
			} finally {
				// Clearing this only after RESOLVED_URLS or FAILED_RESOLUTIONS is updated means a
				// later poll never sees the key as neither pending nor settled.
				RESOLVING.remove(key);
			}
		});
		return null;
	}

	/**
	 * Ownership of the decoded image passes to register once it is scheduled; image is then set to
	 * null so the finally block does not close it, and the key stays in LOADING until register
	 * clears it.
	 */
	private static void load(String url) {
		NativeImage image = null;
		boolean scheduledRegister = false;

		try {
			image = loadFromDiskOrNetwork(url);
			NativeImage loadedImage = image;
			Minecraft.getInstance().execute(() -> register(url, loadedImage));
			scheduledRegister = true;
			image = null;
		} catch (Exception exception) {
			FAILED.add(url);
			XenAddons.LOGGER.debug("Failed to load Spotify cover", exception);
		} finally {
			if (!scheduledRegister) {
				LOADING.remove(url);
			}
			if (image != null) {
				image.close();
			}
		}
	}

	private static void loadBytes(String key, byte[] imageBytes) {
		NativeImage image = null;
		boolean scheduledRegister = false;

		try {
			// The embedded key, not a URL, names the disk file, so the same track and artwork
			// bytes reuse the file across runs.
			File cachedFile = cacheFile(key);
			if (cachedFile.isFile()) {
				try {
					image = readCachedImage(cachedFile);
				} catch (Exception ignored) {
					// An unreadable cached file is removed and the cover is decoded again from the
					// bytes, which rewrites the file.
					if (!cachedFile.delete()) {
						XenAddons.LOGGER.debug("Failed to delete invalid Spotify cover cache file {}", cachedFile);
					}
				}
			}

			if (image == null) {
				image = decodeAndCacheCover(imageBytes, cachedFile);
			}

			NativeImage loadedImage = image;
			Minecraft.getInstance().execute(() -> register(key, loadedImage));
			scheduledRegister = true;
			image = null;
		} catch (Exception exception) {
			FAILED.add(key);
			XenAddons.LOGGER.debug("Failed to load embedded Spotify cover", exception);
		} finally {
			if (!scheduledRegister) {
				LOADING.remove(key);
			}
			if (image != null) {
				image.close();
			}
		}
	}

	private static NativeImage loadFromDiskOrNetwork(String url) throws Exception {
		File cachedFile = cacheFile(url);
		if (cachedFile.isFile()) {
			try {
				NativeImage image = readCachedImage(cachedFile);
				// Touching the file marks it as recently used, so trimDiskCache deletes it after
				// less recently used covers.
				cachedFile.setLastModified(System.currentTimeMillis());
				return image;
			} catch (Exception exception) {
				if (!cachedFile.delete()) {
					XenAddons.LOGGER.debug("Failed to delete invalid Spotify cover cache file {}", cachedFile);
				}
				XenAddons.LOGGER.debug("Failed to read Spotify cover from disk cache {}", cachedFile, exception);
			}
		}

		// Reached when no cached file exists or the cached one could not be read.
		byte[] imageBytes = downloadImageBytes(url);
		return decodeAndCacheCover(imageBytes, cachedFile);
	}

	private static byte[] downloadImageBytes(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		// The 2.5 s connect and read limits bound how long a loading thread can wait on the
		// network.
		connection.setConnectTimeout(2500);
		connection.setReadTimeout(2500);
		connection.setRequestProperty("Accept", "image/png,image/jpeg,image/*");
		connection.setRequestProperty("User-Agent", "XenAddons Spotify Overlay");

		try (InputStream stream = connection.getInputStream()) {
			return stream.readAllBytes();
		}
	}

	/**
	 * Runs on the client thread; a random UUID makes each texture path unique. COVERS is filled
	 * before LOADING is cleared, so there is no window in which a poll would start a second load.
	 * On failure the image is closed here because no texture took it.
	 */
	private static void register(String url, NativeImage image) {
		try {
			Identifier id = Identifier.fromNamespaceAndPath("xenaddons", "spotify/cover_" + UUID.randomUUID().toString().replace("-", ""));
			DynamicTexture texture = new DynamicTexture(() -> "XenAddons Spotify cover", image);
			Minecraft.getInstance().getTextureManager().register(id, texture);
			COVERS.put(url, id);
		} catch (Exception exception) {
			FAILED.add(url);
			image.close();
			XenAddons.LOGGER.debug("Failed to register Spotify cover texture", exception);
		} finally {
			LOADING.remove(url);
		}
	}

	private static NativeImage decodeAndCacheCover(byte[] imageBytes, File cachedFile) throws Exception {
		// ImageIO.read returns null when no installed reader recognises the data, and the
		// NativeImage decoder is then tried instead.
		BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(imageBytes));

		if (bufferedImage != null) {
			BufferedImage resized = squareResize(bufferedImage);
			// Cache write errors are only logged, so a cover still displays when the disk cache
			// cannot be written.
			writeCachedPng(resized, cachedFile);
			return bufferedImageToNativeImage(resized);
		}

		NativeImage image = NativeImage.read(NativeImage.Format.RGBA, new ByteArrayInputStream(imageBytes));
		NativeImage resized = squareResize(image);
		writeCachedNativeImage(resized, cachedFile);
		return resized;
	}

	private static NativeImage readCachedImage(File cachedFile) throws Exception {
		BufferedImage bufferedImage = ImageIO.read(cachedFile);

		if (bufferedImage != null) {
			// Cached files are already square and full size, so this resize is a plain copy scaled
			// 1:1.
			return bufferedImageToNativeImage(squareResize(bufferedImage));
		}

		try (InputStream stream = cachedFile.toURI().toURL().openStream()) {
			NativeImage image = NativeImage.read(NativeImage.Format.RGBA, stream);
			return squareResize(image);
		}
	}

	/**
	 * Takes the largest centered square and scales it to the texture size; for a 640x480 image
	 * cropSize is 480 and cropX is 80, so the region from (80,0) to (560,480) fills the 128x128
	 * result.
	 */
	private static BufferedImage squareResize(BufferedImage image) {
		int cropSize = Math.min(image.getWidth(), image.getHeight());
		int cropX = (image.getWidth() - cropSize) / 2;
		int cropY = (image.getHeight() - cropSize) / 2;

		BufferedImage resized = new BufferedImage(COVER_TEXTURE_SIZE, COVER_TEXTURE_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = resized.createGraphics();
		try {
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			graphics.drawImage(
					image,
					0,
					0,
					COVER_TEXTURE_SIZE,
					COVER_TEXTURE_SIZE,
					cropX,
					cropY,
					cropX + cropSize,
					cropY + cropSize,
					null
			);
		} finally {
			graphics.dispose();
		}

		return resized;
	}

	/**
	 * Copies the image one pixel at a time using getRGB values, giving a NativeImage with the same
	 * width and height.
	 */
	private static NativeImage bufferedImageToNativeImage(BufferedImage bufferedImage) {
		NativeImage nativeImage = new NativeImage(NativeImage.Format.RGBA, bufferedImage.getWidth(), bufferedImage.getHeight(), false);

		for (int y = 0; y < bufferedImage.getHeight(); y++) {
			for (int x = 0; x < bufferedImage.getWidth(); x++) {
				nativeImage.setPixel(x, y, bufferedImage.getRGB(x, y));
			}
		}

		return nativeImage;
	}

	private static void writeCachedPng(BufferedImage image, File cachedFile) {
		try {
			ensureCacheDirectory();
			ImageIO.write(image, "png", cachedFile);
			trimDiskCache();
		}   catch (Exception exception) {
			XenAddons.LOGGER.debug("Failed to write Spotify cover cache file {}", cachedFile, exception);
		}
	}

	private static void writeCachedNativeImage(NativeImage image, File cachedFile) {
		try {
			ensureCacheDirectory();
			image.writeToFile(cachedFile.toPath());
			trimDiskCache();
		}   catch (Exception exception) {
			XenAddons.LOGGER.debug("Failed to write Spotify cover cache file {}", cachedFile, exception);
		}
	}

	/**
	 * nameUUIDFromBytes is deterministic, so the same key maps to the same file name on every run.
	 */
	private static File cacheFile(String url) {
		return new File(cacheDirectory(), UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + ".png");
	}

	private static File cacheDirectory() {
		return new File(Minecraft.getInstance().gameDirectory, CACHE_DIRECTORY);
	}

	private static void ensureCacheDirectory() {
		File directory = cacheDirectory();
		// Throws when the directory cannot be created; the cache writers catch this and log it.
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IllegalStateException("Unable to create Spotify cover cache directory " + directory);
		}
	}

	/**
	 * Counts every file in the directory; with 13 files, the 3 with the oldest modification times
	 * are deleted.
	 */
	private static void trimDiskCache() {
		File[] files = cacheDirectory().listFiles(File::isFile);
		if (files == null || files.length <= MAX_DISK_CACHE_FILES) {
			return;
		}

		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		int deleteCount = files.length - MAX_DISK_CACHE_FILES;
		for (int i = 0; i < deleteCount; i++) {
			if (!files[i].delete()) {
				XenAddons.LOGGER.debug("Failed to delete old Spotify cover cache file {}", files[i]);
			}
		}
	}

	/**
	 * Returns the input unchanged when it is already 128x128; otherwise it closes the input and
	 * returns a new image, so callers must use only the returned image.
	 */
	private static NativeImage squareResize(NativeImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		if (width == COVER_TEXTURE_SIZE && height == COVER_TEXTURE_SIZE) {
			return image;
		}

		int cropSize = Math.min(width, height);
		int cropX = (width - cropSize) / 2;
		int cropY = (height - cropSize) / 2;
		NativeImage resized = new NativeImage(NativeImage.Format.RGBA, COVER_TEXTURE_SIZE, COVER_TEXTURE_SIZE, false);
		image.resizeSubRectTo(cropX, cropY, cropSize, cropSize, resized);
		image.close();
		return resized;
	}

	/**
	 * oEmbed is tried first and iTunes second; each failure is logged and falls through, and the
	 * empty result at the end makes getOrResolve record a failed resolution.
	 */
	private static String resolveBestCover(String trackUrl, String artist, String title) {
		if (!trackUrl.isBlank()) {
			try {
				String url = sanitizeUrl(resolveSpotifyOEmbed(trackUrl));
				if (!url.isBlank()) {
					return url;
				}
			} catch (Exception exception) {
				XenAddons.LOGGER.debug("Failed to resolve Spotify oEmbed cover", exception);
			}
		}

		if (!artist.isBlank() && !title.isBlank()) {
			try {
				// The result is not sanitized here; getOrResolve passes it through sanitizeUrl
				// before using it.
				return resolveITunesSearch(artist, title);
			} catch (Exception exception) {
				XenAddons.LOGGER.debug("Failed to resolve iTunes cover", exception);
			}
		}

		return "";
	}

	private static String resolveSpotifyOEmbed(String trackUrl) throws Exception {
		// The base URL can be replaced through a system property; the track URL is encoded as a
		// single query parameter.
		String endpoint = System.getProperty("xenaddons.url.spotifyOembed", "https://open.spotify.com/oembed") + "?url=" + URLEncoder.encode(trackUrl, StandardCharsets.UTF_8);
		JsonObject root = readJson(endpoint);
		return root.has("thumbnail_url") ? root.get("thumbnail_url").getAsString() : "";
	}

	private static String resolveITunesSearch(String artist, String title) throws Exception {
		String term = artist + " " + title;
		// limit=1 means only the top search match is looked at.
		String endpoint = System.getProperty("xenaddons.url.itunesSearch", "https://itunes.apple.com/search") + "?media=music&entity=song&limit=1&term="
				+ URLEncoder.encode(term, StandardCharsets.UTF_8);
		JsonObject root = readJson(endpoint);
		JsonArray results = root.has("results") ? root.getAsJsonArray("results") : null;
		if (results == null || results.size() == 0 || !results.get(0).isJsonObject()) {
			return "";
		}

		JsonObject result = results.get(0).getAsJsonObject();
		if (!result.has("artworkUrl100")) {
			return "";
		}

		// Rewrites the 100x100bb size segment to 600x600bb; a URL without that segment is returned
		// unchanged.
		return result.get("artworkUrl100").getAsString().replace("100x100bb", "600x600bb");
	}

	/**
	 * getAsJsonObject throws when the response is not a JSON object, and resolveBestCover catches
	 * and logs that.
	 */
	private static JsonObject readJson(String endpoint) throws Exception {
		URLConnection connection = new URL(endpoint).openConnection();
		connection.setConnectTimeout(2500);
		connection.setReadTimeout(2500);
		connection.setRequestProperty("User-Agent", "XenAddons Spotify Overlay");

		try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	private static String sanitizeUrl(String url) {
		if (url == null) {
			return "";
		}

		String trimmed = url.trim();
		if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
			return "";
		}

		return trimmed;
	}

	/**
	 * Like a supplier but allowed to throw checked exceptions, which getOrResolve catches and
	 * records as a failed resolution.
	 */
	private interface Resolver {
		String resolve() throws Exception;
	}
}
