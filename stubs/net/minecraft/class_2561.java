// Stand-in for Minecraft's text (intermediary name class_2561): a literal string, its formatting and
// the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_2561 {
    private final String literal;
    private final List<class_124> formatting = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    private class_2561(String literal) {
        this.literal = literal;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal);
    }

    /**
     * Each format is only added to a list here, unlike Minecraft, where a new colour replaces the
     * style's previous colour.
     */
    public class_2561 method_27692(class_124 format) {
        formatting.add(format);
        return this;
    }

    public class_2561 method_27695(class_124... formats) {
        formatting.addAll(Arrays.asList(formats));
        return this;
    }

    public class_2561 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder all = new StringBuilder(literal);
        siblings.forEach(sibling -> all.append(sibling.getString()));
        return all.toString();
    }
}
