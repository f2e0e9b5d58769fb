/*
 * Connects the passport feature to Fabric server events and holds the static state they share.
 * onInitialize registers the commands, a chat filter for players in the middle of passport
 * creation, start and stop hooks, join and leave handlers and a five-minute save task. Server
 * start stores the server, resolves a save folder, initializes PassportDataManager and then sets
 * isInitialized. Server stop saves, clears caches and stops the scheduler, then resets that state
 * so a later start can initialize again. Join greetings depend on an in-memory set of UUIDs that
 * lasts only until the next cache clear or shutdown.
 */
package net.quaderen;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuadeRen implements ModInitializer {
    public static final String MOD_ID = "quaderen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    
    /**
     * One worker thread runs both the periodic save and the 30-second join reminders, so they
     * never overlap each other and never run on the server thread. It is created when the class
     * loads and is replaced only by ensureSchedulerIsRunning after it has been shut down.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Only key presence matters, and every stored value is true. A UUID absent here makes the next
     * join count as a first join, so clearing the map in forceClearAllCaches or at shutdown brings
     * back the full greeting for everyone.
     */
    private static final Map<UUID, Boolean> firstJoinMessages = new HashMap<>();
    /**
     * Set on server start and nulled on shutdown; the save task and the reminder both check it, so
     * neither acts once the server has stopped.
     */
    private static MinecraftServer minecraftServer = null;
    /**
     * Blocks a second SERVER_STARTING before a shutdown; onServerShutdown resets it to false so
     * the next start initializes again.
     */
    private static boolean isInitialized = false;
    /**
     * Holds the folder chosen by setupSaveDirectoryDirect, or the root-level backup folder. It
     * stays null if no world folder was found, and getSystemStats reports on it.
     */
    private static File saveDirectory = null;

    @Override
    public void onInitialize() {
        // ensureSchedulerIsRunning runs before anything is scheduled; on first load the executor
        // created with the class passes its check and is kept.
        LOGGER.info("Passport Mod v1.0.3 инициализируется...");
        
        // Убеждаемся, что scheduler работает
        ensureSchedulerIsRunning();
        
        // Инициализация менеджера создания паспортов
        PassportCreationManager.init();
        
        // Регистрация команд
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            PassportCommand.register(dispatcher);
            AdminPassportCommand.register(dispatcher);
        });
        
        // Во время создания паспорта сообщения в чате перехватываются как ответы
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // Returning false from ALLOW_CHAT_MESSAGE stops the message from being broadcast, so
            // answers typed during creation go only to handleChatInput and no other player sees
            // them, as the first-join note promises.
            if (PassportCreationManager.isCreating(sender.method_5667())) {
                PassportCreationManager.handleChatInput(sender, message.method_44862());
                return false;
            }
            return true;
        });
        
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            LOGGER.info("=== НАЧАЛО ИНИЦИАЛИЗАЦИИ ПАСПОРТНОЙ СИСТЕМЫ ===");
            
            // Защита от повторной инициализации
            if (!isInitialized) {
                // The server reference is stored first, then the save directory is passed to
                // PassportDataManager, and only then does its init run.
                minecraftServer = server;
                
                // ПРЯМОЕ УКАЗАНИЕ ПУТИ
                setupSaveDirectoryDirect(server);
                
                // Инициализируем менеджер паспортов
                PassportDataManager.init();
                
                // Set only after both steps return; if init throws, the flag stays false and the
                // five-minute task keeps skipping saves.
                isInitialized = true;
                LOGGER.info("✓ Система паспортов инициализирована для мира/сервера");
            } else {
                LOGGER.warn("Система паспортов уже инициализирована, пропускаем повторную инициализацию");
            }
        });
        
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            LOGGER.info("Завершение работы паспортной системы...");
            // SERVER_STOPPING fires while the server is still running, so onServerShutdown can
            // still save and walk the online player list.
            onServerShutdown();
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            UUID playerId = player.method_5667();
            String playerName = player.method_5477().getString();
            
            // Example: a player joins, gets the full greeting and is stored; a rejoin in the same
            // run shows the short greeting; after a restart the map is empty, so the full greeting
            // appears again.
            boolean isFirstJoin = !firstJoinMessages.containsKey(playerId);
            
            if (isFirstJoin) {
                showFirstJoinWelcome(player);
                firstJoinMessages.put(playerId, true);
            } else {
                showReturningPlayerWelcome(player);
            }
            
            // hasPassport is evaluated for the log arguments even when debug logging is off.
            LOGGER.debug("Игрок {} зашел. Первый вход: {}, Паспорт: {}", 
                playerName, isFirstJoin, PassportDataManager.hasPassport(playerId));
        });
        
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerId = handler.method_32311().method_5667();
            String playerName = handler.method_32311().method_5477().getString();
            
            // An unfinished passport creation is cancelled when the player leaves, and the command
            // cache is cleared along with the passport's own cache.
            PassportCreationManager.cancelCreation(playerId);
            PassportCommand.clearPlayerCache(playerId);
            
            // Checked first so getPassport is called only for players who have a passport.
            if (PassportDataManager.hasPassport(playerId)) {
                PassportData data = PassportDataManager.getPassport(playerId);
                data.clearCache();
            }
            
            LOGGER.debug("Игрок {} вышел из игры. Кэши очищены.", playerName);
        });
        
        // Периодическое сохранение данных каждые 5 минут
        scheduler.scheduleAtFixedRate(() -> {
            // An exception escaping a scheduleAtFixedRate task cancels every later run, so
            // failures are caught and logged to keep the five-minute cycle going.
            try {
                // The first run comes five minutes after mod load, possibly before the server
                // starts; these checks make such runs, and runs after shutdown, do nothing.
                if (isInitialized && minecraftServer != null) {
                    PassportDataManager.periodicSave();
                }
            } catch (Exception e) {
                LOGGER.error("Ошибка при периодическом сохранении: {}", e.getMessage());
            }
        }, 5, 5, TimeUnit.MINUTES);
        
        LOGGER.info("Passport Mod v1.0.3 успешно загружен!");
    }

    /**
     * Prints a framed greeting. With a saved passport it shows name, age and the view commands;
     * otherwise it says a passport is required and schedules one reminder.
     */
    private void showFirstJoinWelcome(class_3222 player) {
        UUID playerId = player.method_5667();
        boolean hasPassport = PassportDataManager.hasPassport(playerId);
        
        // This top border is the same for both branches; the title and second border below take
        // the branch's colour.
        player.method_7353(class_2561.method_43470("\n" + "=".repeat(40))
            .method_27695(class_124.field_1065, class_124.field_1067), false);
        
        if (hasPassport) {
            PassportData data = PassportDataManager.getPassport(playerId);
            
            player.method_7353(class_2561.method_43470("        ВАШ ПАСПОРТ ЗАГРУЖЕН")
                .method_27695(class_124.field_1060, class_124.field_1067), false);
            player.method_7353(class_2561.method_43470("=".repeat(40))
                .method_27695(class_124.field_1060, class_124.field_1067), false);
            
            player.method_7353(class_2561.method_43470("\n✓ Ваш паспорт успешно загружен из сохранения:")
                .method_27692(class_124.field_1060), false);
            player.method_7353(class_2561.method_43470("  Имя: §b" + data.getName())
                .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("  Возраст: §b" + data.getAge())
                .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("  Используйте §e/паспорт§f для просмотра")
                .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("  Используйте §e/паспорт инфо§f для информации")
                .method_27692(class_124.field_1080), false);
            
        } else {
            player.method_7353(class_2561.method_43470("        ДОБРО ПОЖАЛОВАТЬ В МИР!")
                .method_27695(class_124.field_1065, class_124.field_1067), false);
            player.method_7353(class_2561.method_43470("=".repeat(40))
                .method_27695(class_124.field_1065, class_124.field_1067), false);
            
            player.method_7353(class_2561.method_43470("\nДля игры в этом мире требуется паспорт.")
                .method_27692(class_124.field_1054), false);
            player.method_7353(class_2561.method_43470("У вас ещё нет паспорта в этом мире.")
                .method_27692(class_124.field_1061), false);
            player.method_7353(class_2561.method_43470("Создайте его командой: §b/паспорт создать")
                .method_27692(class_124.field_1060), false);
            player.method_7353(class_2561.method_43470("ПРИМЕЧАНИЕ: Ответы при создании видны только вам!")
                .method_27695(class_124.field_1080, class_124.field_1056), false);
            
            // Напоминание через 30 секунд, если паспорт так и не создан
            if (!scheduler.isShutdown() && !scheduler.isTerminated()) {
                // No reminder is scheduled once the executor is shut down, because schedule would
                // then throw RejectedExecutionException.
                scheduler.schedule(() -> {
                    try {
                        // Evaluated 30 seconds later on the scheduler thread. The reminder goes
                        // out only if the player and server checks pass and no passport was
                        // created in the meantime, so a player who ran the create command within
                        // those 30 seconds gets nothing.
                        if (!player.method_14239() && minecraftServer != null && 
                            player.method_5682().method_18854() && !PassportDataManager.hasPassport(playerId)) {
                            
                            player.method_7353(class_2561.method_43470("\n⚠ §lНАПОМИНАНИЕ!")
                                .method_27695(class_124.field_1054, class_124.field_1067), false);
                            player.method_7353(class_2561.method_43470("Не забудьте создать паспорт командой:")
                                .method_27692(class_124.field_1054), false);
                            player.method_7353(class_2561.method_43470("§e/паспорт создать")
                                .method_27692(class_124.field_1060), false);
                        }
                    } catch (Exception e) {
                        // Caught here so a failed reminder is logged instead of sitting silently
                        // in the discarded future.
                        LOGGER.warn("Ошибка при отправке напоминания: {}", e.getMessage());
                    }
                }, 30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Short greeting for a UUID already in firstJoinMessages. Unlike the first-join path, it never
     * schedules a reminder.
     */
    private void showReturningPlayerWelcome(class_3222 player) {
        UUID playerId = player.method_5667();
        boolean hasPassport = PassportDataManager.hasPassport(playerId);
        
        if (hasPassport) {
            PassportData data = PassportDataManager.getPassport(playerId);
            
            player.method_7353(class_2561.method_43470("\n§7[Система] §fС возвращением, §b" + data.getName() + "§f!")
                .method_27692(class_124.field_1080), false);
            
            player.method_7353(class_2561.method_43470("§7Ваш паспорт загружен. Используйте §e/паспорт§7 для просмотра")
                .method_27692(class_124.field_1080), false);
        } else {
            player.method_7353(class_2561.method_43470("\n§7[Система] §fС возвращением!")
                .method_27692(class_124.field_1080), false);
            player.method_7353(class_2561.method_43470("§7У вас ещё нет паспорта. Создайте: §e/паспорт создать")
                .method_27692(class_124.field_1080), false);
        }
    }

    /**
     * Replaces the executor only when it is missing, shut down or terminated. The old one is shut
     * down first with any error ignored, and a failure to create the new one is only logged.
     */
    private static void ensureSchedulerIsRunning() {
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            LOGGER.warn("Планировщик остановлен или не создан, создаю новый...");
            try {
                if (scheduler != null) {
                    try {
                        scheduler.shutdownNow();
                    } catch (Exception e) {
                        // Игнорируем
                    }
                }
                scheduler = Executors.newScheduledThreadPool(1);
                LOGGER.info("Новый планировщик создан");
            } catch (Exception e) {
                LOGGER.error("Не удалось создать планировщик: {}", e.getMessage());
            }
        }
    }
    
    /**
     * Прямое указание директории сохранения
     */
    private static void setupSaveDirectoryDirect(MinecraftServer server) {
        // Resolution order: the server's root save path, then the working directory, then a
        // quaderen_data folder under the chosen world folder, then a root-level quaderen_data, and
        // on any exception quaderen_emergency_data. Example: working directory /srv/mc with
        // server.properties and no usable save path gives /srv/mc/world/quaderen_data.
        try {
            LOGGER.info("=== ПРЯМОЕ СОЗДАНИЕ ДИРЕКТОРИИ СОХРАНЕНИЯ ===");
            
            File worldDir = null;
            
            // Пытаемся получить путь через getSavePath(WorldSavePath.ROOT)
            try {
                Path savePath = server.method_27050(class_5218.field_24188);
                if (savePath != null) {
                    worldDir = savePath.toFile();
                    LOGGER.info("Путь через getSavePath: {}", worldDir.getAbsolutePath());
                }
            } catch (Exception e) {
                LOGGER.warn("Не удалось получить путь через getSavePath: {}", e.getMessage());
            }
            
            // Если не получилось, пробуем другой способ
            if (worldDir == null || !worldDir.exists()) {
                LOGGER.info("Создаем папку в текущей директории сервера...");
                
                // Получаем текущую рабочую директорию
                String currentDir = System.getProperty("user.dir");
                // When neither marker file below is found, worldDir stays as the working directory
                // itself, which normally exists, so the data folder is created directly in it.
                worldDir = new File(currentDir);
                
                LOGGER.info("Текущая директория: {}", currentDir);
                
                // Проверяем, есть ли признаки сервера
                boolean isServer = new File(worldDir, "server.properties").exists();
                // server.properties is checked first, so a directory that contains both it and
                // mods is treated as a server.
                boolean isClient = new File(worldDir, "mods").exists();
                
                LOGGER.info("Это сервер: {}", isServer);
                LOGGER.info("Это клиент: {}", isClient);
                
                // Если есть признаки сервера - используем папку world
                if (isServer) {
                    // mkdirs also creates any missing parent folders, here and in the client
                    // branch.
                    worldDir = new File(worldDir, "world");
                    if (!worldDir.exists()) {
                        worldDir.mkdirs();
                    }
                } else if (isClient) {
                    // Для клиента - создаем в saves/[имя мира]
                    String worldName = server.method_27728().method_150();
                    // The folder name is taken from the running server and placed under saves.
                    worldDir = new File(worldDir, "saves/" + worldName);
                    if (!worldDir.exists()) {
                        worldDir.mkdirs();
                    }
                }
            }
            
            // Reached only if no existing folder came out of the steps above; returning here
            // leaves saveDirectory null and gives PassportDataManager no directory.
            if (worldDir == null || !worldDir.exists()) {
                LOGGER.error("✗ Не удалось определить директорию мира!");
                return;
            }
            
            LOGGER.info("Итоговая директория мира: {}", worldDir.getAbsolutePath());
            LOGGER.info("Директория существует: {}", worldDir.exists());
            LOGGER.info("Можно писать: {}", worldDir.canWrite());
            
            // Создаем папку для данных мода
            File modDataDir = new File(worldDir, "quaderen_data");
            // Assigned before the folder is created, so saveDirectory points here even when
            // creation fails and no backup folder is made.
            saveDirectory = modDataDir;
            
            LOGGER.info("Папка для данных мода: {}", modDataDir.getAbsolutePath());
            
            if (!modDataDir.exists()) {
                LOGGER.info("Создаем папку quaderen_data...");
                if (modDataDir.mkdirs()) {
                    LOGGER.info("✓ Папка успешно создана: {}", modDataDir.getAbsolutePath());
                } else {
                    LOGGER.error("✗ Не удалось создать папку!");
                    // Пробуем создать папку в корне текущей директории как запасной вариант
                    LOGGER.info("Пробуем создать в корневой директории...");
                    // A relative path, resolved against the working directory.
                    File backupDir = new File("quaderen_data");
                    if (backupDir.mkdirs()) {
                        LOGGER.info("✓ Создана резервная папка: {}", backupDir.getAbsolutePath());
                        saveDirectory = backupDir;
                        modDataDir = backupDir;
                    }
                }
            } else {
                LOGGER.info("✓ Папка уже существует");
            }
            
            // Устанавливаем путь
            PassportDataManager.setSaveDirectory(modDataDir);
            // PassportDataManager has now received modDataDir even if both mkdirs attempts failed,
            // in which case it points at a folder that does not exist.
            LOGGER.info("✓ Путь сохранения установлен: {}", PassportDataManager.getSaveFilePath());
            
        } catch (Exception e) {
            LOGGER.error("Ошибка при создании директории: {}", e.getMessage());
            e.printStackTrace();
            
            // В случае ошибки используем аварийную директорию
            try {
                // Also relative to the working directory. Only PassportDataManager is updated,
                // saveDirectory keeps any value set before the exception, and the folder is used
                // only when mkdirs returns true.
                File emergencyDir = new File("quaderen_emergency_data");
                if (emergencyDir.mkdirs()) {
                    LOGGER.info("Создана аварийная папка: {}", emergencyDir.getAbsolutePath());
                    PassportDataManager.setSaveDirectory(emergencyDir);
                }
            } catch (Exception e2) {
                LOGGER.error("Даже аварийная папка не создалась: {}", e2.getMessage());
            }
        }
    }
    
    /**
     * Принудительная очистка всех кэшей
     */
    public static void forceClearAllCaches() {
        // After this, every player counts as a first join on their next login.
        firstJoinMessages.clear();
        
        // Only online players are visited; players already offline had their caches cleared by the
        // disconnect handler when they left.
        if (minecraftServer != null) {
            for (class_3222 player : minecraftServer.method_3760().method_14571()) {
                UUID playerId = player.method_5667();
                PassportCommand.clearPlayerCache(playerId);
                
                if (PassportDataManager.hasPassport(playerId)) {
                    PassportData data = PassportDataManager.getPassport(playerId);
                    data.clearCache();
                }
            }
            LOGGER.info("Все кэши паспортной системы принудительно очищены (онлайн игроков: {})", 
                minecraftServer.method_3760().method_14571().size());
        } else {
            LOGGER.warn("Сервер не доступен для очистки кэшей");
        }
    }
    
    /**
     * Получение статистики системы
     */
    public static String getSystemStats() {
        // The second figure is the number of distinct UUIDs in firstJoinMessages, meaning players
        // who joined since the last clear, not the number online.
        int playersWithPassports = PassportDataManager.getPassportCount();
        int firstJoinCount = firstJoinMessages.size();
        String saveDirStatus = saveDirectory != null ? 
            (saveDirectory.exists() ? "существует" : "не существует") : "не установлена";
        String saveFilePath = PassportDataManager.getSaveFilePath();
        
        // The directory status comes from this class's saveDirectory, while the file path comes
        // from PassportDataManager; after the emergency fallback the two are set separately.
        return String.format(
            "Игроков с паспортами: %d\n" +
            "Игроков в памяти: %d\n" +
            "Директория сохранения: %s\n" +
            "Путь к файлу: %s\n" +
            "Система инициализирована: %s\n" +
            "Сервер доступен: %s",
            playersWithPassports,
            firstJoinCount,
            saveDirStatus,
            saveFilePath,
            isInitialized ? "да" : "нет",
            minecraftServer != null ? "да" : "нет"
        );
    }
    
    /**
     * Also called from the SERVER_STOPPING hook. It saves while still initialized, clears caches
     * while the server reference is still set, then resets state and stops the scheduler.
     */
    public static void onServerShutdown() {
        try {
            LOGGER.info("Начинаем завершение работы системы паспортов...");
            
            // Skipped when start-up never completed, so nothing is written for a server that was
            // never initialized.
            if (isInitialized) {
                PassportDataManager.forceSave();
                LOGGER.info("Все данные паспортов сохранены на диск");
            }
            
            // Must run before minecraftServer is nulled below; otherwise the per-player loop would
            // be skipped.
            forceClearAllCaches();
            
            minecraftServer = null;
            isInitialized = false;
            saveDirectory = null;
            
            if (scheduler != null && !scheduler.isShutdown()) {
                // shutdown lets a save that is already running finish, and shutdownNow interrupts
                // it after 3 seconds. From then on there are no periodic saves or reminders until
                // ensureSchedulerIsRunning creates a new executor.
                scheduler.shutdown();
                try {
                    if (!scheduler.awaitTermination(3, TimeUnit.SECONDS)) {
                        scheduler.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    scheduler.shutdownNow();
                    // Restores the interrupt flag so callers can still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
            LOGGER.info("Планировщик паспортной системы остановлен");
            
        } catch (Exception e) {
            LOGGER.error("Ошибка при завершении работы: {}", e.getMessage());
        } finally {
            // Repeats the reset so the state is cleared even when saving or cache clearing threw.
            minecraftServer = null;
            isInitialized = false;
            saveDirectory = null;
            firstJoinMessages.clear();
        }
    }
    
    /**
     * Null before the server starts and after shutdown.
     */
    public static MinecraftServer getMinecraftServer() {
        return minecraftServer;
    }
    
    /**
     * May be null; see setupSaveDirectoryDirect.
     */
    public static File getSaveDirectory() {
        return saveDirectory;
    }
}
