// Stand-in for Minecraft's save paths of a world (intermediary name class_5218): a path inside the world
// folder. Only the world folder itself (field_24188) is used.
package net.minecraft;

public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    public final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
