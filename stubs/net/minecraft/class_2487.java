// Stand-in for Minecraft's NBT compound (intermediary name class_2487): named ints, longs, strings and
// compounds. A missing key reads as 0, "" or an empty compound.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 {
    final Map<String, Object> entries = new LinkedHashMap<>();

    public void method_10582(String key, String value) {
        entries.put(key, value);
    }

    public void method_10569(String key, int value) {
        entries.put(key, value);
    }

    public void method_10544(String key, long value) {
        entries.put(key, value);
    }

    public void method_10566(String key, class_2487 value) {
        entries.put(key, value);
    }

    public String method_10558(String key) {
        return entries.get(key) instanceof String value ? value : "";
    }

    public int method_10550(String key) {
        return entries.get(key) instanceof Integer value ? value : 0;
    }

    /**
     * Numbers are not converted between types here: an int reads as 0 through this getter, and a
     * long as 0 through method_10550, whereas Minecraft's compound converts any stored number.
     */
    public long method_10537(String key) {
        return entries.get(key) instanceof Long value ? value : 0L;
    }

    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 value ? value : new class_2487();
    }

    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    public void method_10551(String key) {
        entries.remove(key);
    }

    public Set<String> method_10541() {
        return entries.keySet();
    }
}
