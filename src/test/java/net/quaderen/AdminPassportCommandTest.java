/*
 * Exercises the operator passport command /апаспорт end to end through Console, which feeds
 * console lines to an example server on a fresh temporary world and returns the text printed since
 * the previous call. Each test starts with Admin, Alex and Bob online and only Admin made
 * operator, so one output can hold both the operator's reply and the notice sent to the affected
 * player. Disk checks read the save file back through Console.saved. The file repair prints its
 * result from a background job, so those tests wait with Console.await before checking.
 */
package net.quaderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2487;
import net.minecraft.class_2507;

class AdminPassportCommandTest {
    /**
     * JUnit gives each test its own empty folder here, so a save file never carries over from one
     * test to the next.
     */
    @TempDir
    Path world;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(world);
        // Only Admin becomes operator, which the help test relies on to see Alex refused.
        console.type("join Admin", "join Alex", "join Bob", "op Admin");
    }

    @AfterEach
    void stop() {
        // Sends the stop line so the server shuts down before JUnit removes the temporary folder.
        console.stop();
    }

    @Test
    void helpIsThereForOperatorsOnly() {
        // For a non-operator the node's requirement fails, so the dispatcher gives the same text
        // it gives for a line that matches no node.
        assertTrue(console.type("Alex: /апаспорт").contains("[Alex] Unknown or incomplete command: /апаспорт"));
        assertTrue(console.type("Admin: /апаспорт").contains("[Admin] === АДМИН-КОМАНДЫ ПАСПОРТОВ ==="));
        assertTrue(console.type("Admin: /апаспорт помощь").contains("§e/апаспорт исправитьфайл§f"));
    }

    @Test
    void clearCacheLetsTheOperatorViewAgainAtOnce() {
        // The first view starts the two-second view wait, so the next view is refused until the
        // caches are cleared.
        console.type("Admin: /апаспорт создать Admin Админ", "Admin: /паспорт");
        assertTrue(console.type("Admin: /паспорт").contains("Подождите 2 секунды"));
        assertTrue(console.type("Admin: /апаспорт очиститькэш").contains("✓ Все кэши паспортной системы очищены!"));
        assertTrue(console.type("Admin: /паспорт").contains("§fВладелец: §bАдмин"));
    }

    @Test
    void statusShowsTheSystemFigures() {
        console.create("Alex", "Алекс");
        String out = console.type("Admin: /апаспорт статус");
        // Only Alex has a passport, but all three joined players count as in memory and online.
        assertTrue(out.contains("Игроков с паспортами: 1") && out.contains("Игроков в памяти: 3"));
        assertTrue(out.contains("Путь к файлу: " + console.saveFile.toAbsolutePath()));
        assertTrue(out.contains("Система инициализирована: да") && out.contains("Онлайн игроков: §b3"));
    }

    @Test
    void repairChecksTheOperatorsOwnPassport() {
        // This subcommand checks the operator's own passport, not a named player's, so it reports
        // none until one is created.
        assertTrue(console.type("Admin: /апаспорт восстановить").contains("§7У вас нет паспорта"));
        console.type("Admin: /апаспорт создать Admin Админ");
        assertTrue(console.type("Admin: /апаспорт восстановить").contains("§aДанные паспорта в порядке"));
    }

    @Test
    void directoryShowsTheSaveFolder() {
        String out = console.type("Admin: /апаспорт директория");
        assertTrue(out.contains("Путь: §b" + console.saveFile.getParent().toAbsolutePath()));
        // No passport exists yet, so memory holds zero. The folder is already there because the
        // server makes it at start.
        assertTrue(out.contains("Директория существует: §bда") && out.contains("Паспортов в памяти: §b0"));
    }

    @Test
    void repairFileMakesANewOneWhereThereIsNone() throws Exception {
        console.type("Admin: /апаспорт исправитьфайл");
        // With no save file present, the repair writes a fresh one that holds zero passports.
        assertTrue(console.await("✓ Создан новый файл сохранения").contains("Файл сохранения не существует, создаю новый..."));
        assertEquals(0, console.saved().method_10550("TotalPassports"));
    }

    @Test
    void repairFileReplacesAnUnreadableOneAndKeepsABackup() throws Exception {
        // Plain text cannot be read as a save file, so the repair should treat the file as fully
        // damaged, keep a copy as a backup and write a new file.
        Files.writeString(console.saveFile, "not a save file");
        console.type("Admin: /апаспорт исправитьфайл");
        assertTrue(console.await("✓ Создан новый файл сохранения").contains("Файл полностью поврежден! Создаю новый..."));
        assertEquals("1.0.3", console.saved().method_10558("Version"));
        assertEquals("not a save file", Files.readString(backups().get(0)));
    }

    @Test
    void repairFileRepairsRemovesCountsAndReloads() throws Exception {
        // The five records cover each repair case: one valid, one with age 200, one with a
        // 40-character name, one without citizenship and one under a key that is not a UUID.
        String good = UUID.randomUUID().toString(), old = UUID.randomUUID().toString(),
                longName = UUID.randomUUID().toString(), noCitizenship = UUID.randomUUID().toString();
        class_2487 root = new class_2487();
        root.method_10566(good, passport("Алекс", 30));
        root.method_10566(old, passport("Старик", 200));
        root.method_10566(longName, passport("Я".repeat(40), 30));
        root.method_10566(noCitizenship, passport("Дэн", 30));
        // Citizenship is removed after the record is built, so only that missing field sets this
        // record apart from the valid one.
        root.method_10562(noCitizenship).method_10551("Citizenship");
        root.method_10566("player-one", passport("Чужой", 30));
        // The file is written straight to disk, not through the server, so the repair must read it
        // from there.
        class_2507.method_30614(root, console.saveFile);

        console.type("Admin: /апаспорт исправитьфайл");
        String out = console.await("Данные перезагружены в память");
        // Expected counts are 5 read, 2 repaired (age 200 and the long name), 2 removed (no
        // citizenship and key "player-one") and 3 kept.
        assertTrue(out.contains("Всего записей: §b5") && out.contains("Исправлено: §b2"));
        assertTrue(out.contains("Удалено: §b2") && out.contains("Сохранилось: §b3"));
        class_2487 repaired = console.saved();
        // An out-of-range age of 200 is replaced by 18, not by the upper bound of 150.
        assertEquals(18, repaired.method_10562(old).method_10550("Age"));
        // An overlong name becomes "Игрок_" plus the first 8 characters of the key. For example, a
        // key starting 3f2a9c1b- gives Игрок_3f2a9c1b.
        assertEquals("Игрок_" + longName.substring(0, 8), repaired.method_10562(longName).method_10558("Name"));
        assertEquals("Алекс", repaired.method_10562(good).method_10558("Name"));
        assertFalse(repaired.method_10545(noCitizenship) || repaired.method_10545("player-one"));
        // Exactly one backup is made here, even though this file could be read.
        assertEquals(1, backups().size());
        // A status count of 3 shows that the repaired data was also loaded back into memory, not
        // just written to disk.
        assertTrue(console.type("Admin: /апаспорт статус").contains("Всего паспортов в системе: §b3"));
    }

    @Test
    void viewShowsAnotherPlayersPassportAndTimers() {
        assertTrue(console.type("Admin: /апаспорт посмотреть Alex").contains("У игрока Alex нет паспорта!"));
        console.create("Alex", "Алекс");
        // Only name is changed, so the view should show name as changed just now, age as ready and
        // gender as never changed.
        console.type("Alex: /паспорт изменить name Саша");
        String out = console.type("Admin: /апаспорт посмотреть Alex");
        assertTrue(out.contains("=== ПАСПОРТ ИГРОКА ALEX ===") && out.contains("Имя: §bСаша"));
        assertTrue(out.contains("• age: §bГотово") && out.contains("• name: §bтолько что назад"));
        assertTrue(out.contains("• gender: §bникогда не менялось"));
    }

    @Test
    void deleteRemovesThePassportFromMemoryAndDisk() throws Exception {
        console.create("Alex", "Алекс");
        // The passport records are the keys that contain a hyphen, so this shows that Alex's
        // record reached the disk before the delete.
        assertTrue(console.saved().method_10541().stream().anyMatch(key -> key.contains("-")));
        String out = console.type("Admin: /апаспорт удалить Alex");
        // The operator and the owner are both told, and the owner's notice repeats the deleted
        // name.
        assertTrue(out.contains("[Admin] ✓ ПАСПОРТ УДАЛЕН УСПЕШНО!") && out.contains("[Alex] ✗ ВАШ ПАСПОРТ УДАЛЕН!"));
        assertTrue(out.contains("[Alex] • Имя: §cАлекс"));
        assertFalse(console.saved().method_10541().stream().anyMatch(key -> key.contains("-")));
        assertTrue(console.type("Alex: /паспорт").contains("У вас ещё нет паспорта!"));
    }

    @Test
    void resetCooldownLetsThePlayerChangeTheFieldAtOnce() {
        console.create("Alex", "Алекс");
        // Name and age are both changed so that each has a running 20-minute wait. Resetting name
        // alone must leave age held.
        console.type("Alex: /паспорт изменить name Саша", "Alex: /паспорт изменить age 31");
        String out = console.type("Admin: /апаспорт сброситькулдаун Alex name");
        assertTrue(out.contains("[Admin] ✓ Кулдаун поля 'name' для игрока Alex сброшен!"));
        assertTrue(out.contains("[Alex] §aКулдаун поля 'name' вашего паспорта был сброшен"));
        assertTrue(console.type("Alex: /паспорт изменить name Петя").contains("Имя успешно изменено на: Петя"));
        assertTrue(console.type("Alex: /паспорт изменить age 32").contains("можно раз в 20 минут"));
        // "all" clears the wait on every field at once.
        assertTrue(console.type("Admin: /апаспорт сброситькулдаун Alex all").contains("Все кулдауны игрока Alex сброшены!"));
        assertTrue(console.type("Alex: /паспорт изменить name Ваня").contains("Имя успешно изменено на: Ваня"));
        assertTrue(console.type("Alex: /паспорт изменить age 32").contains("Возраст успешно изменён на: 32"));
        // A field outside the known set is rejected, not ignored.
        assertTrue(console.type("Admin: /апаспорт сброситькулдаун Alex height").contains("Неизвестное поле."));
    }

    @Test
    void createGivesATemplatePassportOrRefuses() {
        String out = console.type("Admin: /апаспорт создать Alex Алекс Петров");
        assertTrue(out.contains("[Admin] ✓ Шаблонный паспорт создан для игрока Alex"));
        assertTrue(out.contains("[Alex] §aАдминистратор Admin создал вам паспорт!"));
        // A template passport sets gender to Мужской without asking the player.
        assertTrue(console.type("Alex: /паспорт инфо").contains("Пол: §bМужской"));
        assertTrue(console.type("Admin: /апаспорт создать Alex Саша").contains("У игрока Alex уже есть паспорт!"));
        // 33 characters is over the name limit. The refused create must leave Bob without a
        // passport.
        assertTrue(console.type("Admin: /апаспорт создать Bob " + "Я".repeat(33)).contains("Имя слишком длинное"));
        assertTrue(console.type("Bob: /паспорт").contains("У вас ещё нет паспорта!"));
    }

    @Test
    void changeChecksTheValueButNoCooldown() {
        console.create("Alex", "Алекс");
        console.type("Alex: /паспорт изменить age 31");
        // Alex's own change to 31 started the age wait, yet the operator can change age twice in a
        // row. The value checks still apply.
        String out = console.type("Admin: /апаспорт изменить Alex age 40");
        assertTrue(out.contains("[Admin] ✓ Возраст игрока Alex изменен с 31 на: 40"));
        assertTrue(out.contains("[Alex] §aАдминистратор изменил ваш возраст с 31 на: 40"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex age 41").contains("изменен с 40 на: 41"));
        // The operator path uses the same 1 to 150 age range as the player path.
        assertTrue(console.type("Admin: /апаспорт изменить Alex age 151").contains("Возраст должен быть от 1 до 150!"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex age сорок").contains("Некорректный возраст!"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex gender x").contains("Укажите 'м' или 'm'"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex name " + "Я".repeat(33)).contains("Имя слишком длинное"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex citizenship " + "Г".repeat(33)).contains("Название слишком длинное"));
        assertTrue(console.type("Admin: /апаспорт изменить Alex height 3").contains("Неизвестное поле."));
        assertTrue(console.type("Admin: /апаспорт изменить Bob age 20").contains("У игрока Bob нет паспорта!"));
    }

    /**
     * Builds one stored record with name, age, a fixed gender and a citizenship, in the shape the
     * tests write to disk.
     */
    private static class_2487 passport(String name, int age) {
        class_2487 passport = new class_2487();
        passport.method_10582("Name", name);
        passport.method_10569("Age", age);
        passport.method_10582("Gender", "Мужской");
        passport.method_10582("Citizenship", "Россия");
        return passport;
    }

    private List<Path> backups() throws Exception {
        // Files.list keeps the directory open until the stream is closed, which try-with-resources
        // ensures.
        try (Stream<Path> files = Files.list(console.saveFile.getParent())) {
            // Backups are found by the file-name prefix that the repair gives them beside the save
            // file.
            return files.filter(file -> file.getFileName().toString().startsWith("passports.dat.backup_")).toList();
        }
    }
}
