/*
 * Runs a four-step private chat dialogue for each player that collects a character's name, age,
 * gender and citizenship, then saves them as a passport. startCreation turns the player away if
 * they already have a passport or an open session. Otherwise it adds a CreationSession to the
 * shared static map, keyed by the player's UUID. handleChatInput passes each chat line to that
 * player's session and drops the session once handleInput reports it finished, either by
 * cancellation or after the passport is saved. cancelCreation and isCreating let other code end or
 * query a session by UUID without going through the dialogue.
 */
package net.quaderen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PassportCreationManager {
    /**
     * Holds at most one open session per player UUID; an entry lives from startCreation until
     * handleInput returns true or cancelCreation removes it. It is a plain HashMap with no locking
     * of its own.
     */
    private static final Map<UUID, CreationSession> activeSessions = new HashMap<>();
    
    public static void init() {
        // Инициализация при необходимости
    }

    /**
     * Both guards return early with a message rather than replacing state, so calling this again
     * mid-dialogue never resets a half-finished session.
     */
    public static void startCreation(class_3222 player) {
        UUID playerId = player.method_5667();
        
        if (PassportDataManager.hasPassport(playerId)) {
            sendPrivateMessage(player, "У вас уже есть паспорт!", class_124.field_1061);
            return;
        }

        if (activeSessions.containsKey(playerId)) {
            sendPrivateMessage(player, "Вы уже создаёте паспорт!", class_124.field_1054);
            return;
        }

        // Создание сессии
        CreationSession session = new CreationSession(player);
        // The session is registered before the instructions are sent, so the player's very next
        // chat line is already routed to step 0.
        activeSessions.put(playerId, session);
        
        // Инструкции
        sendPrivateMessage(player, "\n=== СОЗДАНИЕ ПАСПОРТА ===", class_124.field_1065);
        sendPrivateMessage(player, "Шаг 1/4: Введите имя вашего персонажа:", class_124.field_1054);
        sendPrivateMessage(player, "ПРИМЕЧАНИЕ: Ваши ответы видны только вам!", class_124.field_1080);
        sendPrivateMessage(player, "Для отмены введите: /отмена", class_124.field_1080);
    }

    /**
     * Returns silently for players without a session, so it can be called for every chat message;
     * whether the message is also shown to others is not decided here.
     */
    public static void handleChatInput(class_3222 player, String message) {
        UUID playerId = player.method_5667();
        
        if (!activeSessions.containsKey(playerId)) {
            return;
        }

        CreationSession session = activeSessions.get(playerId);
        // handleInput returns true both on cancel and after the passport is saved; false,
        // including after rejected input, keeps the session waiting for the next line.
        boolean sessionCompleted = session.handleInput(message);
        
        if (sessionCompleted) {
            activeSessions.remove(playerId);
        }
    }
    
    /**
     * Sends one coloured line to this player alone; CreationSession has its own copy of this
     * helper bound to its stored player.
     */
    private static void sendPrivateMessage(class_3222 player, String message, class_124 color) {
        player.method_7353(
            class_2561.method_43470(message).method_27692(color),
            false
        );
    }

    /**
     * Removes the session without telling the player; for a UUID with no session, HashMap.remove
     * does nothing.
     */
    public static void cancelCreation(UUID playerId) {
        activeSessions.remove(playerId);
    }

    public static boolean isCreating(UUID playerId) {
        return activeSessions.containsKey(playerId);
    }

    /**
     * Holds the answers gathered so far; step runs from 0 to 3 and advances only when the current
     * answer is accepted, so by step 3 the name, age and gender are all set for createPassport.
     */
    private static class CreationSession {
        private final class_3222 player;
        private String name;
        private Integer age;
        private String gender;
        private String citizenship;
        private int step = 0;

        public CreationSession(class_3222 player) {
            this.player = player;
        }

        public boolean handleInput(String input) {
            // Trimming first makes whitespace-only answers count as empty in steps 0 and 3 and
            // lets the cancel words match with surrounding spaces.
            input = input.trim();

            // Проверка на отмену
            if (input.equalsIgnoreCase("/отмена") || input.equalsIgnoreCase("/cancel")) {
                sendPrivateMessage("Создание паспорта отменено.", class_124.field_1054);
                return true;
            }

            switch (step) {
                case 0: // Ввод имени
                    if (input.isEmpty()) {
                        sendPrivateMessage("Имя не может быть пустым! Введите имя:", class_124.field_1061);
                        return false;
                    }
                    // length() counts UTF-16 units, so 32 Cyrillic letters pass and 33 are
                    // rejected, with step left at 0.
                    if (input.length() > 32) {
                        sendPrivateMessage("Имя слишком длинное (макс. 32 символа)! Введите имя:", class_124.field_1061);
                        return false;
                    }
                    this.name = input;
                    step++;
                    sendPrivateMessage("✓ Имя установлено: " + input, class_124.field_1060);
                    sendPrivateMessage("Шаг 2/4: Введите возраст персонажа (от 1 до 150):", class_124.field_1054);
                    return false;

                case 1: // Ввод возраста
                    try {
                        // The parsed value is stored before the range check, so "200" is kept in
                        // age but rejected, and step stays 1 until a valid number overwrites it.
                        // Input such as "1.5" or "abc" throws and goes to the catch.
                        this.age = Integer.parseInt(input);
                        if (age < 1 || age > 150) {
                            sendPrivateMessage("Возраст должен быть от 1 до 150! Введите возраст:", class_124.field_1061);
                            return false;
                        }
                        step++;
                        sendPrivateMessage("✓ Возраст установлен: " + input + " лет", class_124.field_1060);
                        sendPrivateMessage("Шаг 3/4: Введите пол персонажа (м/ж или мужской/женский):", class_124.field_1054);
                    } catch (NumberFormatException e) {
                        sendPrivateMessage("Пожалуйста, введите число! Введите возраст:", class_124.field_1061);
                        return false;
                    }
                    return false;

                case 2: // Ввод пола
                    String lowerInput = input.toLowerCase();
                    // Any answer starting with "м" or "m" counts as male, for example "man", and
                    // this branch is tested first. Female needs a leading "ж" or "f". Lower-casing
                    // uses the default locale.
                    if (lowerInput.startsWith("м") || lowerInput.equals("мужской") || lowerInput.equals("муж") || 
                        lowerInput.startsWith("m") || lowerInput.equals("male")) {
                        this.gender = "Мужской";
                    } else if (lowerInput.startsWith("ж") || lowerInput.equals("женский") || lowerInput.equals("жен") || 
                               lowerInput.startsWith("f") || lowerInput.equals("female")) {
                        this.gender = "Женский";
                    } else {
                        sendPrivateMessage("Пожалуйста, введите 'м' для мужского или 'ж' для женского пола:", class_124.field_1061);
                        return false;
                    }
                    step++;
                    sendPrivateMessage("✓ Пол установлен: " + gender, class_124.field_1060);
                    sendPrivateMessage("Шаг 4/4: Введите гражданство персонажа:", class_124.field_1054);
                    return false;

                // This step stores the last value and ends the session through createPassport, so
                // step is not advanced.
                case 3: // Ввод гражданства
                    if (input.isEmpty()) {
                        sendPrivateMessage("Гражданство не может быть пустым! Введите гражданство:", class_124.field_1061);
                        return false;
                    }
                    if (input.length() > 32) {
                        sendPrivateMessage("Название слишком длинное (макс. 32 символа)! Введите гражданство:", class_124.field_1061);
                        return false;
                    }
                    this.citizenship = input;
                    createPassport();
                    return true; // Сессия завершена
            }

            // Reached only if step lies outside 0 to 3, which the code above never sets.
            return false;
        }

        private void sendPrivateMessage(String message, class_124 color) {
            player.method_7353(
                class_2561.method_43470(message).method_27692(color),
                false
            );
        }

        /**
         * The passport is stored under the player's UUID before any message is sent. The summary
         * lines repeat exactly the values just saved, and the closing broadcast uses § colour
         * codes rather than a colour argument.
         */
        private void createPassport() {
            PassportData passport = new PassportData(name, age, gender, citizenship);
            PassportDataManager.setPassport(player.method_5667(), passport);
            
            // Сообщения об успешном создании
            sendPrivateMessage("\n=== ПАСПОРТ СОЗДАН! ===", class_124.field_1060);
            sendPrivateMessage("Имя: " + name, class_124.field_1060);
            sendPrivateMessage("Возраст: " + age, class_124.field_1060);
            sendPrivateMessage("Пол: " + gender, class_124.field_1060);
            sendPrivateMessage("Гражданство: " + citizenship, class_124.field_1060);
            sendPrivateMessage("\n⚠ Первое изменение данных можно сделать БЕЗ кулдауна!", class_124.field_1054);
            sendPrivateMessage("После первого изменения появится кулдаун 20 минут.", class_124.field_1054);
            sendPrivateMessage("\nИспользуйте /паспорт чтобы посмотреть свой паспорт", class_124.field_1054);
            sendPrivateMessage("Используйте /паспорт показать чтобы показать его другим игрокам", class_124.field_1054);
            sendPrivateMessage("Используйте /паспорт инфо для информации о кулдауне", class_124.field_1054);
            
            // Глобальное сообщение о создании паспорта
            player.method_5682().method_3760().method_43514(
                class_2561.method_43470("§7[Система] §fИгрок §b" + player.method_5477().getString() + " §fсоздал паспорт!"),
                false
            );
        }
    }
}
