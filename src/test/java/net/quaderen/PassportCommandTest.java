/*
 * Exercises the player command /паспорт and the chat-driven creation flow through Console. The
 * join lines place Alex at 0 0 0, Bob at 20 0 0 and Carl at 21 0 0, so only Bob is within reach
 * when Alex shows a passport. Some tests sleep just past the 2- and 5-second viewing waits. One
 * test edits the change timers in the saved file between a stop and a restart to test the
 * 20-minute change wait without waiting for it.
 */
package net.quaderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2487;
import net.minecraft.class_2507;

class PassportCommandTest {
    @TempDir
    Path world;
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(world);
        console.type("join Alex 0 0 0", "join Bob 20 0 0", "join Carl 21 0 0");
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    @Test
    void createTakesFourPrivateAnswersThenSavesAndAnnounces() throws Exception {
        // Creation takes four chat answers: name, age 30, gender ж and citizenship Россия.
        String out = console.create("Alex", "Алекс");
        assertTrue(out.contains("[Alex] === ПАСПОРТ СОЗДАН! ==="));
        assertTrue(out.contains("[Alex] Пол: Женский"));
        assertTrue(out.contains("[Bob] §7[Система] §fИгрок §bAlex §fсоздал паспорт!"));
        // The answers are typed as chat yet must stay private: Bob should see only the system
        // announcement, never Alex's chat lines or the confirmation marks.
        assertFalse(out.contains("[Bob] <Alex>") || out.contains("[Bob] ✓"));
        class_2487 root = console.saved();
        // The passport record is the hyphenated key, and any other key in the root is skipped.
        String key = root.method_10541().stream().filter(k -> k.contains("-")).findFirst().orElseThrow();
        assertEquals("Алекс", root.method_10562(key).method_10558("Name"));
    }

    @Test
    void createAsksAgainAfterEachWrongAnswerAndRefusesASecondStart() {
        console.type("Alex: /паспорт создать");
        // A second start is refused while a creation is already in progress.
        assertTrue(console.type("Alex: /паспорт создать").contains("Вы уже создаёте паспорт!"));
        assertTrue(console.type("Alex: ").contains("Имя не может быть пустым!"));
        assertTrue(console.type("Alex: " + "Я".repeat(33)).contains("Имя слишком длинное"));
        // 32 characters is the longest accepted name, one less than the refused 33.
        console.type("Alex: " + "Я".repeat(32));
        assertTrue(console.type("Alex: тридцать").contains("Пожалуйста, введите число!"));
        assertTrue(console.type("Alex: 0").contains("Возраст должен быть от 1 до 150!"));
        assertTrue(console.type("Alex: 151").contains("Возраст должен быть от 1 до 150!"));
        // 0 and 151 are refused and 150 is accepted, so the age range is 1 to 150 inclusive. The
        // accepted answer moves the flow to step 3 of 4.
        assertTrue(console.type("Alex: 150").contains("Шаг 3/4"));
        assertTrue(console.type("Alex: x").contains("Пожалуйста, введите 'м'"));
        // The Latin "f" is accepted as well as the Cyrillic letter and gives Женский.
        assertTrue(console.type("Alex: f").contains("Пол установлен: Женский"));
        assertTrue(console.type("Alex: " + "Г".repeat(33)).contains("Название слишком длинное"));
        assertTrue(console.type("Alex: Россия").contains("ПАСПОРТ СОЗДАН!"));
        assertTrue(console.type("Alex: /паспорт создать").contains("У вас уже есть паспорт!"));
    }

    @Test
    void cancelEndsTheCreationAndSaysSoWithoutOne() {
        console.type("Alex: /паспорт создать", "Alex: Алекс");
        assertTrue(console.type("Alex: /отмена").contains("[Alex] Создание паспорта отменено."));
        // After the cancel, a plain line is ordinary chat again and reaches Bob.
        assertTrue(console.type("Alex: 30").contains("[Bob] <Alex> 30"));
        // Cancelling with no creation in progress gives a message, not an error.
        assertTrue(console.type("Alex: /паспорт отменить").contains("[Alex] Вы не создаёте паспорт."));
    }

    @Test
    void viewShowsThePassportOnceInTwoSeconds() throws Exception {
        assertTrue(console.type("Alex: /паспорт").contains("У вас ещё нет паспорта!"));
        console.create("Alex", "Алекс");
        assertTrue(console.type("Alex: /паспорт").contains("[Alex] §fВладелец: §bАлекс"));
        assertTrue(console.type("Alex: /паспорт").contains("Подождите 2 секунды перед повторным просмотром"));
        // A show right after a view is also refused, so one 2-second wait covers both actions.
        assertTrue(console.type("Alex: /паспорт показать").contains("Подождите 2 секунды перед повторным показом"));
        // 2100 ms leaves a 100 ms margin over the 2-second wait.
        Thread.sleep(2100);
        assertTrue(console.type("Alex: /паспорт").contains("§fВладелец: §bАлекс"));
    }

    @Test
    void changeSetsAFieldThenHoldsItForTwentyMinutes() {
        console.create("Alex", "Алекс");
        // The name takes the rest of the line, so a two-word name is accepted.
        assertTrue(console.type("Alex: /паспорт изменить name Алексей Петров").contains("Имя успешно изменено на: Алексей Петров"));
        String again = console.type("Alex: /паспорт изменить name Саша");
        assertTrue(again.contains("Изменить поле 'name' можно раз в 20 минут. Осталось: "));
        // The field name is matched regardless of case. Each field has its own timer, so age can
        // change while name is held.
        assertTrue(console.type("Alex: /паспорт изменить AGE 31").contains("Возраст успешно изменён на: 31"));
        assertTrue(console.type("Alex: /паспорт изменить gender м").contains("Пол успешно изменён на: Мужской"));
        assertTrue(console.type("Alex: /паспорт изменить citizenship Франция").contains("Гражданство успешно изменено на: Франция"));
    }

    @Test
    void changeRefusesWhatCreationRefusesAndUnknownFields() {
        console.create("Alex", "Алекс");
        assertTrue(console.type("Alex: /паспорт изменить name " + "Я".repeat(33)).contains("Имя слишком длинное"));
        assertTrue(console.type("Alex: /паспорт изменить age сто").contains("Некорректный возраст!"));
        assertTrue(console.type("Alex: /паспорт изменить age 151").contains("Возраст должен быть от 1 до 150!"));
        assertTrue(console.type("Alex: /паспорт изменить gender x").contains("Укажите 'м' или 'm'"));
        assertTrue(console.type("Alex: /паспорт изменить citizenship " + "Г".repeat(33)).contains("Название слишком длинное"));
        assertTrue(console.type("Alex: /паспорт изменить height 180").contains("Неизвестное поле."));
        // Refused values start no wait: after all the failures above, name can still be changed.
        assertTrue(console.type("Alex: /паспорт изменить name Алексей").contains("Имя успешно изменено"));
    }

    @Test
    void changeIsFreeAgainTwentyMinutesAfterTheLast() throws Exception {
        console.create("Alex", "Алекс");
        // Stopping leaves the timers on disk where they can be edited before the restart.
        console.stop();
        class_2487 root = console.saved();
        for (String key : root.method_10541()) {
            if (key.contains("-")) {
                class_2487 timers = root.method_10562(key).method_10562("ChangeTimers");
                // Name's last change is set one second beyond CHANGE_COOLDOWN_MS in the past, so
                // it is free. Age's is set 19 minutes ago, leaving under a minute.
                timers.method_10544("name", System.currentTimeMillis() - PassportData.CHANGE_COOLDOWN_MS - 1000);
                timers.method_10544("age", System.currentTimeMillis() - 19 * 60 * 1000);
            }
        }
        // The file is written while the server is stopped, so the next start loads the edited
        // timers.
        class_2507.method_30614(root, console.saveFile);
        console.start();
        console.type("join Alex");
        assertTrue(console.type("Alex: /паспорт изменить name Саша").contains("Имя успешно изменено на: Саша"));
        // Under a minute left reads "0 мин", so remaining time is shown in whole minutes rounded
        // down.
        assertTrue(console.type("Alex: /паспорт изменить age 40").contains("Осталось: 0 мин"));
    }

    @Test
    void showGoesToEveryoneWithinTwentyBlocks() throws Exception {
        console.create("Alex", "Алекс");
        String out = console.type("Alex: /паспорт показать");
        assertTrue(out.contains("[Bob] §7[Паспорт] §6Alex §fпоказал вам паспорт:"));
        assertTrue(out.contains("[Bob] §fВладелец: §bАлекс"));
        // Carl, 21 blocks away, is out of reach and gets nothing.
        assertFalse(out.contains("[Carl] §7[Паспорт]"));
        assertTrue(out.contains("[Alex] §7[Паспорт] §fВы показали паспорт §b1 §fигрокам рядом"));
        console.type("leave Bob");
        Thread.sleep(2100);
        // With Bob gone and the 2-second show wait over, no one is left in range.
        assertTrue(console.type("Alex: /паспорт показать").contains("Рядом с вами никого нет"));
    }

    @Test
    void showToAPlayerByNameOrTheHostErrorForAnUnknownOne() {
        console.create("Alex", "Алекс");
        // An unknown target gives the host's own player-not-found text, not a passport message.
        assertTrue(console.type("Alex: /паспорт показать Nobody").contains("[Alex] Player not found: Nobody"));
        String out = console.type("Alex: /паспорт показать Carl");
        assertTrue(out.contains("[Carl] §fВладелец: §bАлекс"));
        assertTrue(out.contains("[Alex] §7[Паспорт] §fВы показали паспорт §b1 §fигрокам"));
    }

    @Test
    void infoShowsTheDataOnceInFiveSecondsSharedWithCooldowns() throws Exception {
        assertTrue(console.type("Bob: /паспорт инфо").contains("[Bob] У вас нет паспорта!"));
        console.create("Alex", "Алекс");
        String out = console.type("Alex: /паспорт инфо");
        assertTrue(out.contains("=== ИНФОРМАЦИЯ О ПАСПОРТЕ ===") && out.contains("Гражданство: §bРоссия"));
        assertTrue(console.type("Alex: /паспорт инфо").contains("Подождите 5 секунд перед повторной проверкой информации"));
        // Info and cooldowns share one 5-second wait, so cooldowns is refused right after info.
        assertTrue(console.type("Alex: /паспорт кулдауны").contains("Подождите 5 секунд перед повторной проверкой кулдаунов"));
        Thread.sleep(5100);
        assertTrue(console.type("Alex: /паспорт инфо").contains("Имя: §bАлекс"));
    }

    @Test
    void cooldownsShowEachFieldsTimer() {
        console.create("Alex", "Алекс");
        console.type("Alex: /паспорт изменить age 31");
        String out = console.type("Alex: /паспорт кулдауны");
        assertTrue(out.contains("✓ Имя: §aГотово") && out.contains("✓ Пол: §aГотово"));
        // Only age was changed, so only age shows a running timer, while name and gender read
        // ready.
        assertTrue(out.contains("✗ Возраст: §c"));
    }

    @Test
    void helpListsTheCommands() {
        String out = console.type("Bob: /паспорт помощь");
        // Help needs no operator rights, so Bob can use it.
        assertTrue(out.contains("[Bob] === КОМАНДЫ ПАСПОРТА ===") && out.contains("§e/паспорт кулдауны§f"));
    }
}
