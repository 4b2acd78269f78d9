package kd.tmc.fbd.formplugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Paths;

import host.FormHost;

/** Runs driver commands through the host on a test data file and reads what it printed. */
public final class Hosted {
    private final String output;

    private Hosted(String output) {
        this.output = output;
    }

    public static Hosted run(String dataFile, String... commands) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        FormHost.run(Paths.get("src/test/resources", dataFile), new StringReader(String.join("\n", commands)), out);
        return new Hosted(bytes.toString("UTF-8"));
    }

    /** What the command (echoed as "> COMMAND", its last run) printed, up to the next command. */
    public String after(String command) {
        int start = output.lastIndexOf("> " + command + "\n");
        assertTrue(start >= 0, "no command " + command + " in\n" + output);
        start += command.length() + 3;
        int end = output.indexOf("\n> ", start - 1);
        return end < 0 ? output.substring(start) : output.substring(start, end + 1);
    }

    /** Asserts that each text stands in the output of the command. */
    public Hosted shows(String command, String... texts) {
        String part = after(command);
        for (String text : texts) {
            assertTrue(part.contains(text), "expected \"" + text + "\" after > " + command + " in\n" + output);
        }
        return this;
    }

    /** Asserts that no text stands in the output of the command. */
    public Hosted hides(String command, String... texts) {
        String part = after(command);
        for (String text : texts) {
            assertFalse(part.contains(text), "unexpected \"" + text + "\" after > " + command + " in\n" + output);
        }
        return this;
    }

    @Override
    public String toString() {
        return output;
    }
}
