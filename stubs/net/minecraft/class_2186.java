// Stand-in for Minecraft's player argument (intermediary name class_2186): a player's name, resolved to the
// online player so named when the command runs.
package net.minecraft;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2186 implements ArgumentType<String> {

    public static class_2186 method_9305() {
        return new class_2186();
    }

    public static class_2186 method_9308() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        for (class_3222 player : context.getSource().method_44023().method_5682().method_3760().method_14571()) {
            if (player.method_5477().getString().equalsIgnoreCase(playerName)) {
                return player;
            }
        }
        throw new CommandSyntaxException("Player not found: " + playerName);
    }

    /**
     * This always gives exactly one player, where a Minecraft selector can match several.
     */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name)
            throws CommandSyntaxException {
        return List.of(method_9315(context, name));
    }
}
