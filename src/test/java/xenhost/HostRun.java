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
        List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(jvmOptions);
        command.add("-Dxenhost.gamedir=" + gameDir);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("xenhost.Launcher");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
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
}
