// Stand-in for the server, with its console (see the README).
package org.bukkit;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.*;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;

public final class Bukkit {
    private static Bukkit server;
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Messenger messenger = new Messenger();
    private JavaPlugin plugin;
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) { System.out.println("log: " + record.getMessage()); }
    };

    public static Bukkit getServer() { return server; }

    public static Bukkit getScheduler() { return server; }

    public static Messenger getMessenger() { return server.messenger; }

    public static Logger getLogger() { return server.logger; }

    /**
     * Only an exact, case-insensitive name matches; the server also falls back to the closest name
     * prefix.
     */
    public static Player getPlayer(String name) { return server.players.get(name.toLowerCase()); }

    public static Collection<Player> getOnlinePlayers() { return server.players.values(); }

    public Bukkit getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /**
     * Queued tasks run as soon as the current played line finishes, not on a later server tick.
     */
    public void runTask(JavaPlugin plugin, Runnable task) { tasks.add(task); }

    public void quit(Player player) {
        players.remove(player.getName().toLowerCase());
        // Every @EventHandler method of every listener gets a PlayerQuitEvent whatever its
        // parameter type, unlike the server, which matches handlers to the event type.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class)) {
                    try {
                        method.invoke(listener, new PlayerQuitEvent(player));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public static void start(String jar) throws Exception {
        server = new Bukkit();
        server.plugin = JavaPlugin.load(jar);
    }

    public static void play(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join")) {
            server.players.put(words[1].toLowerCase(), new Player(words[1], line.endsWith(" op")));
        } else if (words[0].equals("brand")) {
            // One length byte, then the UTF-8 text, as a client sends it.
            byte[] brand = (" " + words[2]).getBytes(StandardCharsets.UTF_8);
            brand[0] = (byte) (brand.length - 1);
            server.messenger.dispatchIncomingMessage(getPlayer(words[1]), "minecraft:brand", brand);
        } else if (words[0].equals("quit")) {
            server.quit(getPlayer(words[1]));
        } else {
            CommandSender sender = words[0].equals("console") ? new CommandSender("console", true) : getPlayer(words[0]);
            server.plugin.getCommand(words[1]).execute(sender, words[1], words.length > 2 ? words[2].split(" ") : new String[0]);
        }
        while (!server.tasks.isEmpty()) {
            server.tasks.remove(0).run();
        }
    }

    public static void main(String[] args) throws Exception {
        start(args[0]);
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        while (in.hasNextLine()) {
            play(in.nextLine());
        }
        server.plugin.onDisable();
    }
}
