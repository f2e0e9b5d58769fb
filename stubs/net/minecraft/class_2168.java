// Stand-in for Minecraft's command source (intermediary name class_2168): a player typing a command, with
// the permission level the server gave it (0 for players, 4 for operators).
package net.minecraft;

public class class_2168 {
    private final class_3222 player;
    private final int permissionLevel;

    public class_2168(class_3222 player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }
}
