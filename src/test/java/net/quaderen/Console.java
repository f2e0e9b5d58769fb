package net.quaderen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import host.ExampleServer;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

/** Drives the example server on a world folder: types console lines and reads what the players got since the last look. */
final class Console {
    final Path saveFile;
    private final Path world;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ExampleServer server;
    private int seen;
    /**
     * seen marks the output already handed out. lastTyped marks where it stood before the latest
     * type call.
     */
    private int lastTyped;

    Console(Path world) throws Exception {
        this.world = world;
        this.saveFile = world.resolve("quaderen_data/passports.dat");
        start();
    }

    void start() throws Exception {
        server = new ExampleServer(world, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    void stop() {
        if (server != null) {
            // Stopping lets the server write the save file. start may then run a new server on the
            // same world.
            server.handle("stop");
            server = null;
        }
    }

    String type(String... lines) {
        lastTyped = seen;
        for (String line : lines) {
            server.handle(line);
        }
        return news();
    }

    /** The player, online already, makes a passport: name, age 30, gender ж, citizenship Россия. */
    String create(String player, String name) {
        return type(player + ": /паспорт создать", player + ": " + name, player + ": 30", player + ": ж", player + ": Россия");
    }

    /** Waits up to 10 s for text from a background job started by the last lines typed, then gives all since them. */
    String await(String text) throws InterruptedException {
        // 100 tries 100 ms apart give the 10 s. Only output since the last typed lines counts. If
        // the text never appears, this returns anyway and leaves the failure to the caller's
        // assertions.
        for (int i = 0; i < 100 && !printed.toString(StandardCharsets.UTF_8).substring(lastTyped).contains(text); i++) {
            Thread.sleep(100);
        }
        // Rewinds so the result repeats what type already returned.
        seen = lastTyped;
        return news();
    }

    class_2487 saved() throws Exception {
        return class_2507.method_30613(saveFile, class_2505.method_53898());
    }

    private String news() {
        String all = printed.toString(StandardCharsets.UTF_8);
        String news = all.substring(seen);
        seen = all.length();
        return news;
    }
}
