/*
 * Base class for the tests: it packs target/classes into plugins/xRewards.jar under a temporary
 * folder and runs it on a StandInServer, with console output gathered in log. Tests call start or
 * restart first, and then drive the server with text lines through run, claim and edit. The server
 * is stopped after each test.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in as a server does: a jar of target/classes in plugins/, loaded by the stand-in server.
 */
abstract class ServerTest {

    @TempDir
    Path dir;
    StandInServer server;
    /**
     * One stream for the whole test, so the log keeps output from before and after restarts.
     */
    final ByteArrayOutputStream log = new ByteArrayOutputStream();

    void start(boolean hooks) throws IOException {
        Path jar = dir.resolve("plugins/xRewards.jar");
        // The jar is built only once for each test folder, so a restart loads the same classes.
        if (!Files.exists(jar)) {
            Files.createDirectories(jar.getParent());
            Path classes = Path.of("target/classes");
            try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
                // The cast to Iterable lets the stream be used in a for-each loop, which can copy
                // files and throw IOException.
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    // Jar entries need forward slashes, so separators are replaced on systems that
                    // use backslashes.
                    out.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
                    Files.copy(file, out);
                }
            }
        }
        server = new StandInServer(dir.toFile(), hooks, new PrintStream(log, true, StandardCharsets.UTF_8));
        server.start();
    }

    void restart(boolean hooks) throws IOException {
        server.stop();
        start(hooks);
    }

    @AfterEach
    void stop() {
        // server is null when a test fails before calling start.
        if (server != null) {
            server.stop();
        }
    }

    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Output from all the lines is joined, so one assertion can check the result of
            // several commands.
            out.append(server.line(line));
        }
        return out.toString();
    }

    /** Opens the reward menu and clicks its claim item (slot 13 in the default gui.yml). */
    String claim(String player, String type) {
        // Opens the reward menu and then clicks its claim item.
        return run(player + ": /xrewards " + type, "click " + player + " 13");
    }

    void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve("plugins/xRewards/" + file);
        String text = Files.readString(path);
        // Fails the test if the expected text is missing, rather than letting replace do nothing
        // without notice.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    xRewards plugin() {
        // The cast works because the classes come from the same target/classes that were packed
        // into the jar.
        return (xRewards) server.getPlugin("xRewards");
    }

    Player player(String name) {
        return server.getPlayer(name);
    }
}
