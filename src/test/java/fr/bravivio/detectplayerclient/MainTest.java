/*
 * Turns every file under src/test/jobs into its own test run, named after its path. Each run
 * captures standard output, loads the plugin from target/classes through the stub server and
 * replays the job line by line. It then compares everything printed with the job's remaining
 * lines, in order.
 */
package fr.bravivio.detectplayerclient;

import static org.junit.Assert.assertEquals;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Bukkit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.*;

// Plays src/test/jobs/: "> " lines are typed, "config " lines write config.yml, the rest is printed.
@RunWith(Parameterized.class)
public class MainTest {
    @Parameter
    public Path job;

    @Parameters(name = "{0}")
    public static Object[] jobs() throws IOException {
        return Files.list(Path.of("src/test/jobs")).toArray();
    }

    @Test
    public void play() throws Exception {
        Path config = Path.of("target/DetectPlayerClient/config.yml");
        // Deleting first means no config written by an earlier job carries over into this one.
        Files.deleteIfExists(config);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Bukkit.start("target/classes");
        String expected = "";
        for (String line : Files.readAllLines(job)) {
            if (line.startsWith("> ")) {
                Bukkit.play(line.substring(2));
            } else if (line.startsWith("config ")) {
                // The new text takes effect only when the plugin next reads its config file.
                Files.writeString(config, line.substring(7));
            } else {
                expected += line + "\n";
            }
        }
        System.setOut(out);
        assertEquals(expected, printed.toString());
    }
}
