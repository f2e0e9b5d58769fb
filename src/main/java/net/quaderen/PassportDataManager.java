/*
 * Keeps every player's passport in a static in-memory map keyed by player UUID and mirrors it to a
 * single file in a chosen directory. setSaveDirectory fixes the file path, checks that the
 * directory can be written to and loads any existing file, while init empties the map and reloads
 * from that path. Each change through setPassport or removePassport rewrites the whole file at
 * once when saving is enabled. The saveEnabled flag and lastError are shared by all methods:
 * failed loads and unusable directories switch saving off, and successful saves or loads reset
 * lastError to an empty string.
 */
package net.quaderen;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;

public class PassportDataManager {

    /**
     * The only copy of passport state; all reads and writes go through this one static map.
     */
    private static final Map<UUID, PassportData> passports = new HashMap<>();
    private static final String SAVE_FILE_NAME = "passports.dat";
    /**
     * Stays null until setSaveDirectory gets a non-null directory, so saving and loading do
     * nothing before that.
     */
    private static File saveFile;
    /**
     * Gates both writing and loading; load errors and unusable directories turn it off so later
     * changes stay in memory only.
     */
    private static boolean saveEnabled = true;
    /**
     * Holds the message of the most recent failure; successful saves and loads reset it.
     */
    private static String lastError = "";

    /**
     * Clears the map before loading, so any unsaved in-memory passports are dropped, and with no
     * save file set the map stays empty.
     */
    public static void init() {
        passports.clear();
        if (saveFile != null) {
            loadFromFile();
        } else {
            QuadeRen.LOGGER.warn("Файл сохранения не установлен.");
            lastError = "Файл сохранения не установлен";
        }
    }

    public static void setSaveDirectory(File directory) {
        if (directory == null) {
            QuadeRen.LOGGER.error("Передан null вместо директории!");
            lastError = "Передан null вместо директории";
            return;
        }

        // Assigned before the directory checks, so the path is kept and reported by
        // getSaveFilePath even when the checks below turn saving off.
        saveFile = new File(directory, SAVE_FILE_NAME);
        QuadeRen.LOGGER.info("Устанавливаем путь сохранения: {}", saveFile.getAbsolutePath());

        try {
            if (!directory.exists()) {
                QuadeRen.LOGGER.info("Создаем директорию: {}", directory.getAbsolutePath());
                // mkdirs returns false when the directory cannot be made, and that case leaves
                // saving off.
                boolean created = directory.mkdirs();

                if (!created) {
                    QuadeRen.LOGGER.error("✗ Не удалось создать директорию!");
                    lastError = "Не удалось создать директорию: " + directory.getAbsolutePath();
                    saveEnabled = false;
                    return;
                }
                QuadeRen.LOGGER.info("✓ Директория создана");
            }

            if (!directory.canWrite()) {
                QuadeRen.LOGGER.error("Нет прав на запись в директорию!");
                lastError = "Нет прав на запись в директорию: " + directory.getAbsolutePath();
                saveEnabled = false;
                return;
            }

            QuadeRen.LOGGER.info("✓ Директория сохранения готова: {}", directory.getAbsolutePath());
            // A writable directory switches saving back on even if an earlier failure had turned
            // it off.
            saveEnabled = true;

            // A missing file is not an error here; saveToFile creates it on the first change.
            if (saveFile.exists()) {
                QuadeRen.LOGGER.info("Файл сохранения существует, загружаем...");
                loadFromFile();
            } else {
                QuadeRen.LOGGER.info("Файл сохранения не существует, будет создан при первом сохранении");
            }

        } catch (Exception e) {
            // Any exception from the checks above, such as one thrown by the file system calls,
            // leaves saving off with its message kept.
            QuadeRen.LOGGER.error("Ошибка при установке директории сохранения: {}", e.getMessage());
            lastError = e.getMessage();
            saveEnabled = false;
        }
    }

    public static boolean hasPassport(UUID playerId) {
        return passports.containsKey(playerId);
    }

    public static PassportData getPassport(UUID playerId) {
        return passports.get(playerId);
    }

    /**
     * The entry is stored in memory before the save is attempted, so a failed write still leaves
     * the new passport readable until restart.
     */
    public static void setPassport(UUID playerId, PassportData data) {
        passports.put(playerId, data);
        if (saveEnabled) {
            saveToFile();
        } else {
            QuadeRen.LOGGER.warn("Сохранение отключено, данные будут храниться только в памяти");
        }
    }

    /**
     * Removing an absent UUID still rewrites the file when saving is enabled.
     */
    public static void removePassport(UUID playerId) {
        passports.remove(playerId);
        if (saveEnabled) {
            saveToFile();
        }
    }

    /**
     * Copies the mappings into a new map, so callers can add or remove entries without touching
     * the store, though the PassportData values are the same objects.
     */
    public static Map<UUID, PassportData> getAllPassports() {
        return new HashMap<>(passports);
    }

    public static int getPassportCount() {
        return passports.size();
    }

    /**
     * Rebuilds the whole file from the map on every call, so its cost grows with the number of
     * passports.
     */
    private static void saveToFile() {
        if (saveFile == null) {
            QuadeRen.LOGGER.warn("Файл сохранения не инициализирован!");
            lastError = "Файл сохранения не инициализирован";
            return;
        }

        if (!saveEnabled) {
            QuadeRen.LOGGER.warn("Сохранение отключено!");
            return;
        }

        try {
            File parentDir = saveFile.getParentFile();
            if (!parentDir.exists()) {
                boolean created = parentDir.mkdirs();
                if (!created) {
                    QuadeRen.LOGGER.error("Не удалось создать директорию для сохранения!");
                    lastError = "Не удалось создать директорию: " + parentDir.getAbsolutePath();
                    return;
                }
            }

            class_2487 root = new class_2487();

            // Each passport is converted in its own try block, so one that fails is left out of
            // the file while the rest are still written.
            for (Map.Entry<UUID, PassportData> entry : passports.entrySet()) {
                try {
                    class_2487 passportNbt = entry.getValue().toNbt();
                    root.method_10566(entry.getKey().toString(), passportNbt);
                } catch (Exception e) {
                    QuadeRen.LOGGER.error("Ошибка при сохранении паспорта {}: {}",
                            entry.getKey(), e.getMessage());
                }
            }

            // These metadata keys sit in the same root as the UUID keys, which is why loadFromFile
            // must skip them.
            root.method_10569("TotalPassports", passports.size());
            root.method_10544("SaveTime", System.currentTimeMillis());
            root.method_10582("Version", "1.0.3");

            // Write to a temporary file first, then replace the save file
            File tempFile = new File(saveFile.getParent(), SAVE_FILE_NAME + ".tmp");
            Path tempPath = tempFile.toPath();
            class_2507.method_30614(root, tempPath);

            Path savePath = saveFile.toPath();
            // When the write to the temporary file throws, this move never runs and the previous
            // save file stays as it was.
            Files.move(tempPath, savePath, StandardCopyOption.REPLACE_EXISTING);

            QuadeRen.LOGGER.debug("Сохранено {} паспортов в файл: {}",
                    passports.size(), saveFile.getAbsolutePath());

            lastError = "";

        } catch (IOException e) {
            QuadeRen.LOGGER.error("Ошибка при сохранении паспортов: {}", e.getMessage());
            lastError = e.getMessage();
        } catch (Exception e) {
            QuadeRen.LOGGER.error("Неизвестная ошибка при сохранении: {}", e.getMessage());
            lastError = e.getMessage();
        }
    }

    private static void loadFromFile() {
        // Loading is refused while saving is disabled, so after setSaveEnabled(false) a call to
        // init leaves the map empty.
        if (saveFile == null || !saveFile.exists() || !saveEnabled) {
            QuadeRen.LOGGER.info("Файл сохранения не найден или сохранение отключено, начинаем с чистого листа");
            return;
        }

        try {
            Path savePath = saveFile.toPath();

            if (!Files.exists(savePath)) {
                QuadeRen.LOGGER.info("Файл сохранения не существует");
                return;
            }

            class_2487 root = class_2507.method_30613(savePath, class_2505.method_53898());

            // Turning saving off here means later changes will not overwrite the unreadable file
            // with a smaller map.
            if (root == null) {
                QuadeRen.LOGGER.warn("Файл сохранения пустой или поврежден");
                saveEnabled = false;
                return;
            }

            int loadedCount = 0;
            int errorCount = 0;

            // The map is only cleared after the file has been read, so a failed read leaves the
            // current entries in place.
            passports.clear();

            for (String key : root.method_10541()) {
                // Skip metadata entries
                if (key.equals("TotalPassports") || key.equals("SaveTime") || key.equals("Version")) {
                    continue;
                }

                try {
                    // A key that is not a UUID string throws IllegalArgumentException and is
                    // counted as an error, not loaded.
                    UUID playerId = UUID.fromString(key);
                    class_2487 passportNbt = root.method_10562(key);

                    // Entries that fail validation are skipped one by one; the rest of the file
                    // still loads.
                    if (isPassportDataValid(passportNbt)) {
                        PassportData data = new PassportData(passportNbt);
                        passports.put(playerId, data);
                        loadedCount++;
                        QuadeRen.LOGGER.debug("Загружен паспорт для игрока: {}", key);
                    } else {
                        QuadeRen.LOGGER.warn("Пропускаем поврежденный паспорт для игрока: {}", key);
                        errorCount++;
                    }

                } catch (IllegalArgumentException e) {
                    QuadeRen.LOGGER.warn("Некорректный UUID в сохранении: {}", key);
                    errorCount++;
                } catch (Exception e) {
                    QuadeRen.LOGGER.error("Ошибка при загрузке паспорта {}: {}", key, e.getMessage());
                    errorCount++;
                }
            }

            QuadeRen.LOGGER.info("Загружено {} паспортов из файла, ошибок: {}",
                    loadedCount, errorCount);
            lastError = "";

        } catch (IOException e) {
            QuadeRen.LOGGER.error("Ошибка при загрузке паспортов: {}", e.getMessage());
            lastError = e.getMessage();
            // A failed read also turns saving off, so the damaged file is not replaced by whatever
            // the map holds.
            saveEnabled = false;
        } catch (Exception e) {
            QuadeRen.LOGGER.error("Неизвестная ошибка при загрузке: {}", e.getMessage());
            lastError = e.getMessage();
            saveEnabled = false;
        }
    }

    /**
     * Requires the Name, Age, Gender and Citizenship keys, but checks only the values of Name and
     * Age. For example, a name of 33 characters or an age of 0 or 151 returns false, while age 1
     * with a one-letter name passes. Any exception while reading counts as invalid.
     */
    private static boolean isPassportDataValid(class_2487 nbt) {
        try {
            if (!nbt.method_10545("Name") || !nbt.method_10545("Age") || !nbt.method_10545("Gender") || !nbt.method_10545("Citizenship")) {
                return false;
            }

            String name = nbt.method_10558("Name");
            int age = nbt.method_10550("Age");

            if (name == null || name.isEmpty() || name.length() > 32) {
                return false;
            }

            if (age < 1 || age > 150) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Skips the write when the map is empty, so an empty map never replaces the file from a timed
     * save.
     */
    public static void periodicSave() {
        if (!passports.isEmpty() && saveEnabled) {
            saveToFile();
        }
    }

    /**
     * Writes even an empty map, unlike periodicSave, as long as saving is enabled.
     */
    public static void forceSave() {
        if (saveEnabled) {
            saveToFile();
        }
    }

    public static boolean isSaveEnabled() {
        return saveEnabled;
    }

    /**
     * Turning saving on does not reload the file; call init if the file should be read again.
     */
    public static void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        QuadeRen.LOGGER.info("Сохранение паспортов {}", enabled ? "включено" : "отключено");
    }

    /**
     * Reports whether the parent directory exists now, not whether it can be written to.
     */
    public static boolean isSaveDirectoryExists() {
        if (saveFile == null) return false;
        File parentDir = saveFile.getParentFile();
        return parentDir != null && parentDir.exists();
    }

    public static String getSaveDirectoryPath() {
        if (saveFile == null) return "не установлен";
        File parentDir = saveFile.getParentFile();
        return parentDir != null ? parentDir.getAbsolutePath() : "неизвестно";
    }

    public static String getSaveFilePath() {
        return saveFile != null ? saveFile.getAbsolutePath() : "не установлен";
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * Leaves saveEnabled unchanged, and a failed delete is only logged, so the old file may still
     * be on disk until the next save replaces it.
     */
    public static void clearAll() {
        passports.clear();
        if (saveFile != null && saveFile.exists()) {
            try {
                Files.delete(saveFile.toPath());
            } catch (IOException e) {
                QuadeRen.LOGGER.error("Ошибка при удалении файла сохранения: {}", e.getMessage());
            }
        }
    }
}
