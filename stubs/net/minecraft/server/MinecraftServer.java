// Stand-in for Minecraft's server: the world folder, the online players, whether it still runs, and the
// console that prints every message a player gets as "[NAME] text", one line of text a line.
package net.minecraft.server;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2561;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5219;

public class MinecraftServer {
    private final Path worldFolder;
    private final PrintStream console;
    private final class_3324 playerList = new class_3324();
    private volatile boolean running = true;

    public MinecraftServer(Path worldFolder, PrintStream console) {
        this.worldFolder = worldFolder;
        this.console = console;
    }

    /** The given save path inside the world folder, which is created if missing. */
    public Path method_27050(class_5218 savePath) {
        try {
            // Creating the folder is extra here; Minecraft's own save-path lookup only resolves
            // the path.
            return Files.createDirectories(worldFolder).toAbsolutePath().resolve(savePath.relativePath).normalize();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public class_5219 method_27728() {
        return new class_5219(worldFolder.toAbsolutePath().getFileName().toString());
    }

    public class_3324 method_3760() {
        return playerList;
    }

    public boolean method_18854() {
        return running;
    }

    public void halt() {
        running = false;
    }

    public void deliver(String playerName, class_2561 message) {
        synchronized (console) {
            for (String line : message.getString().split("\n", -1)) {
                console.println("[" + playerName + "] " + line);
            }
        }
    }
}
