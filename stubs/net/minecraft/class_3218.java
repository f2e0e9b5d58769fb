// Stand-in for Minecraft's server world (intermediary name class_3218): the example server has one world,
// holding every online player.
package net.minecraft;

import java.util.List;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571();
    }
}
