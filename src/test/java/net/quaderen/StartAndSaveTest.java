package net.quaderen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndSaveTest {

    @Test
    void startMakesTheDataFolderAndStopWritesTheSaveFile(@TempDir Path world) throws Exception {
        Console console = new Console(world);
        assertTrue(console.type("join Alex").contains("[Alex]         ДОБРО ПОЖАЛОВАТЬ В МИР!"));
        assertTrue(Files.isDirectory(world.resolve("quaderen_data")));
        console.type("stop");
        assertTrue(Files.isRegularFile(world.resolve("quaderen_data/passports.dat")));
    }
}
