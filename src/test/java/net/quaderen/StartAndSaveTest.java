/*
 * Checks the save lifecycle across restarts of one temporary world: the data folder appears at
 * start, the save file at stop, and passports come back after the next start. A restart is a
 * Console.stop followed by Console.start on the same folder. Nobody joins in setup, so each test
 * adds the players it needs.
 */
package net.quaderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndSaveTest {
    @TempDir
    Path world;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(world);
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    @Test
    void startMakesTheDataFolderAndStopWritesTheSaveFile() {
        assertTrue(console.type("join Alex").contains("[Alex]         ДОБРО ПОЖАЛОВАТЬ В МИР!"));
        assertTrue(Files.isDirectory(world.resolve("quaderen_data")));
        console.stop();
        assertTrue(Files.isRegularFile(console.saveFile));
    }

    @Test
    void passportMadeBeforeStopIsLoadedAfterTheNextStart() throws Exception {
        console.type("join Alex");
        console.create("Alex", "Алекс");
        console.stop();
        console.start();
        String joined = console.type("join Alex");
        assertTrue(joined.contains("ВАШ ПАСПОРТ ЗАГРУЖЕН"));
        assertTrue(joined.contains("Имя: §bАлекс") && joined.contains("Возраст: §b30"));
    }

    @Test
    void unreadableSaveFileIsKeptUntilTheRepairMakesANewOne() throws Exception {
        console.stop();
        // Written while the server is stopped, so the next start meets an unreadable file.
        Files.writeString(console.saveFile, "not a save file");
        console.start();
        console.type("join Alex", "join Admin", "op Admin");
        console.create("Alex", "Алекс");
        // Creating a passport does not overwrite the unreadable file. Only the repair replaces it,
        // after which the passport survives a restart.
        assertEquals("not a save file", Files.readString(console.saveFile));
        console.type("Admin: /апаспорт исправитьфайл");
        console.await("✓ Создан новый файл сохранения");
        console.stop();
        console.start();
        assertTrue(console.type("join Alex").contains("ВАШ ПАСПОРТ ЗАГРУЖЕН"));
    }

    @Test
    void laterJoinWelcomesBackAndLeavingCancelsTheCreation() {
        console.type("join Alex", "join Bob", "Alex: /паспорт создать", "leave Alex");
        assertTrue(console.type("join Alex").contains("С возвращением!"));
        // Leaving mid-creation ended the flow, so after rejoining, a plain line is chat again.
        assertTrue(console.type("Alex: Алекс").contains("[Bob] <Alex> Алекс"));
        assertTrue(console.type("Alex: /паспорт отменить").contains("Вы не создаёте паспорт."));
    }
}
