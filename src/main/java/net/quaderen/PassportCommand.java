/*
 * Registers the /паспорт command tree and a standalone /отмена command with a Brigadier
 * dispatcher. Each subcommand is a static handler that takes the calling player from the command
 * source and answers with chat messages. Passport records are read from PassportDataManager and
 * written back after edits, and the creation flow is handed to PassportCreationManager. Two static
 * maps hold the time of each player's last successful call: one is shared by the three view/show
 * handlers with a 2-second gap, the other by the info and cooldown listings with a 5-second gap.
 * Handlers return 0 after a refusal and 1 after success, except cancelCreation, which returns 1
 * either way.
 */
package net.quaderen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * All state is static, so the timestamps are shared across every invocation and stay until
 * clearPlayerCache removes a player's entries.
 */
public class PassportCommand {

    /**
     * Epoch-millisecond time of each player's last successful /паспорт инфо or /паспорт кулдауны;
     * both handlers read and write this one map, so running either one throttles the other.
     */
    private static final Map<UUID, Long> lastCooldownCheck = new HashMap<>();
    /**
     * Minimum gap in milliseconds between those two listings; the refusal messages and the help
     * text state 5 seconds as literal text, so they must be edited if this value changes.
     */
    private static final long COOLDOWN_CHECK_INTERVAL = 5000;

    /**
     * Last successful own-view, show-to-nearby or show-to-player time per player; all three share
     * it, so viewing your own passport also delays showing it to others.
     */
    private static final Map<UUID, Long> lastPassportView = new HashMap<>();
    /**
     * 2000 ms gap for the map above; the literals "2 секунды" and "2с" in messages and help repeat
     * this value by hand.
     */
    private static final long PASSPORT_VIEW_INTERVAL = 2000;

    /**
     * Builds the whole tree in one register call: the bare root literal runs showMyPassport, and
     * each child literal routes to one handler. Brigadier runs the node where parsing stops, so
     * "/паспорт показать" alone runs showToNearby while "/паспорт показать <target>" runs
     * showToPlayer.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("паспорт")
                        .requires(source -> source.method_9259(0))

                        .executes(context -> showMyPassport(context))

                        .then(class_2170.method_9247("создать")
                                .executes(context -> startCreation(context)))

                        .then(class_2170.method_9247("изменить")
                                .then(class_2170.method_9244("field", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // These four suggestions are tab-completion hints
                                            // only; word() accepts any single word, and anything
                                            // outside these four reaches the default branch of
                                            // changeField.
                                            builder.suggest("name");
                                            builder.suggest("age");
                                            builder.suggest("gender");
                                            builder.suggest("citizenship");
                                            return builder.buildFuture();
                                        })
                                        .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                                                .executes(context -> changeField(context)))))

                        .then(class_2170.method_9247("показать")
                                .executes(context -> showToNearby(context))
                                .then(class_2170.method_9244("target", class_2186.method_9308())
                                        .executes(context -> showToPlayer(context))))

                        .then(class_2170.method_9247("инфо")
                                .executes(context -> showCooldownInfo(context)))

                        .then(class_2170.method_9247("кулдауны")
                                .executes(context -> showAllCooldowns(context)))

                        .then(class_2170.method_9247("отменить")
                                .executes(context -> cancelCreation(context)))

                        .then(class_2170.method_9247("помощь")
                                .executes(context -> showHelp(context)))

        );

        // A separate top-level command with no requires clause, giving the short cancel form the
        // help text mentions; it shares cancelCreation with "/паспорт отменить".
        dispatcher.register(class_2170.method_9247("отмена")
                .executes(context -> cancelCreation(context)));
    }

    /**
     * Order matters: the cooldown is checked first, then passport existence, and the timestamp is
     * stored only after the passport is sent, so a refused call never extends the wait.
     */
    private static int showMyPassport(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        // Проверяем кулдаун
        long currentTime = System.currentTimeMillis();
        Long lastView = lastPassportView.get(playerId);
        // A null entry means no recorded view. With a last view at 10000 ms, a call at 11500 gives
        // 1500 < 2000 and is refused; at 12000 the difference is exactly 2000, not less, so it is
        // allowed.
        if (lastView != null && currentTime - lastView < PASSPORT_VIEW_INTERVAL) {
            player.method_7353(
                    class_2561.method_43470("Подождите 2 секунды перед повторным просмотром паспорта")
                            .method_27692(class_124.field_1054),
                    false
            );
            // Returns without touching the timestamp, so repeated refused attempts do not push the
            // allowed time further out.
            return 0;
        }

        // Checked before getPassport, so getPassport is only reached for players that have a
        // record.
        if (!PassportDataManager.hasPassport(playerId)) {
            player.method_7353(
                    class_2561.method_43470("У вас ещё нет паспорта! Используйте /паспорт создать")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(playerId);
        // The passport text is built by PassportData.toText with the player passed in.
        player.method_7353(data.toText(player), false);

        // Запоминаем время просмотра
        lastPassportView.put(playerId, currentTime);
        return 1;
    }

    /**
     * Hands the player to PassportCreationManager, which runs the creation flow; this handler has
     * no cooldown and does no existence check of its own.
     */
    private static int startCreation(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        PassportCreationManager.startCreation(player);
        return 1;
    }

    /**
     * Shared by "/паспорт отменить" and "/отмена". It returns 1 even when there is nothing to
     * cancel, so the result does not show whether a cancel happened.
     */
    private static int cancelCreation(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        // isCreating guards cancelCreation so the player gets a distinct message when no creation
        // is in progress.
        if (PassportCreationManager.isCreating(playerId)) {
            PassportCreationManager.cancelCreation(playerId);
            player.method_7353(
                    class_2561.method_43470("Создание паспорта отменено.")
                            .method_27692(class_124.field_1054),
                    false
            );
        } else {
            player.method_7353(
                    class_2561.method_43470("Вы не создаёте паспорт.")
                            .method_27692(class_124.field_1061),
                    false
            );
        }
        return 1;
    }

    /**
     * Uses the same lastPassportView entry as showMyPassport, so the two refuse each other within
     * 2 seconds.
     */
    private static int showToNearby(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        // Проверяем кулдаун
        long currentTime = System.currentTimeMillis();
        Long lastView = lastPassportView.get(playerId);
        if (lastView != null && currentTime - lastView < PASSPORT_VIEW_INTERVAL) {
            player.method_7353(
                    class_2561.method_43470("Подождите 2 секунды перед повторным показом паспорта")
                            .method_27692(class_124.field_1054),
                    false
            );
            return 0;
        }

        if (!PassportDataManager.hasPassport(playerId)) {
            player.method_7353(
                    class_2561.method_43470("У вас нет паспорта!")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(playerId);
        // The radius is compared squared below: 20 * 20 = 400, so the result of method_5858 is
        // treated as a squared distance and no square root is taken.
        int radius = 20;
        int shownCount = 0;

        // Walks every player in the collection from player.method_51469().method_18456(). The
        // sender is in range of itself, so it gets the confirmation and its own passport text in
        // the first branch, while every other in-range player gets a header naming the sender with
        // the passport text appended.
        for (class_3222 nearbyPlayer : player.method_51469().method_18456()) {
            // For example, a value of 225 (15 squared) passes 225 <= 400 and the player is
            // included; 441 (21 squared) is skipped.
            if (nearbyPlayer.method_5858(player) <= radius * radius) {
                if (nearbyPlayer == player) {
                    nearbyPlayer.method_7353(
                            class_2561.method_43470("§7[Паспорт] §fВы показали свой паспорт nearby игрокам")
                                    .method_27692(class_124.field_1080),
                            false
                    );
                    nearbyPlayer.method_7353(data.toText(player), false);
                } else {
                    nearbyPlayer.method_7353(
                            class_2561.method_43470("§7[Паспорт] §6" + player.method_5477().getString() + " §fпоказал вам паспорт:")
                                    .method_10852(data.toText(player)),
                            false
                    );
                    // Counts only other players, so the sender seeing its own passport does not
                    // raise the total.
                    shownCount++;
                }
            }
        }

        // Zero means no other player was in range; the sender has still seen its own passport, and
        // the timestamp is still recorded below.
        if (shownCount > 0) {
            player.method_7353(
                    class_2561.method_43470("§7[Паспорт] §fВы показали паспорт §b" + shownCount + " §fигрокам рядом")
                            .method_27692(class_124.field_1080),
                    false
            );
        } else {
            player.method_7353(
                    class_2561.method_43470("§7[Паспорт] §fРядом с вами никого нет")
                            .method_27692(class_124.field_1080),
                    false
            );
        }

        // Запоминаем время просмотра
        lastPassportView.put(playerId, currentTime);
        return 1;
    }

    /**
     * Declares CommandSyntaxException because resolving the target argument can throw it.
     */
    private static int showToPlayer(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 sender = context.getSource().method_44023();
        UUID senderId = sender.method_5667();

        // Проверяем кулдаун
        long currentTime = System.currentTimeMillis();
        Long lastView = lastPassportView.get(senderId);
        if (lastView != null && currentTime - lastView < PASSPORT_VIEW_INTERVAL) {
            sender.method_7353(
                    class_2561.method_43470("Подождите 2 секунды перед повторным показом паспорта")
                            .method_27692(class_124.field_1054),
                    false
            );
            return 0;
        }

        if (!PassportDataManager.hasPassport(senderId)) {
            sender.method_7353(
                    class_2561.method_43470("У вас нет паспорта!")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        // Targets are resolved only after the cooldown and passport checks; if this throws, the
        // method exits before the timestamp is stored. The sender is not removed from the
        // collection, so targeting yourself sends the passport to yourself and counts in the
        // total.
        Collection<class_3222> targets = class_2186.method_9312(context, "target");
        PassportData data = PassportDataManager.getPassport(senderId);

        for (class_3222 target : targets) {
            target.method_7353(
                    class_2561.method_43470("§7[Паспорт] §6" + sender.method_5477().getString() + " §fпоказал вам паспорт:")
                            .method_10852(data.toText(sender)),
                    false
            );
        }

        // The count is targets.size(), the number of resolved targets; a selector matching 3
        // players reports 3.
        sender.method_7353(
                class_2561.method_43470("§7[Паспорт] §fВы показали паспорт §b" + targets.size() + " §fигрокам")
                        .method_27692(class_124.field_1080),
                false
        );

        // Запоминаем время просмотра
        lastPassportView.put(senderId, currentTime);
        return 1;
    }

    /**
     * Has no per-player command cooldown; the limit is the per-field one checked through
     * PassportData.canChange. Each case validates the value, applies the setter, records the
     * change with markAsChanged under the field name, and breaks to the single save; every refusal
     * returns 0 before that save.
     */
    private static int changeField(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        if (!PassportDataManager.hasPassport(playerId)) {
            player.method_7353(
                    class_2561.method_43470("У вас нет паспорта!")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(playerId);
        // Lowercased so "Name" or "AGE" reach the same case labels and cooldown keys. The value
        // keeps its case and may contain spaces because it is a greedy string, e.g. "Иван Петров".
        String field = StringArgumentType.getString(context, "field").toLowerCase();
        String value = StringArgumentType.getString(context, "value");

        // The field cooldown is checked before the switch, so canChange is called even for a name
        // the switch will reject.
        if (!data.canChange(field)) {
            long remaining = data.getRemainingCooldown(field);
            // Splits the remaining milliseconds into whole minutes and leftover seconds: 754321 ms
            // gives 754321 / 60000 = 12 minutes and (754321 % 60000) / 1000 = 34321 / 1000 = 34
            // seconds.
            long minutes = remaining / 60000;
            long seconds = (remaining % 60000) / 1000;

            player.method_7353(
                    class_2561.method_43470("✗ Изменить поле '" + field + "' можно раз в 20 минут. Осталось: " +
                            minutes + " мин " + seconds + " сек")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        switch (field) {
            case "name":
                // length() counts UTF-16 char units, so 32 Cyrillic letters pass and 33 are
                // refused.
                if (value.length() > 32) {
                    player.method_7353(
                            class_2561.method_43470("Имя слишком длинное (макс. 32 символа)!")
                                    .method_27692(class_124.field_1061),
                            false
                    );
                    return 0;
                }
                data.setName(value);
                data.markAsChanged("name");
                player.method_7353(
                        class_2561.method_43470("✓ Имя успешно изменено на: " + value)
                                .method_27692(class_124.field_1060),
                        false
                );
                break;

            case "age":
                try {
                    // parseInt rejects text such as "25 лет" and numbers beyond the int range,
                    // both landing in the catch below; "0" and "-5" parse but fail the 1 to 150
                    // range check.
                    int age = Integer.parseInt(value);
                    if (age < 1 || age > 150) {
                        player.method_7353(
                                class_2561.method_43470("Возраст должен быть от 1 до 150!")
                                        .method_27692(class_124.field_1061),
                                false
                        );
                        return 0;
                    }
                    data.setAge(age);
                    data.markAsChanged("age");
                    player.method_7353(
                            class_2561.method_43470("✓ Возраст успешно изменён на: " + age)
                                    .method_27692(class_124.field_1060),
                            false
                    );
                } catch (NumberFormatException e) {
                    player.method_7353(
                            class_2561.method_43470("Некорректный возраст!")
                                    .method_27692(class_124.field_1061),
                            false
                    );
                    return 0;
                }
                break;

            case "gender":
                String lowerValue = value.toLowerCase();
                String gender = null;
                // Only the first character matters after lowercasing: "мужчина", "M" and "male"
                // give Мужской, while "женщина" and "Female" give Женский. Cyrillic м/ж and Latin
                // m/f are accepted; anything else leaves gender null.
                if (lowerValue.startsWith("м") || lowerValue.startsWith("m")) {
                    gender = "Мужской";
                } else if (lowerValue.startsWith("ж") || lowerValue.startsWith("f")) {
                    gender = "Женский";
                }

                if (gender == null) {
                    player.method_7353(
                            class_2561.method_43470("Укажите 'м' или 'm' для мужского, 'ж' или 'f' для женского пола")
                                    .method_27692(class_124.field_1061),
                            false
                    );
                    return 0;
                }

                // Stores the normalized Russian word, not what the player typed.
                data.setGender(gender);
                data.markAsChanged("gender");
                player.method_7353(
                        class_2561.method_43470("✓ Пол успешно изменён на: " + gender)
                                .method_27692(class_124.field_1060),
                        false
                );
                break;

            case "citizenship":
                // Same 32-unit length limit as the name case.
                if (value.length() > 32) {
                    player.method_7353(
                            class_2561.method_43470("Название слишком длинное (макс. 32 символа)!")
                                    .method_27692(class_124.field_1061),
                            false
                    );
                    return 0;
                }
                data.setCitizenship(value);
                data.markAsChanged("citizenship");
                player.method_7353(
                        class_2561.method_43470("✓ Гражданство успешно изменено на: " + value)
                                .method_27692(class_124.field_1060),
                        false
                );
                break;

            default:
                // Reached for any word other than the four keys; it returns before setPassport, so
                // nothing is saved.
                player.method_7353(
                        class_2561.method_43470("Неизвестное поле. Доступные поля: name, age, gender, citizenship")
                                .method_27692(class_124.field_1061),
                        false
                );
                return 0;
        }

        // Writes the changed record back; reached only after a case ends with break.
        PassportDataManager.setPassport(playerId, data);
        return 1;
    }

    /**
     * Shares lastCooldownCheck with showAllCooldowns, so running either one within 5 seconds of
     * the other is refused; the timestamp is stored only at the end, after every line is sent.
     */
    private static int showCooldownInfo(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        // Проверяем кулдаун
        long currentTime = System.currentTimeMillis();
        Long lastCheck = lastCooldownCheck.get(playerId);
        if (lastCheck != null && currentTime - lastCheck < COOLDOWN_CHECK_INTERVAL) {
            player.method_7353(
                    class_2561.method_43470("Подождите 5 секунд перед повторной проверкой информации")
                            .method_27692(class_124.field_1054),
                    false
            );
            return 0;
        }

        if (!PassportDataManager.hasPassport(playerId)) {
            player.method_7353(
                    class_2561.method_43470("У вас нет паспорта!")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(playerId);

        // Each line is sent as a separate message; the leading newline in a heading text puts an
        // empty line above it.
        player.method_7353(class_2561.method_43470("\n=== ИНФОРМАЦИЯ О ПАСПОРТЕ ===")
                .method_27692(class_124.field_1065), false);

        player.method_7353(class_2561.method_43470("\nВаши текущие данные:")
                .method_27692(class_124.field_1054), false);

        // §b inside the text is a formatting code that restyles the value after the label within
        // the same message.
        player.method_7353(class_2561.method_43470("Имя: §b" + data.getName())
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("Возраст: §b" + data.getAge())
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("Пол: §b" + data.getGender())
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("Гражданство: §b" + data.getCitizenship())
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("Дата выдачи: §b" + data.getIssueDate())
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("\nИспользуйте §e/паспорт кулдауны§f для просмотра таймеров")
                .method_27692(class_124.field_1080), false);

        lastCooldownCheck.put(playerId, currentTime);
        return 1;
    }

    /**
     * Reads a map of status strings keyed by the four field names from getCooldownStatuses and
     * prints one line per field in a fixed order: name, age, gender, citizenship.
     */
    private static int showAllCooldowns(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        UUID playerId = player.method_5667();

        // Проверяем кулдаун
        long currentTime = System.currentTimeMillis();
        Long lastCheck = lastCooldownCheck.get(playerId);
        if (lastCheck != null && currentTime - lastCheck < COOLDOWN_CHECK_INTERVAL) {
            player.method_7353(
                    class_2561.method_43470("Подождите 5 секунд перед повторной проверкой кулдаунов")
                            .method_27692(class_124.field_1054),
                    false
            );
            return 0;
        }

        if (!PassportDataManager.hasPassport(playerId)) {
            player.method_7353(
                    class_2561.method_43470("У вас нет паспорта!")
                            .method_27692(class_124.field_1061),
                    false
            );
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(playerId);
        Map<String, String> cooldowns = data.getCooldownStatuses();

        player.method_7353(class_2561.method_43470("\n=== КУЛДАУНЫ ИЗМЕНЕНИЯ ПАСПОРТА ===")
                .method_27692(class_124.field_1065), false);

        player.method_7353(class_2561.method_43470("\nКаждое поле можно изменять раз в 20 минут:")
                .method_27692(class_124.field_1080), false);

        String nameStatus = cooldowns.get("name");
        // The literal "Готово" marks a field as ready: an exact match gets the ✓ prefix and §a,
        // while any other text, such as remaining time, gets ✗ and §c. The same test repeats for
        // the other three fields.
        if (nameStatus.equals("Готово")) {
            player.method_7353(class_2561.method_43470("✓ Имя: §a" + nameStatus)
                    .method_27692(class_124.field_1080), false);
        } else {
            player.method_7353(class_2561.method_43470("✗ Имя: §c" + nameStatus)
                    .method_27692(class_124.field_1080), false);
        }

        String ageStatus = cooldowns.get("age");
        if (ageStatus.equals("Готово")) {
            player.method_7353(class_2561.method_43470("✓ Возраст: §a" + ageStatus)
                    .method_27692(class_124.field_1080), false);
        } else {
            player.method_7353(class_2561.method_43470("✗ Возраст: §c" + ageStatus)
                    .method_27692(class_124.field_1080), false);
        }

        String genderStatus = cooldowns.get("gender");
        if (genderStatus.equals("Готово")) {
            player.method_7353(class_2561.method_43470("✓ Пол: §a" + genderStatus)
                    .method_27692(class_124.field_1080), false);
        } else {
            player.method_7353(class_2561.method_43470("✗ Пол: §c" + genderStatus)
                    .method_27692(class_124.field_1080), false);
        }

        String citizenshipStatus = cooldowns.get("citizenship");
        if (citizenshipStatus.equals("Готово")) {
            player.method_7353(class_2561.method_43470("✓ Гражданство: §a" + citizenshipStatus)
                    .method_27692(class_124.field_1080), false);
        } else {
            player.method_7353(class_2561.method_43470("✗ Гражданство: §c" + citizenshipStatus)
                    .method_27692(class_124.field_1080), false);
        }

        player.method_7353(class_2561.method_43470("\nИспользуйте: §e/паспорт изменить <поле> <значение>")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Пример: §7/паспорт изменить name Иван")
                .method_27692(class_124.field_1080), false);

        // Stored only after all lines are sent, as in showCooldownInfo.
        lastCooldownCheck.put(playerId, currentTime);
        return 1;
    }

    /**
     * Sends a fixed list of lines with no cooldown and no passport check. The 2с and 5с figures in
     * it are literals that mirror PASSPORT_VIEW_INTERVAL and COOLDOWN_CHECK_INTERVAL.
     */
    private static int showHelp(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();

        // method_27695 receives two formatting values for the heading, where every other line here
        // passes one value to method_27692.
        player.method_7353(class_2561.method_43470("\n=== КОМАНДЫ ПАСПОРТА ===")
                .method_27695(class_124.field_1065, class_124.field_1067), false);

        player.method_7353(class_2561.method_43470("§e/паспорт§f - показать свой паспорт (кэш: 2с)")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт создать§f - начать создание паспорта")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт отменить§f - отменить создание паспорта")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт изменить <поле> <значение>§f - изменить данные")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт показать§f - показать паспорт nearby игрокам (кэш: 2с)")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт показать <игрок>§f - показать конкретному игроку (кэш: 2с)")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт инфо§f - информация о паспорте (кэш: 5с)")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт кулдауны§f - показать таймеры изменений (кэш: 5с)")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("§e/паспорт помощь§f - эта справка")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("\n§7=== ПРИМЕРЫ ИСПОЛЬЗОВАНИЯ ===")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7/паспорт изменить name Иван")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7/паспорт изменить age 25")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7/паспорт изменить gender м")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7/паспорт изменить citizenship Россия")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7/паспорт показать Notch")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("\n§7=== ВАЖНАЯ ИНФОРМАЦИЯ ===")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7• При создании паспорта ваши ответы видны только вам")
                .method_27692(class_124.field_1080), false);

        // §o starts italic for "/отмена", and §r resets it, which is why §7 is applied again right
        // after.
        player.method_7353(class_2561.method_43470("§7• Можно ввести §o/отмена§r§7 в любой момент создания")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7• Каждое поле можно изменять раз в 20 минут")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7• Таймеры для каждого поля работают отдельно")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7• Кэш команд защищает от спама")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("§7• Доступные поля: §oname, age, gender, citizenship")
                .method_27692(class_124.field_1080), false);

        return 1;
    }

    /**
     * Drops both timestamps for the player, so their next view, show, info or cooldown listing is
     * not throttled; entries are removed from the static maps only here.
     */
    public static void clearPlayerCache(UUID playerId) {
        lastCooldownCheck.remove(playerId);
        lastPassportView.remove(playerId);
    }
}
