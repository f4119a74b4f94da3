/*
 * Runs short PowerShell scripts that use WinRT's global media session manager to read the current
 * session and send it controls. Volume and liking use WScript.Shell key presses instead. Every
 * call goes through run, which starts a new PowerShell process and waits up to 2.5 seconds for its
 * output, returning null on any failure. read splits the one line the READ script prints into
 * seven fields and builds a Snapshot from them.
 */
package ellalin.xenaddons.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import ellalin.xenaddons.XenAddons;

/**
 * Windows' media session (the player that owns the system media controls) through PowerShell and
 * WinRT: what plays, with its cover and progress, and the play controls.
 */
final class WindowsSpotifyBridge {
    /**
     * The same character as [char]31 in the READ script, and read splits the fields on it.
     */
    private static final String SEPARATOR = "\u001F";
    private static final long TIMEOUT_MS = 2500;

    /**
     * Loads WinRT, waits on async calls and takes the current session into $s.
     */
    private static final String SESSION = """
            Add-Type -AssemblyName System.Runtime.WindowsRuntime
            $asTask = ([System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object { $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' })[0]
            function Await($op, [Type]$type) { $task = $asTask.MakeGenericMethod($type).Invoke($null, @($op)); $task.Wait(-1) | Out-Null; $task.Result }
            [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media.Control, ContentType = WindowsRuntime] | Out-Null
            $manager = Await ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])
            $s = $manager.GetCurrentSession()
            if ($s -eq $null) { exit 1 }
            """;

    /**
     * read fills the %s placeholder with $true or $false. That value decides whether the cover is
     * fetched and sent as Base64.
     */
    private static final String READ = SESSION + """
            $p = Await ($s.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])
            $info = $s.GetPlaybackInfo()
            $t = $s.GetTimelineProperties()
            $art = ''
            if (%s -and $p.Thumbnail -ne $null) {
                [Windows.Storage.Streams.DataReader, Windows.Storage.Streams, ContentType = WindowsRuntime] | Out-Null
                $stream = Await ($p.Thumbnail.OpenReadAsync()) ([Windows.Storage.Streams.IRandomAccessStreamWithContentType])
                $reader = New-Object Windows.Storage.Streams.DataReader($stream)
                Await ($reader.LoadAsync([uint32]$stream.Size)) ([uint32]) | Out-Null
                $bytes = New-Object byte[] $stream.Size
                $reader.ReadBytes($bytes)
                $art = [Convert]::ToBase64String($bytes)
            }
            $sep = [char]31
            [Console]::Out.Write($s.SourceAppUserModelId + $sep + $p.Artist + $sep + $p.Title + $sep + $info.PlaybackStatus + $sep + $t.Position.TotalSeconds + $sep + $t.EndTime.TotalSeconds + $sep + $art)
            """;

    private WindowsSpotifyBridge() {
    }

    record Snapshot(String source, String artist, String title, boolean playing, byte[] artwork, double progressSeconds, int durationSeconds) {
    }

    /**
     * The current session, or null when nothing plays or PowerShell fails.
     */
    static Snapshot read(boolean includeProgress) {
        // includeProgress fills the placeholder that decides whether the cover is fetched.
        String out = run(READ.formatted(includeProgress ? "$true" : "$false"));
        if (out == null) return null;
        // The -1 limit keeps trailing empty fields, so a line with an empty cover still yields
        // seven fields.
        String[] fields = out.split(SEPARATOR, -1);
        if (fields.length < 7 || fields[2].isBlank()) return null;
        // A source id containing spotify becomes Spotify. Any other loses a trailing .exe in any
        // case, so chrome.exe gives chrome.
        String source = fields[0].toLowerCase().contains("spotify") ? "Spotify" : fields[0].replaceAll("(?i)\\.exe$", "");
        byte[] artwork = fields[6].isBlank() ? null : Base64.getDecoder().decode(fields[6].trim());
        return new Snapshot(source, fields[1], fields[2], fields[3].trim().equalsIgnoreCase("Playing"), artwork,
                parseDouble(fields[4], -1.0), (int) parseDouble(fields[5], -1.0));
    }

    private static double parseDouble(String text, double fallback) {
        try {
            // A comma is accepted as the decimal mark, so 83,5 gives 83.5.
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static void control(SpotifyNowPlaying.ControlAction action) {
        String call = switch (action) {
            case PREVIOUS -> "TrySkipPreviousAsync";
            case PLAY_PAUSE -> "TryTogglePlayPauseAsync";
            case NEXT -> "TrySkipNextAsync";
        };
        run(SESSION + "Await ($s." + call + "()) ([bool]) | Out-Null");
    }

    /**
     * The media session has no volume, so the system volume is set: all the way down, then up in
     * 2% key steps.
     */
    static void setVolume(int percent) {
        // The value is clamped to 0 to 100 and halved, so 37 gives 18 steps, or 36%.
        int steps = Math.max(0, Math.min(100, percent)) / 2;
        // Fifty presses down come first, so the result does not depend on the starting volume. The
        // second loop is guarded because a PowerShell range 1..0 counts down and would press
        // twice.
        run("$shell = New-Object -ComObject WScript.Shell; 1..50 | ForEach-Object { $shell.SendKeys([char]174) }; "
                + "if (" + steps + " -gt 0) { 1.." + steps + " | ForEach-Object { $shell.SendKeys([char]175) } }");
    }

    static void setRepeat(boolean enabled) {
        run(SESSION + "Await ($s.TryChangeAutoRepeatModeAsync([Windows.Media.MediaPlaybackAutoRepeatMode]::"
                + (enabled ? "List" : "None") + ")) ([bool]) | Out-Null");
    }

    static void setShuffle(boolean enabled) {
        // Appending the boolean after $ gives $true or $false, PowerShell's boolean literals.
        run(SESSION + "Await ($s.TryChangeShuffleActiveAsync($" + enabled + ")) ([bool]) | Out-Null");
    }

    /**
     * The media session cannot like a track, so Spotify's own shortcut is sent to its window.
     */
    static void toggleLike() {
        // Nothing is sent if no Spotify window can be activated. The short sleep gives the window
        // time to take focus before Alt+Shift+B is sent.
        run("$shell = New-Object -ComObject WScript.Shell; if ($shell.AppActivate('Spotify')) { Start-Sleep -Milliseconds 100; $shell.SendKeys('%+b') }");
    }

    private static String run(String script) {
        try {
            // -EncodedCommand takes Base64 of UTF-16LE text, which also avoids quoting the script
            // on the command line.
            String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
            Process process = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive", "-EncodedCommand", encoded).start();
            // Read while PowerShell runs: a cover larger than the pipe's buffer would block it.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Thread reader = Thread.startVirtualThread(() -> {
                try {
                    process.getInputStream().transferTo(output);
                } catch (IOException ignored) {
                }
            });
            if (!process.waitFor(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
                return null;
            }
            // A non-zero exit means no result, including the exit 1 the session script gives when
            // no session exists.
            if (process.exitValue() != 0) return null;
            // Waits for the reader so all output has been copied before it becomes a string.
            reader.join();
            return output.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            XenAddons.LOGGER.debug("Windows media session call failed", e);
            return null;
        }
    }
}
