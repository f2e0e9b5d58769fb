package net.quaderen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import host.ExampleServer;

/** Drives the example server on a world folder: types console lines and reads what the players got since the last look. */
final class Console {
    private final Path world;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ExampleServer server;
    private int seen;

    Console(Path world) throws Exception {
        this.world = world;
        start();
    }

    void start() throws Exception {
        server = new ExampleServer(world, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    String type(String... lines) {
        for (String line : lines) {
            server.handle(line);
        }
        return news();
    }

    /** Waits up to 10 s for text from a background job, then gives all that came. */
    String await(String text) throws InterruptedException {
        for (int i = 0; i < 100 && !printed.toString(StandardCharsets.UTF_8).substring(seen).contains(text); i++) {
            Thread.sleep(100);
        }
        return news();
    }

    private String news() {
        String all = printed.toString(StandardCharsets.UTF_8);
        String news = all.substring(seen);
        seen = all.length();
        return news;
    }
}
