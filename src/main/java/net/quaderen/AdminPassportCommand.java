/*
 * Registers the "апаспорт" admin command tree with Brigadier and implements each branch as a
 * static handler that reads or changes passports through PassportDataManager, PassportData,
 * PassportCommand and PassportCreationManager. Each handler reports results as chat lines to the
 * player who ran the command, and to the target player when one is named. A handler returns 1 when
 * the action happened and 0 when a check stopped it. The file-repair branch is the only one that
 * leaves the command thread: it rewrites the save file on a new thread and then reloads the
 * manager through init().
 */
package net.quaderen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds no state of its own; all passport state lives in the managers it calls, so handlers can
 * run in any order.
 */
public class AdminPassportCommand {

    /**
     * Builds one literal root with eight system and player sub-literals. The requires predicate on
     * the root also covers every child, so none of the branches repeats the check.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Running the bare root falls through to showHelp, the same handler as the "помощь" child.
        // The "player" arguments are resolved later, inside each handler, by method_9315.
        dispatcher.register(class_2170.method_9247("апаспорт")
                .requires(source -> source.method_9259(2))
                .executes(AdminPassportCommand::showHelp)

                // Управление системой
                .then(class_2170.method_9247("очиститькэш")
                        .executes(AdminPassportCommand::clearCache))
                .then(class_2170.method_9247("статус")
                        .executes(AdminPassportCommand::showSystemStatus))
                .then(class_2170.method_9247("восстановить")
                        .executes(AdminPassportCommand::repairPassportData))
                .then(class_2170.method_9247("директория")
                        .executes(AdminPassportCommand::showSaveDirectoryInfo))
                .then(class_2170.method_9247("исправитьфайл")
                        .executes(AdminPassportCommand::repairSaveFile))

                // Редактирование игроков
                .then(class_2170.method_9247("посмотреть")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(AdminPassportCommand::viewPlayerPassport)))
                .then(class_2170.method_9247("удалить")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(AdminPassportCommand::deletePlayerPassport)))
                .then(class_2170.method_9247("сброситькулдаун")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("field", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions are only tab-completion hints and do not
                                            // limit what can be typed, so resetPlayerCooldown
                                            // checks the field itself and rejects anything outside
                                            // these five words.
                                            builder.suggest("name");
                                            builder.suggest("age");
                                            builder.suggest("gender");
                                            builder.suggest("citizenship");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .executes(AdminPassportCommand::resetPlayerCooldown))))
                .then(class_2170.method_9247("создать")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                        .executes(AdminPassportCommand::adminCreatePassport))))
                .then(class_2170.method_9247("изменить")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("field", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Same hint list without "all". That option is only
                                            // handled by the cooldown reset, and adminChangeField
                                            // sends any other word to its default branch. Because
                                            // "value" is a greedyString, it takes the rest of the
                                            // line, spaces included, so it must stay the last
                                            // argument.
                                            builder.suggest("name");
                                            builder.suggest("age");
                                            builder.suggest("gender");
                                            builder.suggest("citizenship");
                                            return builder.buildFuture();
                                        })
                                        .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                                                .executes(AdminPassportCommand::adminChangeField)))))

                .then(class_2170.method_9247("помощь")
                        .executes(AdminPassportCommand::showHelp))
        );
    }

    /**
     * Prints a fixed help page to the caller and changes nothing. The texts describe the commands
     * registered above, so when a branch is added or renamed in register this list has to be
     * edited by hand as well.
     */
    private static int showHelp(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        player.method_7353(class_2561.method_43470("\n=== АДМИН-КОМАНДЫ ПАСПОРТОВ ===")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("§cВнимание: Эти команды только для администраторов!§f")
                .method_27692(class_124.field_1061), false);

        player.method_7353(class_2561.method_43470("\n§6=== Управление системой ===").method_27692(class_124.field_1065), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт очиститькэш§f - очистить кэш системы")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт статус§f - показать статус системы")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт восстановить§f - восстановить свой паспорт")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт исправитьфайл§f - исправить поврежденный файл сохранения")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт директория§f - информация о директории сохранения")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("\n§6=== Управление игроками ===").method_27692(class_124.field_1065), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт посмотреть <игрок>§f - посмотреть чужой паспорт")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт удалить <игрок>§f - удалить паспорт игрока")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт сброситькулдаун <игрок> <поле/all>§f - сбросить кулдаун")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт создать <игрок> <имя>§f - создать паспорт для игрока")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт изменить <игрок> <поле> <значение>§f - изменить паспорт игрока")
                .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("§e/апаспорт помощь§f - эта справка")
                .method_27692(class_124.field_1054), false);

        player.method_7353(class_2561.method_43470("\n§7=== ПРИМЕРЫ ИСПОЛЬЗОВАНИЯ ===")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт посмотреть Notch")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт удалить Notch")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт сброситькулдаун Notch name")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт сброситькулдаун Notch all")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт создать Notch Иван")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7/апаспорт изменить Notch age 25")
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("\n§7=== ПРИМЕЧАНИЕ ===")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7• Для обычных операций используйте §e/паспорт")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7• Админ-команды игнорируют кулдауны")
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("§7• При удалении паспорта данные полностью удаляются с диска")
                .method_27692(class_124.field_1061), false);

        // The help page has no failure path, so the result is always 1.
        return 1;
    }

    /**
     * Clears the per-player cache held by PassportCommand for the caller only. It then calls
     * clearCache on the PassportData of every online player who has a passport. Players who are
     * offline keep their PassportData caches.
     */
    private static int clearCache(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();
        PassportCommand.clearPlayerCache(player.method_5667());

        // Online players without a passport are skipped by the hasPassport check, so getPassport
        // is only called for UUIDs that have an entry.
        for (class_3222 onlinePlayer : player.method_5682().method_3760().method_14571()) {
            UUID playerId = onlinePlayer.method_5667();
            if (PassportDataManager.hasPassport(playerId)) {
                PassportData data = PassportDataManager.getPassport(playerId);
                data.clearCache();
            }
        }

        player.method_7353(class_2561.method_43470("✓ Все кэши паспортной системы очищены!")
                .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Reads-only report made of QuadeRen's stats string, the manager's passport count, the size of
     * the online list and the save flag. Nothing is modified.
     */
    private static int showSystemStatus(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();

        // The stats string is sent as one chat line unchanged, so any formatting it carries comes
        // from QuadeRen.
        String systemStats = QuadeRen.getSystemStats();
        int passportCount = PassportDataManager.getPassportCount();
        int onlinePlayers = player.method_5682().method_3760().method_14571().size();

        player.method_7353(class_2561.method_43470("\n=== СТАТУС СИСТЕМЫ ПАСПОРТОВ ===")
                .method_27695(class_124.field_1065, class_124.field_1067), false);

        player.method_7353(class_2561.method_43470(systemStats)
                .method_27692(class_124.field_1080), false);

        player.method_7353(class_2561.method_43470("Всего паспортов в системе: §b" + passportCount)
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Онлайн игроков: §b" + onlinePlayers)
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Сохранение на диск: §b" + (PassportDataManager.isSaveEnabled() ? "включено" : "отключено"))
                .method_27692(class_124.field_1080), false);

        return 1;
    }

    /**
     * Reports the save path, whether the directory exists, the save flag and the count of
     * passports held in memory. The count comes from memory, not from reading the file, so it can
     * differ from what is on disk.
     */
    private static int showSaveDirectoryInfo(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();

        player.method_7353(class_2561.method_43470("\n=== ИНФОРМАЦИЯ О ДИРЕКТОРИИ СОХРАНЕНИЯ ===")
                .method_27692(class_124.field_1065), false);

        String saveDirPath = PassportDataManager.getSaveDirectoryPath();
        boolean dirExists = PassportDataManager.isSaveDirectoryExists();
        boolean saveEnabled = PassportDataManager.isSaveEnabled();
        int passportCount = PassportDataManager.getPassportCount();

        player.method_7353(class_2561.method_43470("Путь: §b" + saveDirPath)
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Директория существует: §b" + (dirExists ? "да" : "нет"))
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Сохранение включено: §b" + (saveEnabled ? "да" : "нет"))
                .method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Паспортов в памяти: §b" + passportCount)
                .method_27692(class_124.field_1080), false);

        // A missing directory only triggers a note here. This handler does not create it.
        if (!dirExists) {
            player.method_7353(class_2561.method_43470("\n§cДиректория сохранения не существует!")
                    .method_27692(class_124.field_1061), false);
            player.method_7353(class_2561.method_43470("§7При создании первого паспорта директория будет создана автоматически")
                    .method_27692(class_124.field_1080), false);
        }

        return 1;
    }

    /**
     * Checks only the caller's own passport, and only its name and age. Either fault removes the
     * whole passport rather than repairing it, and forceSave writes the removal to disk at once.
     */
    private static int repairPassportData(CommandContext<class_2168> context) {
        class_3222 player = context.getSource().method_44023();

        player.method_7353(class_2561.method_43470("§7[Система] §fПопытка восстановления данных паспорта...")
                .method_27692(class_124.field_1080), false);

        UUID playerId = player.method_5667();

        // Both checks below run even after the first one fails, so the caller sees every error
        // found, not just the first.
        if (PassportDataManager.hasPassport(playerId)) {
            PassportData data = PassportDataManager.getPassport(playerId);
            boolean dataValid = true;

            if (data.getName() == null || data.getName().isEmpty()) {
                dataValid = false;
                player.method_7353(class_2561.method_43470("§cОбнаружена ошибка: имя отсутствует")
                        .method_27692(class_124.field_1061), false);
            }

            // Valid ages are 1 to 150 inclusive, the same range adminChangeField and
            // repairSaveFile enforce. For example 0 or 151 fails, and 1 or 150 passes.
            if (data.getAge() < 1 || data.getAge() > 150) {
                dataValid = false;
                player.method_7353(class_2561.method_43470("§cОбнаружена ошибка: некорректный возраст")
                        .method_27692(class_124.field_1061), false);
            }

            // Gender and citizenship are not checked, so a passport with a good name and age is
            // reported as valid whatever those two hold.
            if (!dataValid) {
                PassportDataManager.removePassport(playerId);
                PassportDataManager.forceSave();
                player.method_7353(class_2561.method_43470("§aПоврежденный паспорт удален. Создайте новый с помощью /паспорт создать")
                        .method_27692(class_124.field_1060), false);
            } else {
                player.method_7353(class_2561.method_43470("§aДанные паспорта в порядке")
                        .method_27692(class_124.field_1060), false);
            }
        } else {
            player.method_7353(class_2561.method_43470("§7У вас нет паспорта")
                    .method_27692(class_124.field_1080), false);
        }

        return 1;
    }

    /**
     * Repairs passports.dat in the save directory, in these steps: a timestamped backup is made,
     * the file is parsed, entries are dropped or patched, the result is written to a temp file and
     * swapped in, and PassportDataManager is reloaded. The handler returns 1 as soon as the thread
     * starts, so that result says nothing about whether the repair succeeded.
     */
    private static int repairSaveFile(CommandContext<class_2168> context) {
        class_3222 admin = context.getSource().method_44023();

        admin.method_7353(class_2561.method_43470("§7[Система] §fНачинаю проверку и ремонт файла сохранения...")
                .method_27692(class_124.field_1054), false);

        // All file work runs on a new thread so the command returns at once. Results reach the
        // admin as chat lines sent from that thread, and any exception in the outer try ends the
        // repair with one error line and a log entry.
        new Thread(() -> {
            try {
                File saveDir = QuadeRen.getSaveDirectory();
                // With no save directory there is nothing to back up or write, so the thread stops
                // before touching any file.
                if (saveDir == null) {
                    admin.method_7353(class_2561.method_43470("§cОшибка: Директория сохранения не найдена!")
                            .method_27692(class_124.field_1061), false);
                    return;
                }

                File saveFile = new File(saveDir, "passports.dat");

                // A missing file is not treated as an error: a fresh root with only the three
                // metadata keys is written. No backup is made in this branch because there is
                // nothing to copy.
                if (!saveFile.exists()) {
                    admin.method_7353(class_2561.method_43470("§eФайл сохранения не существует, создаю новый...")
                            .method_27692(class_124.field_1054), false);

                    // These three metadata keys are the ones the repair loop skips. A new root
                    // therefore holds zero passport entries and TotalPassports 0.
                    class_2487 root = new class_2487();
                    root.method_10569("TotalPassports", 0);
                    root.method_10544("SaveTime", System.currentTimeMillis());
                    root.method_10582("Version", "1.0.3");

                    Path savePath = saveFile.toPath();
                    class_2507.method_30614(root, savePath);

                    // Saving is switched back on after any successful write. In this branch init()
                    // is not called, so in-memory passports are left as they were.
                    PassportDataManager.setSaveEnabled(true);
                    admin.method_7353(class_2561.method_43470("✓ Создан новый файл сохранения")
                            .method_27692(class_124.field_1060), false);
                    return;
                }

                // The backup is made before any parsing or rewriting, so the original bytes
                // survive even if a later step throws. The millisecond suffix gives each run its
                // own name, and Files.copy without REPLACE_EXISTING fails rather than overwrite an
                // existing file.
                File backupFile = new File(saveDir, "passports.dat.backup_" + System.currentTimeMillis());
                Files.copy(saveFile.toPath(), backupFile.toPath());
                admin.method_7353(class_2561.method_43470("§7Создана резервная копия: " + backupFile.getName())
                        .method_27692(class_124.field_1080), false);

                Path savePath = saveFile.toPath();
                class_2487 root;
                try {
                    // Any exception while reading counts the same as an unreadable file. It sets
                    // root to null and leads to the rebuild branch below, instead of the outer
                    // catch.
                    root = class_2507.method_30613(savePath, class_2505.method_53898());
                } catch (Exception e) {
                    root = null;
                }

                // On a full read failure the old contents are given up and an empty root replaces
                // passports.dat directly. The backup made above is the only remaining copy of the
                // old data.
                if (root == null) {
                    admin.method_7353(class_2561.method_43470("§cФайл полностью поврежден! Создаю новый...")
                            .method_27692(class_124.field_1061), false);

                    root = new class_2487();
                    root.method_10569("TotalPassports", 0);
                    root.method_10544("SaveTime", System.currentTimeMillis());
                    root.method_10582("Version", "1.0.3");
                    class_2507.method_30614(root, savePath);

                    PassportDataManager.setSaveEnabled(true);
                    admin.method_7353(class_2561.method_43470("✓ Создан новый файл сохранения")
                            .method_27692(class_124.field_1060), false);
                    return;
                }

                int repairedCount = 0;
                int removedCount = 0;
                int totalCount = 0;

                // Iterate over a copy: entries are removed from the compound inside the loop
                for (String key : new ArrayList<>(root.method_10541())) {
                    // Metadata keys are neither counted nor validated. Every other key is treated
                    // as one passport entry.
                    if (key.equals("TotalPassports") || key.equals("SaveTime") || key.equals("Version")) {
                        continue;
                    }

                    // totalCount counts every non-metadata key, including ones removed later. For
                    // example 10 keys with 2 removed gives a total of 10 and a saved count of 8.
                    totalCount++;

                    try {
                        // Used only for its exception: a key that is not a UUID string throws
                        // IllegalArgumentException and is removed in the catch below.
                        UUID.fromString(key);

                        class_2487 passportNbt = root.method_10562(key);

                        boolean hasAllFields = passportNbt.method_10545("Name") &&
                                passportNbt.method_10545("Age") &&
                                passportNbt.method_10545("Gender") &&
                                passportNbt.method_10545("Citizenship");

                        // An entry lacking any of the four keys is deleted rather than filled in.
                        // The continue skips the name and age repair for it.
                        if (!hasAllFields) {
                            root.method_10551(key);
                            removedCount++;
                            admin.method_7353(class_2561.method_43470("§7Удален поврежденный паспорт: " + key)
                                    .method_27692(class_124.field_1080), false);
                            continue;
                        }

                        String name = passportNbt.method_10558("Name");
                        int age = passportNbt.method_10550("Age");

                        boolean needsRepair = false;

                        // An empty name or one longer than 32 characters is replaced with "Игрок_"
                        // and the first 8 characters of the UUID key. For a key starting
                        // "1a2b3c4d-..." this gives "Игрок_1a2b3c4d".
                        if (name == null || name.isEmpty() || name.length() > 32) {
                            passportNbt.method_10582("Name", "Игрок_" + key.substring(0, 8));
                            needsRepair = true;
                        }

                        // Out-of-range ages, with valid being 1 to 150, are reset to 18, the same
                        // default adminCreatePassport uses.
                        if (age < 1 || age > 150) {
                            passportNbt.method_10569("Age", 18);
                            needsRepair = true;
                        }

                        // repairedCount counts entries, not fields. An entry with both a bad name
                        // and a bad age adds 1.
                        if (needsRepair) {
                            repairedCount++;
                        }

                    } catch (IllegalArgumentException e) {
                        root.method_10551(key);
                        removedCount++;
                        admin.method_7353(class_2561.method_43470("§7Удален некорректный UUID: " + key)
                                .method_27692(class_124.field_1080), false);
                    }
                }

                // TotalPassports is rewritten from the loop's counts so it matches the entries
                // actually left in the root.
                root.method_10569("TotalPassports", totalCount - removedCount);
                root.method_10544("SaveTime", System.currentTimeMillis());

                // The repaired root is written to a separate temp file first. passports.dat is
                // replaced only after that write has fully succeeded, so a failed write leaves the
                // original file in place.
                File tempFile = new File(saveDir, "passports.dat.repaired");
                Path tempPath = tempFile.toPath();
                class_2507.method_30614(root, tempPath);

                // REPLACE_EXISTING is needed because passports.dat exists at this point. Without
                // it the move would throw and the repaired data would stay in the temp file.
                Files.move(tempPath, savePath, StandardCopyOption.REPLACE_EXISTING);

                PassportDataManager.setSaveEnabled(true);
                // init() reloads the manager so the repaired file, not the pre-repair memory
                // contents, becomes the live data. It runs after setSaveEnabled(true).
                PassportDataManager.init();

                admin.method_7353(class_2561.method_43470("\n✓ Ремонт файла завершен!")
                        .method_27695(class_124.field_1060, class_124.field_1067), false);
                admin.method_7353(class_2561.method_43470("Всего записей: §b" + totalCount)
                        .method_27692(class_124.field_1080), false);
                admin.method_7353(class_2561.method_43470("Исправлено: §b" + repairedCount)
                        .method_27692(class_124.field_1080), false);
                admin.method_7353(class_2561.method_43470("Удалено: §b" + removedCount)
                        .method_27692(class_124.field_1080), false);
                admin.method_7353(class_2561.method_43470("Сохранилось: §b" + (totalCount - removedCount))
                        .method_27692(class_124.field_1080), false);
                admin.method_7353(class_2561.method_43470("\n§7Резервная копия: §f" + backupFile.getName())
                        .method_27692(class_124.field_1080), false);
                admin.method_7353(class_2561.method_43470("§7Данные перезагружены в память")
                        .method_27692(class_124.field_1080), false);

            } catch (Exception e) {
                admin.method_7353(class_2561.method_43470("§cОшибка при ремонте файла: " + e.getMessage())
                        .method_27692(class_124.field_1061), false);
                QuadeRen.LOGGER.error("Ошибка при ремонте файла сохранения: {}", e.getMessage());
            }
        }).start();

        // Sent right after start(), so it usually arrives before the thread's own messages. It is
        // not tied to when the repair finishes.
        admin.method_7353(class_2561.method_43470("§7Ремонт запущен в фоновом режиме. " +
                        "Результаты будут через несколько секунд...")
                .method_27692(class_124.field_1080), false);

        return 1;
    }

    /**
     * Shows another player's passport to the admin: the four fields, the issue date, each cooldown
     * status from getCooldownStatuses, and how long ago each field was last changed. Nothing is
     * modified. An unresolvable player makes method_9315 throw CommandSyntaxException, which
     * Brigadier reports as a command error.
     */
    private static int viewPlayerPassport(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 admin = context.getSource().method_44023();
        class_3222 target = class_2186.method_9315(context, "player");
        UUID targetId = target.method_5667();
        String targetName = target.method_5477().getString();

        if (!PassportDataManager.hasPassport(targetId)) {
            admin.method_7353(class_2561.method_43470("У игрока " + targetName + " нет паспорта!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(targetId);

        admin.method_7353(class_2561.method_43470("\n=== ПАСПОРТ ИГРОКА " + targetName.toUpperCase() + " ===")
                .method_27692(class_124.field_1065), false);
        admin.method_7353(class_2561.method_43470("Имя: §b" + data.getName()).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Возраст: §b" + data.getAge()).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Пол: §b" + data.getGender()).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Гражданство: §b" + data.getCitizenship()).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Дата выдачи: §b" + data.getIssueDate()).method_27692(class_124.field_1080), false);

        // Prints whatever entries the map holds, with key and status string taken as given. An
        // empty map prints only the heading.
        Map<String, String> cooldowns = data.getCooldownStatuses();
        admin.method_7353(class_2561.method_43470("\nКулдауны игрока:").method_27692(class_124.field_1054), false);
        for (Map.Entry<String, String> entry : cooldowns.entrySet()) {
            admin.method_7353(class_2561.method_43470("• " + entry.getKey() + ": §b" + entry.getValue())
                    .method_27692(class_124.field_1080), false);
        }

        admin.method_7353(class_2561.method_43470("\nВремя последних изменений:").method_27692(class_124.field_1054), false);
        // These four names are the field keys used by getLastChangeTime, markAsChanged and
        // resetCooldown throughout this class.
        String[] fields = {"name", "age", "gender", "citizenship"};
        for (String field : fields) {
            long lastChange = data.getLastChangeTime(field);
            // A time of 0 or less is read as never changed. Any positive value is a millisecond
            // timestamp compared with System.currentTimeMillis().
            if (lastChange > 0) {
                // Whole minutes, hours and days are found by integer division, each from the one
                // before. For example diff = 90,061,000 ms gives 1501 minutes, 25 hours and 1 day,
                // so the text is "1 дн. 1 ч." (hours % 24 = 1).
                long diff = System.currentTimeMillis() - lastChange;
                long minutes = diff / (60 * 1000);
                long hours = minutes / 60;
                long days = hours / 24;

                String timeStr;
                // Only the largest non-zero unit and the one below it are shown. 45 minutes gives
                // "45 мин.", and anything under one minute gives "только что".
                if (days > 0) {
                    timeStr = days + " дн. " + (hours % 24) + " ч.";
                } else if (hours > 0) {
                    timeStr = hours + " ч. " + (minutes % 60) + " мин.";
                } else if (minutes > 0) {
                    timeStr = minutes + " мин.";
                } else {
                    timeStr = "только что";
                }
                admin.method_7353(class_2561.method_43470("• " + field + ": §b" + timeStr + " назад")
                        .method_27692(class_124.field_1080), false);
            } else {
                admin.method_7353(class_2561.method_43470("• " + field + ": §bникогда не менялось")
                        .method_27692(class_124.field_1080), false);
            }
        }

        return 1;
    }

    /**
     * Removes the target's passport, clears its caches, cancels any creation in progress, saves to
     * disk, and then tells both the admin and the target what was removed.
     */
    private static int deletePlayerPassport(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 admin = context.getSource().method_44023();
        class_3222 target = class_2186.method_9315(context, "player");
        UUID targetId = target.method_5667();
        String targetName = target.method_5477().getString();

        if (!PassportDataManager.hasPassport(targetId)) {
            admin.method_7353(class_2561.method_43470("У игрока " + targetName + " нет паспорта!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(targetId);

        // The four values are copied before removal so the reports below can still show them once
        // the passport is gone from the manager.
        String deletedName = data.getName();
        int deletedAge = data.getAge();
        String deletedGender = data.getGender();
        String deletedCitizenship = data.getCitizenship();

        admin.method_7353(class_2561.method_43470("§7[Система] §fНачинаю удаление паспорта игрока " + targetName + "...")
                .method_27692(class_124.field_1080), false);

        // Caches are cleared before removal, and the PassportCommand cache again after the save,
        // so a lookup that refilled it in between does not keep the old entry.
        PassportCommand.clearPlayerCache(targetId);

        // Checked again although the guard above already passed, so clearCache is only called
        // while the entry still exists.
        if (PassportDataManager.hasPassport(targetId)) {
            PassportDataManager.getPassport(targetId).clearCache();
        }

        // Cancels any creation the target has in progress, so removing the passport is not
        // followed by one being created from an earlier session.
        PassportCreationManager.cancelCreation(targetId);
        PassportDataManager.removePassport(targetId);

        // A failed save is reported as a warning only. The passport is already removed from
        // memory, and the success report below is still sent.
        try {
            PassportDataManager.forceSave();
            admin.method_7353(class_2561.method_43470("§7[Система] §fДанные сохранены на диск")
                    .method_27692(class_124.field_1080), false);
        } catch (Exception e) {
            admin.method_7353(class_2561.method_43470("§cПредупреждение: Ошибка при сохранении на диск: " + e.getMessage())
                    .method_27692(class_124.field_1061), false);
            QuadeRen.LOGGER.error("Ошибка при сохранении после удаления паспорта: {}", e.getMessage());
        }

        // Second cache clear; see the note before the first one.
        PassportCommand.clearPlayerCache(targetId);

        admin.method_7353(class_2561.method_43470("\n" + "=".repeat(40))
                .method_27692(class_124.field_1060), false);
        admin.method_7353(class_2561.method_43470("✓ ПАСПОРТ УДАЛЕН УСПЕШНО!")
                .method_27695(class_124.field_1060, class_124.field_1067), false);
        admin.method_7353(class_2561.method_43470("=".repeat(40))
                .method_27692(class_124.field_1060), false);
        admin.method_7353(class_2561.method_43470("Игрок: §b" + targetName).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("UUID: §7" + targetId.toString()).method_27692(class_124.field_1063), false);
        admin.method_7353(class_2561.method_43470("\nУдаленные данные:").method_27692(class_124.field_1054), false);
        admin.method_7353(class_2561.method_43470("• Имя: §c" + deletedName).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("• Возраст: §c" + deletedAge).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("• Пол: §c" + deletedGender).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("• Гражданство: §c" + deletedCitizenship).method_27692(class_124.field_1080), false);

        // The target is told even though an admin did this. The admin's name and the local server
        // time are included so the player knows who removed it and when.
        target.method_7353(class_2561.method_43470("\n" + "=".repeat(40))
                .method_27692(class_124.field_1061), false);
        target.method_7353(class_2561.method_43470("✗ ВАШ ПАСПОРТ УДАЛЕН!")
                .method_27695(class_124.field_1061, class_124.field_1067), false);
        target.method_7353(class_2561.method_43470("=".repeat(40))
                .method_27692(class_124.field_1061), false);
        target.method_7353(class_2561.method_43470("Администратор: §c" + admin.method_5477().getString())
                .method_27692(class_124.field_1080), false);
        // The format is built fresh on each call and uses the JVM's default time zone.
        target.method_7353(class_2561.method_43470("Время: §7"
                        + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()))
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("\nВаши удаленные данные:").method_27692(class_124.field_1054), false);
        target.method_7353(class_2561.method_43470("• Имя: §c" + deletedName).method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("• Возраст: §c" + deletedAge).method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("• Пол: §c" + deletedGender).method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("• Гражданство: §c" + deletedCitizenship).method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("\n§7Для продолжения игры:").method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§e/паспорт создать§7 - создать новый паспорт")
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§7§o(рекомендуется выйти и зайти заново)")
                .method_27695(class_124.field_1080, class_124.field_1056), false);

        return 1;
    }

    /**
     * Resets one field's cooldown, or all four with "all", and writes the passport back through
     * setPassport. The field is lowercased first, so "NAME" and "All" are accepted too.
     */
    private static int resetPlayerCooldown(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 admin = context.getSource().method_44023();
        class_3222 target = class_2186.method_9315(context, "player");
        UUID targetId = target.method_5667();
        String targetName = target.method_5477().getString();
        // Lowercasing happens before both the "all" test and the per-field test, so mixed-case
        // input takes the same path as the suggested words.
        String field = StringArgumentType.getString(context, "field").toLowerCase();

        if (!PassportDataManager.hasPassport(targetId)) {
            admin.method_7353(class_2561.method_43470("У игрока " + targetName + " нет паспорта!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(targetId);

        // "all" calls resetCooldown on the same four names the single-field branch accepts, one
        // call per field.
        if (field.equals("all")) {
            data.resetCooldown("name");
            data.resetCooldown("age");
            data.resetCooldown("gender");
            data.resetCooldown("citizenship");

            admin.method_7353(class_2561.method_43470("✓ Все кулдауны игрока " + targetName + " сброшены!")
                    .method_27692(class_124.field_1060), false);

            target.method_7353(class_2561.method_43470("§aВсе кулдауны вашего паспорта были сброшены администратором")
                    .method_27692(class_124.field_1060), false);
        } else {
            // Any other word is rejected with 0 before setPassport runs, so nothing is written for
            // an unknown field.
            if (field.equals("name") || field.equals("age") || field.equals("gender") || field.equals("citizenship")) {
                data.resetCooldown(field);

                admin.method_7353(class_2561.method_43470("✓ Кулдаун поля '" + field + "' для игрока " + targetName + " сброшен!")
                        .method_27692(class_124.field_1060), false);

                target.method_7353(class_2561.method_43470("§aКулдаун поля '" + field + "' вашего паспорта был сброшен администратором")
                        .method_27692(class_124.field_1060), false);
            } else {
                admin.method_7353(class_2561.method_43470("Неизвестное поле. Доступные: name, age, gender, citizenship, all")
                        .method_27692(class_124.field_1061), false);
                return 0;
            }
        }

        // Writes the changed data back under the target's UUID. Every success path above reaches
        // this line.
        PassportDataManager.setPassport(targetId, data);
        return 1;
    }

    /**
     * Creates a template passport for a target who has none: the given name, age 18, "Мужской" and
     * "Не указано". The name is a greedyString, so it may contain spaces.
     */
    private static int adminCreatePassport(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 admin = context.getSource().method_44023();
        class_3222 target = class_2186.method_9315(context, "player");
        UUID targetId = target.method_5667();
        String targetName = target.method_5477().getString();
        String name = StringArgumentType.getString(context, "name");

        // An existing passport is never overwritten. The admin has to use "удалить" first to
        // replace it.
        if (PassportDataManager.hasPassport(targetId)) {
            admin.method_7353(class_2561.method_43470("У игрока " + targetName + " уже есть паспорт!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        // The 32-character limit is the same one adminChangeField and repairSaveFile apply to
        // names. No lower bound is checked here.
        if (name.length() > 32) {
            admin.method_7353(class_2561.method_43470("Имя слишком длинное (макс. 32 символа)!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        // These defaults match the texts sent to the admin and the target below. If they change,
        // those message strings must change as well.
        PassportData data = new PassportData(
                name,
                18,
                "Мужской",
                "Не указано"
        );

        PassportDataManager.setPassport(targetId, data);

        admin.method_7353(class_2561.method_43470("\n✓ Шаблонный паспорт создан для игрока " + targetName)
                .method_27692(class_124.field_1060), false);
        admin.method_7353(class_2561.method_43470("Имя: §b" + name).method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Возраст: §b18 (дефолтный)").method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Пол: §bМужской (дефолтный)").method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("Гражданство: §bНе указано (дефолтное)").method_27692(class_124.field_1080), false);
        admin.method_7353(class_2561.method_43470("\nИгрок может изменить данные командой: §e/паспорт изменить")
                .method_27692(class_124.field_1080), false);

        target.method_7353(class_2561.method_43470("\n§aАдминистратор " + admin.method_5477().getString()
                        + " создал вам паспорт!")
                .method_27692(class_124.field_1060), false);
        target.method_7353(class_2561.method_43470("§7Ваш паспорт создан с шаблонными данными:")
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§7Имя: §b" + name).method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§7Возраст: §b18").method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§7Пол: §bМужской").method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§7Гражданство: §bНе указано").method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("\n§7Используйте следующие команды для изменения:").method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§e/паспорт изменить age <число>§7 - изменить возраст")
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§e/паспорт изменить gender <м/ж>§7 - изменить пол")
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§e/паспорт изменить citizenship <страна>§7 - изменить гражданство")
                .method_27692(class_124.field_1080), false);
        target.method_7353(class_2561.method_43470("§e/паспорт§7 - просмотреть паспорт")
                .method_27692(class_124.field_1080), false);

        return 1;
    }

    /**
     * Changes one field of the target's passport as an admin, marks that field as changed with
     * markAsChanged, tells both players the old and new values, and writes the data back. Each
     * validation failure returns 0 before setPassport runs, so the stored passport is not touched.
     */
    private static int adminChangeField(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 admin = context.getSource().method_44023();
        class_3222 target = class_2186.method_9315(context, "player");
        UUID targetId = target.method_5667();
        String targetName = target.method_5477().getString();
        // The field is lowercased, but the value is kept as typed, so names and citizenship keep
        // their case.
        String field = StringArgumentType.getString(context, "field").toLowerCase();
        String value = StringArgumentType.getString(context, "value");

        if (!PassportDataManager.hasPassport(targetId)) {
            admin.method_7353(class_2561.method_43470("У игрока " + targetName + " нет паспорта!")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        PassportData data = PassportDataManager.getPassport(targetId);
        // oldValue is set only in the name and citizenship branches. The age and gender branches
        // keep their own old-value locals.
        String oldValue = "";

        // The four cases accept the same field names suggested in register. Each one checks its
        // value before calling the setter, so a rejected value leaves data unchanged.
        switch (field) {
            case "name":
                if (value.length() > 32) {
                    admin.method_7353(class_2561.method_43470("Имя слишком длинное (макс. 32 символа)!")
                            .method_27692(class_124.field_1061), false);
                    return 0;
                }
                oldValue = data.getName();
                data.setName(value);
                data.markAsChanged("name");
                admin.method_7353(class_2561.method_43470("✓ Имя игрока " + targetName + " изменено с '" + oldValue + "' на: " + value)
                        .method_27692(class_124.field_1060), false);
                target.method_7353(class_2561.method_43470("§aАдминистратор изменил ваше имя с '" + oldValue + "' на: " + value)
                        .method_27692(class_124.field_1060), false);
                break;

            case "age":
                try {
                    // A non-number such as "abc" throws NumberFormatException and is reported in
                    // the catch. A number outside 1 to 150, such as 200, is rejected by the range
                    // check.
                    int age = Integer.parseInt(value);
                    if (age < 1 || age > 150) {
                        admin.method_7353(class_2561.method_43470("Возраст должен быть от 1 до 150!")
                                .method_27692(class_124.field_1061), false);
                        return 0;
                    }
                    int oldAge = data.getAge();
                    data.setAge(age);
                    data.markAsChanged("age");
                    admin.method_7353(class_2561.method_43470("✓ Возраст игрока " + targetName + " изменен с " + oldAge + " на: " + age)
                            .method_27692(class_124.field_1060), false);
                    target.method_7353(class_2561.method_43470("§aАдминистратор изменил ваш возраст с " + oldAge + " на: " + age)
                            .method_27692(class_124.field_1060), false);
                } catch (NumberFormatException e) {
                    admin.method_7353(class_2561.method_43470("Некорректный возраст!")
                            .method_27692(class_124.field_1061), false);
                    return 0;
                }
                break;

            case "gender":
                // Only the first letter of the lowercased value decides the gender. "male" and
                // "мужчина" both give "Мужской", and "female" or "ж" gives "Женский".
                String lowerValue = value.toLowerCase();
                String gender = null;
                // The "м"/"m" test runs first. "female" still maps to "Женский" because it starts
                // with "f", not "m".
                if (lowerValue.startsWith("м") || lowerValue.startsWith("m")) {
                    gender = "Мужской";
                } else if (lowerValue.startsWith("ж") || lowerValue.startsWith("f")) {
                    gender = "Женский";
                }

                if (gender == null) {
                    admin.method_7353(class_2561.method_43470("Укажите 'м' или 'm' для мужского, 'ж' или 'f' для женского пола")
                            .method_27692(class_124.field_1061), false);
                    return 0;
                }

                String oldGender = data.getGender();
                data.setGender(gender);
                data.markAsChanged("gender");
                admin.method_7353(class_2561.method_43470("✓ Пол игрока " + targetName + " изменен с '" + oldGender + "' на: " + gender)
                        .method_27692(class_124.field_1060), false);
                target.method_7353(class_2561.method_43470("§aАдминистратор изменил ваш пол с '" + oldGender + "' на: " + gender)
                        .method_27692(class_124.field_1060), false);
                break;

            case "citizenship":
                if (value.length() > 32) {
                    admin.method_7353(class_2561.method_43470("Название слишком длинное (макс. 32 символа)!")
                            .method_27692(class_124.field_1061), false);
                    return 0;
                }
                oldValue = data.getCitizenship();
                data.setCitizenship(value);
                data.markAsChanged("citizenship");
                admin.method_7353(class_2561.method_43470("✓ Гражданство игрока " + targetName + " изменено с '" + oldValue + "' на: " + value)
                        .method_27692(class_124.field_1060), false);
                target.method_7353(class_2561.method_43470("§aАдминистратор изменил ваше гражданство с '" + oldValue + "' на: " + value)
                        .method_27692(class_124.field_1060), false);
                break;

            default:
                admin.method_7353(class_2561.method_43470("Неизвестное поле. Доступные поля: name, age, gender, citizenship")
                        .method_27692(class_124.field_1061), false);
                return 0;
        }

        // Reached only after a case has applied its change. Writes the edited data back under the
        // target's UUID, and the method returns 1.
        PassportDataManager.setPassport(targetId, data);
        return 1;
    }
}
