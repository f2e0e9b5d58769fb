// Stand-in for Minecraft's server player (intermediary name class_3222): a named player at a position on
// the example server, whose messages the server prints.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final double x;
    private final double y;
    private final double z;
    private boolean removed;

    public class_3222(MinecraftServer server, String name, double x, double y, double z) {
        this.server = server;
        this.name = name;
        // The id comes from the name alone, so a name always gets the same id, unlike a real
        // server, which takes it from the player's profile.
        this.uuid = UUID.nameUUIDFromBytes(("Player:" + name).getBytes(StandardCharsets.UTF_8));
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /**
     * The overlay flag is ignored and the message is printed either way, whereas Minecraft shows
     * an overlay message above the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        server.deliver(name, message);
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public class_3218 method_51469() {
        return new class_3218(server);
    }

    public double method_5858(class_3222 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_14239() {
        return removed;
    }

    public void remove() {
        removed = true;
    }
}
