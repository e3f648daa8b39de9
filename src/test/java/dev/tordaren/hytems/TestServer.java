/*
 * Test helper: starts the stand-in server on an asset pack as a user does (manifest, setup,
 * start, assets loaded) and runs console lines, returning what the server printed for them.
 */
package dev.tordaren.hytems;

import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.entity.entities.player.pages.CustomUIPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class TestServer implements AutoCloseable {
    private final StandInServer server;
    private boolean stopped;

    private TestServer(Path pack) throws Exception {
        server = new StandInServer(pack);
    }

    /** The sample pack in stubs/assets. */
    public static TestServer sample() throws Exception {
        return new TestServer(Path.of("stubs/assets"));
    }

    /** A pack in dir made of the given files: a path below the pack root, then its content, and so on. */
    public static TestServer pack(Path dir, String... pathsAndContents) throws Exception {
        write(dir, pathsAndContents);
        return new TestServer(dir);
    }

    public static void write(Path dir, String... pathsAndContents) throws IOException {
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            Path file = dir.resolve(pathsAndContents[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, pathsAndContents[i + 1]);
        }
    }

    /** Runs the lines and returns their output. */
    public String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines) server.handle(line);
        });
    }

    /** Stops the server and returns what the tasks that were due printed. */
    public String stop() throws Exception {
        stopped = true;
        return capture(server::stop);
    }

    public CustomUIPage page() {
        return server.player().getPageManager().getCustomPage();
    }

    @Override
    public void close() throws Exception {
        if (!stopped) stop();
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action and returns what it printed. */
    public static synchronized String capture(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
