// Stand-in for a Bukkit server: enables the plugin that plugin.yml names on a data folder,
// then reads "join <uuid> <name> [permission ...]" and "quit <name>" lines from standard input.
// Its players and console print each line they receive as "[name] line" and keep it.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

    private final List<Sender> online = new ArrayList<>();
    private final Sender console = new Sender("console", null, List.of());
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer();
        server.load(new File(args[0]));
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split("\\s+");
            if (words[0].equals("join")) {
                server.join(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
            } else if (words[0].equals("quit")) {
                server.quit(words[1]);
            }
        }
    }

    public JavaPlugin load(File dataFolder) throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.dataFolder = dataFolder;
        plugin.onEnable();
        return plugin;
    }

    // the player is online while its join event runs; the server's own line is shown if the plugin left it
    public Sender join(String uuid, String name, String... permissions) {
        Sender player = new Sender(name, UUID.fromString(uuid), List.of(permissions));
        online.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        callEvent(event);
        show(event.getJoinMessage());
        return player;
    }

    public void quit(String name) {
        Sender player = online.stream().filter(p -> p.getName().equals(name)).findFirst().orElseThrow();
        PlayerQuitEvent event = new PlayerQuitEvent(player, name + " left the game");
        callEvent(event);
        show(event.getQuitMessage());
        online.remove(player);
    }

    private void show(String line) {
        if (line != null) {
            online.forEach(p -> p.sendMessage(line));
        }
    }

    public List<Sender> getOnlinePlayers() {
        return online;
    }

    public Sender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    // calls each handler whose parameter takes the event; a failing handler is reported, as a server does
    public void callEvent(Event event) {
        // Handlers run in registration order; Bukkit orders them by EventHandler priority first.
        for (Map.Entry<Listener, Method> handler : handlers) {
            if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.getValue().invoke(handler.getKey(), event);
                } catch (ReflectiveOperationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class Sender implements Player, ConsoleCommandSender {

        public final List<String> received = new ArrayList<>();
        private final String name;
        private final UUID uuid;
        private final List<String> permissions;

        Sender(String name, UUID uuid, List<String> permissions) {
            this.name = name;
            this.uuid = uuid;
            this.permissions = permissions;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public boolean hasPermission(String name) {
            // Only listed names count, so the console has none; Bukkit falls back to the
            // permission's default.
            return permissions.contains(name);
        }

        public void sendMessage(String message) {
            received.add(message);
            System.out.println("[" + name + "] " + message);
        }
    }
}
