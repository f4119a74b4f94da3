/*
 * Tracks the current Spotify or media-player track and drives playback, keeping the latest result
 * in static volatile fields that any thread may read. requestRefreshIfNeeded throttles requests
 * and starts at most one background refresh at a time. refreshNowPlaying then dispatches by
 * operating system: to the Windows bridge, to an AppleScript query on macOS, or it clears the
 * state elsewhere. getFormattedLine and getSnapshot read those fields without locking, so a reader
 * can see values from two different refreshes. The playback position is stored as a sample plus
 * the nano time it was taken, and is extrapolated forward while playing.
 */
package ellalin.xenaddons.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ellalin.xenaddons.XenAddons;

public final class SpotifyNowPlaying {
	/**
	 * Minimum gap between fetches, compared against wall-clock milliseconds in
	 * requestRefreshIfNeeded.
	 */
	private static final long REFRESH_MS = 1500L;
	private static final int DEFAULT_MAX_TITLE_LENGTH = 20;
	/**
	 * Unit separator character, matching the ASCII character 31 that the script puts between its
	 * seven fields.
	 */
	private static final String MAC_FIELD_SEPARATOR = "\u001F";
	/**
	 * Returns state, artist, title, artwork URL, track URI, position and duration joined by the
	 * separator; when there is no current track the try block keeps the defaults, so the output
	 * still has seven fields.
	 */
	private static final String MAC_NOW_PLAYING_SCRIPT = """
		tell application "Spotify"
		    set stateValue to player state as text
		    set artistValue to ""
		    set titleValue to ""
		    set artworkValue to ""
		    set trackValue to ""
		    set positionValue to "-1"
		    set durationValue to "-1"

		    try
		        set artistValue to artist of current track as text
		        set titleValue to name of current track as text
		        set artworkValue to artwork url of current track as text
		        set trackValue to spotify url of current track as text
		        set positionValue to player position as integer
		        set durationValue to duration of current track as integer
		    end try

		    return stateValue & (ASCII character 31) & artistValue & (ASCII character 31) & titleValue & (ASCII character 31) & artworkValue & (ASCII character 31) & trackValue & (ASCII character 31) & positionValue & (ASCII character 31) & durationValue
		end tell
		""";

	/**
	 * Set while a refresh thread runs, so at most one refresh is in flight.
	 */
	private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
	/**
	 * Wall-clock time the last refresh finished; zero forces the next request through.
	 */
	private static volatile long lastFetchAt = 0L;

	private static volatile String source = "Music";
	private static volatile String artist = "";
	private static volatile String title = "";
	private static volatile String state = "Not open";
	private static volatile String artworkUrl = "";
	private static volatile byte[] artworkBytes;
	private static volatile String trackUrl = "";
	private static volatile double progressSeconds = -1.0D;
	private static volatile int durationSeconds = -1;
	/**
	 * System.nanoTime at which progressSeconds was sampled; zero means there is no sample.
	 */
	private static volatile long progressSampleNanos = 0L;
	/**
	 * Whether currentProgress adds elapsed time to progressSeconds.
	 */
	private static volatile boolean progressAdvancing = false;
	/**
	 * Artist and title joined by a NUL character, identifying the track the progress belongs to.
	 */
	private static volatile String progressTrack = "";
	/**
	 * Last position the player reported before local extrapolation, used to tell a seek from
	 * ordinary drift.
	 */
	private static volatile double lastRawProgressSeconds = -1.0D;

	/**
	 * Lets a request that needs progress bypass the throttle when the last fetch skipped progress.
	 */
	private static volatile boolean lastFetchIncludedProgress = false;

	private SpotifyNowPlaying() {
	}

	public static void requestRefreshIfNeeded() {
		requestRefreshIfNeeded(false);
	}

	/**
	 * includeProgress also asks for artwork, track URL and position; without it those fields are
	 * cleared.
	 */
	public static void requestRefreshIfNeeded(boolean includeProgress) {
		long now = System.currentTimeMillis();
		// The request is throttled only if the last fetch is under 1500 ms old and either progress
		// is not needed or was already fetched; for example, a progress request 500 ms after a
		// plain fetch still goes through.
		if (now - lastFetchAt < REFRESH_MS && (!includeProgress || lastFetchIncludedProgress)) {
			return;
		}
		// Another refresh is already running, so this request is dropped rather than queued.
		if (!FETCHING.compareAndSet(false, true)) {
			return;
		}

		Thread.startVirtualThread(() -> {
			try {
				refreshNowPlaying(includeProgress);
			} finally {
				// Set in finally so a failing refresh still counts, which keeps failures from
				// being retried faster than REFRESH_MS.
				lastFetchAt = System.currentTimeMillis();
				lastFetchIncludedProgress = includeProgress;
				FETCHING.set(false);
			}
		});
	}

	public static String getFormattedLine() {
		return getFormattedLine(DEFAULT_MAX_TITLE_LENGTH);
	}

	/**
	 * Shows artist and title only when playing with both non-blank; a playing state without them
	 * falls through to "Not open". The § prefixes are Minecraft color codes.
	 */
	public static String getFormattedLine(int maxTitleLength) {
		if ("Playing".equals(state) && !artist.isBlank() && !title.isBlank()) {
			String displayTitle = clampWithEllipsis(title, maxTitleLength);
			return "§6" + displaySource() + " §7> §a" + artist + " §7- §b" + displayTitle;
		}

		if ("Paused".equals(state)) {
			return "§6" + displaySource() + " §7> §cPaused";
		}

		return "§6" + displaySource() + " §7> §cNot open";
	}

	/**
	 * The position is extrapolated at call time, so two snapshots taken at different moments
	 * differ even without a refresh.
	 */
	public static Snapshot getSnapshot() {
		double liveProgress = currentProgress(System.nanoTime());
		return new Snapshot(displaySource(), artist, title, state, artworkUrl, artworkBytes, trackUrl, liveProgress, durationSeconds);
	}

	/**
	 * Value view of the fields at one moment; progressSeconds is already extrapolated, and -1
	 * means the position is unknown.
	 */
	public record Snapshot(
		String source,
		String artist,
		String title,
		String state,
		String artworkUrl,
		byte[] artworkBytes,
		String trackUrl,
		double progressSeconds,
		int durationSeconds
	) {
		/**
		 * Same test that getFormattedLine uses for its playing line.
		 */
		public boolean isPlaying() {
			return "Playing".equals(state) && !artist.isBlank() && !title.isBlank();
		}

		public boolean isPaused() {
			return "Paused".equals(state);
		}

		/**
		 * Needs a non-negative position and a positive duration; clearProgress resets both to -1.
		 */
		public boolean hasProgress() {
			return progressSeconds >= 0.0D && durationSeconds > 0;
		}
	}

	private static void refreshNowPlaying(boolean includeProgress) {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.contains("win")) {
			refreshWindows(includeProgress);
			return;
		}
		if (os.contains("mac")) {
			refreshMac(includeProgress);
			return;
		}
		// On systems other than Windows and macOS nothing is read; only the controls work there,
		// through playerctl.
		clearNowPlaying("Music");
	}

	private static void refreshWindows(boolean includeProgress) {
		WindowsSpotifyBridge.Snapshot snapshot = WindowsSpotifyBridge.read(includeProgress);
		// A null bridge result is treated as no player being open.
		if (snapshot == null) {
			clearNowPlaying();
			return;
		}

		source = snapshot.source();
		artist = sanitize(snapshot.artist());
		title = sanitize(snapshot.title());
		state = snapshot.playing() ? "Playing" : "Paused";
		artworkUrl = "";
		// Artwork arrives from the bridge as bytes rather than a URL, and only when progress was
		// asked for.
		artworkBytes = includeProgress ? snapshot.artwork() : null;
		trackUrl = "";
		// Without includeProgress both values are -1, which makes setProgress clear the progress.
		setProgress(includeProgress ? snapshot.progressSeconds() : -1.0D, includeProgress ? snapshot.durationSeconds() : -1, snapshot.playing(), artist + "\0" + title);
	}

	private static void refreshMac(boolean includeProgress) {
		source = "Spotify";

		try {
			// pgrep exits with 0 only when a process named exactly Spotify exists, so the script
			// is not run while the app is closed.
			Process check = new ProcessBuilder("pgrep", "-x", "Spotify").start();
			boolean done = check.waitFor(800, TimeUnit.MILLISECONDS);
			// exitValue is read only after the process has finished; a check still running after
			// 800 ms is killed.
			if (!done || check.exitValue() != 0) {
				if (!done) {
					check.destroyForcibly();
				}
				clearNowPlaying("Spotify");
				return;
			}

			String nowPlaying = runAppleScript(MAC_NOW_PLAYING_SCRIPT);
			if (nowPlaying == null) {
				clearNowPlaying("Spotify");
				return;
			}

			// The -1 limit keeps trailing empty fields, so missing artwork or duration still
			// yields seven entries.
			String[] fields = nowPlaying.split(MAC_FIELD_SEPARATOR, -1);
			if (fields.length < 7) {
				clearNowPlaying("Spotify");
				return;
			}

			String normalizedState = fields[0].trim().toLowerCase(Locale.ROOT);
			String artistRaw = fields[1];
			String titleRaw = fields[2];
			// Spotify is running but has no track: the state is kept, and every track field and
			// the progress are cleared.
			if (artistRaw == null || titleRaw == null || artistRaw.isBlank() || titleRaw.isBlank()) {
				artist = "";
				title = "";
				state = normalizedState.contains("playing") ? "Playing" : "Paused";
				artworkUrl = "";
				artworkBytes = null;
				trackUrl = "";
				clearProgress();
				return;
			}

			artist = sanitize(artistRaw);
			title = sanitize(titleRaw);
			state = normalizedState.contains("playing") ? "Playing" : "Paused";
			// Only http or https URLs are kept; anything else becomes empty.
			artworkUrl = includeProgress ? sanitizeUrl(fields[3]) : "";
			artworkBytes = null;
			trackUrl = includeProgress ? sanitizeTrackUrl(fields[4]) : "";
			if (includeProgress) {
				// Parsed as an int because the script casts the position to an integer; text that
				// cannot be parsed gives -1, which clears the progress.
				double sampledProgress = parseIntOrDefault(fields[5], -1);
				// Spotify reports the track duration in milliseconds
				int durationMs = parseIntOrDefault(fields[6], -1);
				// For example, a duration of 215000 gives 215 seconds; a missing or non-positive
				// duration passes -1, and setProgress then clears the progress.
				setProgress(sampledProgress, durationMs > 0 ? durationMs / 1000 : -1, "Playing".equals(state), artist + "\0" + title);
			} else {
				clearProgress();
			}
		} catch (Exception exception) {
			clearNowPlaying("Spotify");
			XenAddons.LOGGER.debug("Spotify overlay refresh failed", exception);
		}
	}

	/**
	 * Returns at once; failures are only logged at debug level.
	 */
	public static void control(ControlAction action) {
		Thread.startVirtualThread(() -> {
			try {
				controlNow(action);
			} catch (Exception exception) {
				XenAddons.LOGGER.debug("Spotify overlay control failed", exception);
			}
		});
	}

	public enum ControlAction {
		PREVIOUS,
		PLAY_PAUSE,
		NEXT
	}

	/**
	 * playerctl is the fallback on systems that are neither macOS nor Windows.
	 */
	private static void controlNow(ControlAction action) throws Exception {
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.contains("mac")) {
			String command = switch (action) {
				case PREVIOUS -> "previous track";
				case PLAY_PAUSE -> "playpause";
				case NEXT -> "next track";
			};
			runAppleScript("tell application \"Spotify\" to " + command);
			// Zeroing lastFetchAt makes the next requestRefreshIfNeeded call fetch at once, so the
			// display catches up with the change.
			lastFetchAt = 0L;
			return;
		}
		if (os.contains("win")) {
			WindowsSpotifyBridge.control(action);
			lastFetchAt = 0L;
			return;
		}

		String command = switch (action) {
			case PREVIOUS -> "previous";
			case PLAY_PAUSE -> "play-pause";
			case NEXT -> "next";
		};
		runCommand(1500, "playerctl", command);
		lastFetchAt = 0L;
	}

	/**
	 * The percent is clamped to 0..100 before use; for example, 150 becomes 100.
	 */
	public static void setVolume(int percent) {
		int safePercent = Math.max(0, Math.min(100, percent));
		Thread.startVirtualThread(() -> {
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			if (os.contains("mac")) {
				runAppleScript("tell application \"Spotify\" to set sound volume to " + safePercent);
			} else if (os.contains("win")) {
				WindowsSpotifyBridge.setVolume(safePercent);
			} else {
				// playerctl takes a fraction, so 75 is sent as "0.75".
				runCommand(1500, "playerctl", "volume", String.valueOf(safePercent / 100.0D));
			}
		});
	}

	public static void setRepeat(boolean enabled) {
		Thread.startVirtualThread(() -> {
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			if (os.contains("mac")) {
				runAppleScript("tell application \"Spotify\" to set repeating to " + enabled);
			} else if (os.contains("win")) {
				WindowsSpotifyBridge.setRepeat(enabled);
			} else {
				runCommand(1500, "playerctl", "loop", enabled ? "Playlist" : "None");
			}
		});
	}

	public static void setShuffle(boolean enabled) {
		Thread.startVirtualThread(() -> {
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			if (os.contains("mac")) {
				runAppleScript("tell application \"Spotify\" to set shuffling to " + enabled);
			} else if (os.contains("win")) {
				WindowsSpotifyBridge.setShuffle(enabled);
			} else {
				runCommand(1500, "playerctl", "shuffle", enabled ? "On" : "Off");
			}
		});
	}

	/**
	 * Does nothing on systems other than macOS and Windows.
	 */
	public static void toggleLike() {
		Thread.startVirtualThread(() -> {
			String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			if (os.contains("mac")) {
				runAppleScript("tell application \"Spotify\" to set starred of current track to not (starred of current track)");
			} else if (os.contains("win")) {
				WindowsSpotifyBridge.toggleLike();
			}
		});
	}

	private static void clearNowPlaying() {
		clearNowPlaying("Music");
	}

	/**
	 * Resets every track field and the progress, and sets the source label.
	 */
	private static void clearNowPlaying(String preferredSource) {
		source = preferredSource;
		artist = "";
		title = "";
		state = "Not open";
		artworkUrl = "";
		artworkBytes = null;
		trackUrl = "";
		clearProgress();
	}

	/**
	 * trackKey decides whether the previous sample belongs to the same track.
	 */
	private static void setProgress(double sampledProgress, int duration, boolean playing, String trackKey) {
		// A negative position or a non-positive duration means the progress is unknown.
		if (sampledProgress < 0.0D || duration <= 0) {
			clearProgress();
			return;
		}

		long now = System.nanoTime();
		double nextProgress = sampledProgress;
		// For the same track, keep the locally extrapolated position unless the player clearly jumped (seek)
		if (trackKey.equals(progressTrack) && progressSeconds >= 0.0D) {
			double estimatedProgress = currentProgress(now);
			// A raw change of 0.5 s or less counts as no new information from the player.
			boolean rawPositionChanged = lastRawProgressSeconds < 0.0D || Math.abs(sampledProgress - lastRawProgressSeconds) > 0.5D;
			// Keeps the larger of sample and estimate, unless the raw value moved and disagrees
			// with the estimate by over 2 s, which is treated as a seek. Example: with an estimate
			// of 30.4 and a raw change from 28.5 to 30, the result is 30.4; a raw 90 gives 90.
			if (!rawPositionChanged || Math.abs(sampledProgress - estimatedProgress) <= 2.0D) {
				nextProgress = Math.max(sampledProgress, estimatedProgress);
			}
		}

		// Capped at the duration so a late sample cannot run past the end.
		progressSeconds = Math.min(nextProgress, duration);
		durationSeconds = duration;
		progressSampleNanos = now;
		progressAdvancing = playing;
		progressTrack = trackKey;
		lastRawProgressSeconds = sampledProgress;
	}

	/**
	 * Example: 10 s sampled 3 s ago while playing gives 13, capped at the duration; while paused
	 * it returns 10.
	 */
	private static double currentProgress(long now) {
		double current = progressSeconds;
		if (progressAdvancing && current >= 0.0D && progressSampleNanos > 0L) {
			current += Math.max(0.0D, (now - progressSampleNanos) / 1_000_000_000.0D);
		}
		return durationSeconds > 0 ? Math.min(current, durationSeconds) : current;
	}

	private static void clearProgress() {
		progressSeconds = -1.0D;
		durationSeconds = -1;
		progressSampleNanos = 0L;
		progressAdvancing = false;
		progressTrack = "";
		lastRawProgressSeconds = -1.0D;
	}

	private static String displaySource() {
		return source == null || source.isBlank() ? "Music" : source;
	}

	/**
	 * Returns the trimmed first output line, or null on a non-zero exit, a timeout after 1200 ms,
	 * or any exception.
	 */
	private static String runAppleScript(String script) {
		Process process = null;
		try {
			process = new ProcessBuilder("osascript", "-e", script).start();
			boolean done = process.waitFor(1200, TimeUnit.MILLISECONDS);
			if (!done || process.exitValue() != 0) {
				if (!done) {
					process.destroyForcibly();
				}
				return null;
			}

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
				String line = reader.readLine();
				return line == null ? null : line.trim();
			}
		} catch (Exception ignored) {
			return null;
		} finally {
			// Ensures no osascript process outlives the call, including when reading fails.
			if (process != null && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}

	/**
	 * Output and exit code are ignored; the process is only waited for, and killed after
	 * timeoutMs.
	 */
	private static void runCommand(long timeoutMs, String... command) {
		Process process = null;
		try {
			process = new ProcessBuilder(command).start();
			boolean done = process.waitFor(timeoutMs, TimeUnit.MILLISECONDS);
			if (!done) {
				process.destroyForcibly();
			}
		} catch (Exception ignored) {
		} finally {
			if (process != null && process.isAlive()) {
				process.destroyForcibly();
			}
		}
	}

	/**
	 * Example: "§aSong &lName" becomes "Song Name"; null becomes "".
	 */
	private static String sanitize(String input) {
		if (input == null) {
			return "";
		}

		// Strip Minecraft formatting codes (§x and &x)
		return input.replaceAll("(?i)[§&][0-9A-FK-OR]", "").trim();
	}

	private static String sanitizeUrl(String input) {
		if (input == null) {
			return "";
		}
		String trimmed = input.trim();
		if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
			return "";
		}
		return trimmed;
	}

	/**
	 * Keeps web track links as they are and turns spotify:track: URIs with an alphanumeric id into
	 * web links; anything else becomes "".
	 */
	private static String sanitizeTrackUrl(String input) {
		if (input == null) {
			return "";
		}
		String trimmed = input.trim();
		if (trimmed.startsWith("https://open.spotify.com/track/")) {
			return trimmed;
		}
		if (trimmed.startsWith("spotify:track:")) {
			String id = trimmed.substring("spotify:track:".length()).trim();
			if (id.matches("[A-Za-z0-9]+")) {
				return "https://open.spotify.com/track/" + id;
			}
		}
		return "";
	}

	/**
	 * Blank or non-numeric input gives the fallback instead of throwing.
	 */
	private static int parseIntOrDefault(String value, int fallback) {
		if (value == null || value.isBlank()) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	/**
	 * Example: a 25-character title with maxLength 20 becomes its first 17 characters plus "...",
	 * 20 in total.
	 */
	private static String clampWithEllipsis(String value, int maxLength) {
		if (value == null) {
			return "";
		}

		// A floor of 4 leaves at least one character before the ellipsis.
		int cap = Math.max(4, maxLength);
		if (value.length() <= cap) {
			return value;
		}

		return value.substring(0, cap - 3) + "...";
	}
}
