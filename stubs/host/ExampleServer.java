// The example server: plays the host's part for the mod. It loads the mod named in fabric.mod.json as
// Fabric Loader would, builds the command dispatcher, starts a server on a world folder and takes console lines:
//   join NAME [X Y Z] | leave NAME | op NAME | NAME: TEXT | stop
// Every message a player gets goes to standard output as "[NAME] text"; the log goes to standard error.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

public class ExampleServer {
    private static boolean modLoaded = false;

    private final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Set<String> operators = new HashSet<>();

    public ExampleServer(Path worldFolder, PrintStream console) throws Exception {
        loadMod();
        server = new MinecraftServer(worldFolder, console);
        // Registry access and environment are passed as null, where Fabric passes real objects, so
        // a callback that reads them gets null.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
    }

    /** Creates the class named under entrypoints.main and starts it, once per JVM as the loader does. */
    private static synchronized void loadMod() throws Exception {
        if (modLoaded) {
            return;
        }
        String json;
        try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher main = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
        if (!main.find()) {
            throw new IllegalStateException("fabric.mod.json names no entrypoints.main");
        }
        // Only the first class under main is created, whereas Fabric Loader runs every listed main
        // entrypoint, including entries written as objects.
        ModInitializer mod = (ModInitializer) Class.forName(main.group(1)).getDeclaredConstructor().newInstance();
        mod.onInitialize();
        modLoaded = true;
    }

    /** Takes one console line; false once the server has stopped. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        int colon = line.indexOf(':');
        class_3222 speaker = colon > 0 ? find(line.substring(0, colon).trim()) : null;
        if (words[0].equals("stop")) {
            stop();
            return false;
        } else if (words[0].equals("join") && (words.length == 2 || words.length == 5)) {
            join(words);
        } else if (words[0].equals("leave") && words.length == 2) {
            leave(words[1]);
        } else if (words[0].equals("op") && words.length == 2) {
            operators.add(words[1]);
        } else if (speaker != null) {
            say(speaker, line.substring(colon + 1).trim());
        } else if (!line.isBlank()) {
            System.err.println("Not understood, or the player is not online: " + line);
        }
        return true;
    }

    private void join(String[] words) {
        if (find(words[1]) != null) {
            System.err.println(words[1] + " is online already");
            return;
        }
        double x = 0, y = 0, z = 0;
        if (words.length == 5) {
            x = Double.parseDouble(words[2]);
            y = Double.parseDouble(words[3]);
            z = Double.parseDouble(words[4]);
        }
        class_3222 player = new class_3222(server, words[1], x, y, z);
        server.method_3760().method_14571().add(player);
        // The packet sender is null here, where Fabric passes a real one.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
    }

    private void leave(String name) {
        class_3222 player = find(name);
        if (player == null) {
            System.err.println(name + " is not online");
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
        player.remove();
        server.method_3760().method_14571().remove(player);
    }

    private void say(class_3222 player, String text) {
        String name = player.method_5477().getString();
        if (text.startsWith("/")) {
            try {
                dispatcher.execute(text.substring(1), new class_2168(player, operators.contains(name) ? 4 : 0));
            } catch (CommandSyntaxException e) {
                player.method_7353(class_2561.method_43470(e.getMessage()), false);
            }
        } else if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(new class_7471(text), player, null)) {
            server.method_3760().method_43514(class_2561.method_43470("<" + name + "> " + text), false);
        }
    }

    private class_3222 find(String name) {
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_5477().getString().equals(name)) {
                return player;
            }
        }
        return null;
    }

    /** Every player leaves, then the server stops. */
    public void stop() {
        // Players leave and the server halts before SERVER_STOPPING fires, and SERVER_STOPPED
        // never fires, whereas Fabric fires SERVER_STOPPING at the start of shutdown, while
        // players are still online.
        for (class_3222 player : server.method_3760().method_14571()) {
            leave(player.method_5477().getString());
        }
        server.halt();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    public static void main(String[] args) throws Exception {
        PrintStream console = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        ExampleServer example = new ExampleServer(Path.of(args.length > 0 ? args[0] : "world"), console);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!example.handle(line)) {
                return;
            }
        }
        example.stop();
    }
}
