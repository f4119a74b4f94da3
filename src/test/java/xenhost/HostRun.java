package xenhost;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the stand-in client in its own JVM, as the README's run command does, feeds it
 * input lines and returns everything it printed.
 */
public final class HostRun {
    private HostRun() {
    }

    public static String run(Path gameDir, List<String> jvmOptions, String... lines) throws Exception {
        return run(gameDir, jvmOptions, java.util.Map.of(), lines);
    }

    /**
     * With environment variables added, e.g. a PATH that puts stand-in programs first.
     */
    public static String run(Path gameDir, List<String> jvmOptions, java.util.Map<String, String> env, String... lines) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("--enable-native-access=ALL-UNNAMED");
        command.add("-Dorg.lwjgl.glfw.libname=" + Path.of("target/native/libglfw.so").toAbsolutePath());
        command.addAll(jvmOptions);
        command.add("-Dxenhost.gamedir=" + gameDir);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("xenhost.Launcher");
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().putAll(env);
        Process process = builder.start();
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) input.write(line + "\n");
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the stand-in client did not stop:\n" + output);
        }
        return output;
    }

    public static String run(Path gameDir, String... lines) throws Exception {
        return run(gameDir, List.of(), lines);
    }

    /**
     * Whether each text comes later in the output than the one before it.
     */
    public static boolean inOrder(String output, String... texts) {
        int from = 0;
        for (String text : texts) {
            from = output.indexOf(text, from);
            if (from < 0) return false;
            from += text.length();
        }
        return true;
    }

    /**
     * Writes the mod's config file before a run, e.g. to turn modules on.
     */
    public static void config(Path gameDir, String json) throws Exception {
        java.nio.file.Files.createDirectories(gameDir.resolve("config"));
        java.nio.file.Files.writeString(gameDir.resolve("config/xenaddons_config.json"), json);
    }
}
