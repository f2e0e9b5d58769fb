/*
 * Holds one passport's fields plus per-field change timestamps that drive a 20-minute edit
 * cooldown. Instances come either from the four-value constructor, which stamps today's issue
 * date, or from an NBT compound that toNbt writes back with the same keys. canChange and
 * getCooldownStatuses read a boolean cache that is rebuilt from lastChangeTimes when it is over a
 * second old or lacks the field. markAsChanged, resetCooldown and the setters remove that field's
 * cache entry so the next check recomputes it. A timestamp of 0 means the field never changed and
 * may be edited at once.
 */
package net.quaderen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class PassportData {
    private String name;
    private int age;
    private String gender;
    private String citizenship;
    private String issueDate;
    
    // Хранение времени последнего изменения для каждого поля
    private Map<String, Long> lastChangeTimes = new HashMap<>();
    
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, computed in int and widened to long.
     */
    public static final long CHANGE_COOLDOWN_MS = 20 * 60 * 1000; // 20 минут в миллисекундах
    
    // Кэш для ускорения проверки
    private transient Map<String, Boolean> cooldownCache = new HashMap<>();
    private transient long cacheTimestamp = 0;
    private static final long CACHE_TTL = 1000; // 1 секунда

    public PassportData(String name, int age, String gender, String citizenship) {
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.citizenship = citizenship;
        // Uses the JVM's default time zone at creation time; passports loaded from NBT keep their
        // saved string instead.
        this.issueDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        
        // Инициализируем времена изменения для полей как "никогда не менялись"
        this.lastChangeTimes.put("name", 0L);
        this.lastChangeTimes.put("age", 0L);
        this.lastChangeTimes.put("gender", 0L);
        this.lastChangeTimes.put("citizenship", 0L);
        initCache();
    }

    public PassportData(class_2487 nbt) {
        this.name = nbt.method_10558("Name");
        this.age = nbt.method_10550("Age");
        this.gender = nbt.method_10558("Gender");
        this.citizenship = nbt.method_10558("Citizenship");
        this.issueDate = nbt.method_10558("IssueDate");
        
        // Загружаем времена изменения из NBT
        this.lastChangeTimes = new HashMap<>();
        // Without a "ChangeTimers" compound, every field starts at 0, so each is immediately
        // changeable.
        if (nbt.method_10545("ChangeTimers")) {
            class_2487 timersNbt = nbt.method_10562("ChangeTimers");
            this.lastChangeTimes.put("name", timersNbt.method_10537("name"));
            this.lastChangeTimes.put("age", timersNbt.method_10537("age"));
            this.lastChangeTimes.put("gender", timersNbt.method_10537("gender"));
            this.lastChangeTimes.put("citizenship", timersNbt.method_10537("citizenship"));
        } else {
            // Если таймеров нет (для старых паспортов), считаем, что поля не менялись
            this.lastChangeTimes.put("name", 0L);
            this.lastChangeTimes.put("age", 0L);
            this.lastChangeTimes.put("gender", 0L);
            this.lastChangeTimes.put("citizenship", 0L);
        }
        initCache();
    }
    
    /**
     * Zeroing cacheTimestamp after filling the cache makes the first canChange or
     * getCooldownStatuses call see it as stale and rebuild anyway.
     */
    private void initCache() {
        this.cooldownCache = new HashMap<>();
        this.cacheTimestamp = 0;
        updateCooldownCache(System.currentTimeMillis());
    }

    /**
     * Timers are nested under "ChangeTimers" so the NBT constructor takes its first branch on
     * reload; getOrDefault writes 0 for any field missing from the map.
     */
    public class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Name", name);
        nbt.method_10569("Age", age);
        nbt.method_10582("Gender", gender);
        nbt.method_10582("Citizenship", citizenship);
        nbt.method_10582("IssueDate", issueDate);
        
        // Сохраняем времена изменения
        class_2487 timersNbt = new class_2487();
        timersNbt.method_10544("name", lastChangeTimes.getOrDefault("name", 0L));
        timersNbt.method_10544("age", lastChangeTimes.getOrDefault("age", 0L));
        timersNbt.method_10544("gender", lastChangeTimes.getOrDefault("gender", 0L));
        timersNbt.method_10544("citizenship", lastChangeTimes.getOrDefault("citizenship", 0L));
        nbt.method_10566("ChangeTimers", timersNbt);
        
        return nbt;
    }
    
    /**
     * Rebuilds when the cache is over CACHE_TTL old, empty, or lacks this field. A name that is
     * not a key of lastChangeTimes stays absent after the rebuild and defaults to true. Example:
     * markAsChanged("age") at time t, then canChange("age") at t+1 ms: the entry is gone, so the
     * cache is rebuilt, 1 < 1,200,000, and the result is false.
     */
    public boolean canChange(String field) {
        long currentTime = System.currentTimeMillis();
        
        // Проверяем кэш
        if (currentTime - cacheTimestamp > CACHE_TTL || cooldownCache.isEmpty()
                || !cooldownCache.containsKey(field)) {
            updateCooldownCache(currentTime);
            cacheTimestamp = currentTime;
        }
        
        return cooldownCache.getOrDefault(field, true);
    }
    
    private void updateCooldownCache(long currentTime) {
        if (cooldownCache == null) {
            cooldownCache = new HashMap<>();
        }
        
        cooldownCache.clear();
        for (Map.Entry<String, Long> entry : lastChangeTimes.entrySet()) {
            Long lastChange = entry.getValue();
            // The null check comes first so unboxing cannot fail. A change 19 minutes ago gives
            // 1,140,000 < 1,200,000, so false; at exactly 20 minutes the result is true.
            boolean canChange = lastChange == null || lastChange == 0 || 
                              (currentTime - lastChange) >= CHANGE_COOLDOWN_MS;
            cooldownCache.put(entry.getKey(), canChange);
        }
    }
    
    /**
     * Computed straight from the timestamps, not from the cache. A change 5 min 30 s ago gives
     * 1,200,000 − 330,000 = 870,000 ms.
     */
    public long getRemainingCooldown(String field) {
        Long lastChange = lastChangeTimes.get(field);
        if (lastChange == null || lastChange == 0) {
            return 0;
        }
        
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastChange;
        
        return Math.max(0, CHANGE_COOLDOWN_MS - elapsed);
    }
    
    /**
     * Dropping just this field's entry is enough, because canChange rebuilds the whole cache when
     * a field is missing.
     */
    public void markAsChanged(String field) {
        lastChangeTimes.put(field, System.currentTimeMillis());
        // Сбрасываем кэш для этого поля
        if (cooldownCache != null) {
            cooldownCache.remove(field);
        }
    }
    
    /**
     * Storing 0 restores the "never changed" state, so hasBeenChanged turns false and canChange
     * allows an edit at once.
     */
    public void resetCooldown(String field) {
        lastChangeTimes.put(field, 0L);
        if (cooldownCache != null) {
            cooldownCache.remove(field);
        }
    }
    
    public boolean hasBeenChanged(String field) {
        // True only for a positive stored timestamp; never-changed fields, reset fields and
        // unknown names all give false.
        Long lastChange = lastChangeTimes.get(field);
        return lastChange != null && lastChange > 0;
    }
    
    public long getLastChangeTime(String field) {
        return lastChangeTimes.getOrDefault(field, 0L);
    }

    // Геттеры
    public String getName() { return name; }
    public int getAge() { return age; }
    public String getGender() { return gender; }
    public String getCitizenship() { return citizenship; }
    public String getIssueDate() { return issueDate; }

    // Сеттеры со сбросом кэша поля
    public void setName(String name) { 
        // The setters do not touch lastChangeTimes, so setting a value never starts a cooldown by
        // itself; only markAsChanged does.
        this.name = name;
        if (cooldownCache != null) cooldownCache.remove("name");
    }
    public void setAge(int age) { 
        this.age = age;
        if (cooldownCache != null) cooldownCache.remove("age");
    }
    public void setGender(String gender) { 
        this.gender = gender;
        if (cooldownCache != null) cooldownCache.remove("gender");
    }
    public void setCitizenship(String citizenship) { 
        this.citizenship = citizenship;
        if (cooldownCache != null) cooldownCache.remove("citizenship");
    }
    
    // Метод для получения статуса кулдаунов
    public Map<String, String> getCooldownStatuses() {
        // Gives each of the four fields either "Готово" or the time left. For example, 870,000 ms
        // remaining gives 870,000 / 60,000 = 14 min and (870,000 % 60,000) / 1000 = 30 s.
        Map<String, String> statuses = new HashMap<>();
        String[] fields = {"name", "age", "gender", "citizenship"};
        long currentTime = System.currentTimeMillis();
        
        // Обновляем кэш если нужно
        if (currentTime - cacheTimestamp > CACHE_TTL) {
            updateCooldownCache(currentTime);
            cacheTimestamp = currentTime;
        }
        
        for (String field : fields) {
            if (cooldownCache != null && cooldownCache.containsKey(field)) {
                if (cooldownCache.get(field)) {
                    statuses.put(field, "Готово");
                } else {
                    long remaining = getRemainingCooldown(field);
                    long minutes = remaining / 60000;
                    long seconds = (remaining % 60000) / 1000;
                    statuses.put(field, String.format("%d мин %d сек", minutes, seconds));
                }
            } else {
                // Если кэш не обновлен или поле не в кэше - рассчитываем напрямую
                if (canChange(field)) {
                    statuses.put(field, "Готово");
                } else {
                    long remaining = getRemainingCooldown(field);
                    long minutes = remaining / 60000;
                    long seconds = (remaining % 60000) / 1000;
                    statuses.put(field, String.format("%d мин %d сек", minutes, seconds));
                }
            }
        }
        
        return statuses;
    }

    public class_2561 toText(class_3222 owner) {
        // Builds multi-line text using § formatting codes inside the strings; the owner parameter
        // is not read.
        return class_2561.method_43470("\n§l=== ПАСПОРТ ===\n")
                .method_10852(class_2561.method_43470("§fВладелец: §b" + name + "\n"))
                .method_10852(class_2561.method_43470("§fВозраст: §b" + age + "\n"))
                .method_10852(class_2561.method_43470("§fПол: §b" + gender + "\n"))
                .method_10852(class_2561.method_43470("§fГражданство: §b" + citizenship + "\n"))
                .method_10852(class_2561.method_43470("§fДата выдачи: §b" + issueDate + "\n"))
                .method_10852(class_2561.method_43470("§l=============="));
    }
    
    // Метод для сброса кэша
    public void clearCache() {
        // Emptying the cache and zeroing the timestamp forces the next canChange or
        // getCooldownStatuses call to rebuild it.
        if (cooldownCache != null) cooldownCache.clear();
        cacheTimestamp = 0;
    }
}
