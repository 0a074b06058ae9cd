/*
 * Runs the plugin on a StandInServer with a fresh temporary data folder for each test, drives
 * joins and quits, and checks the lines each player and the console received and what players.yml
 * and online.yml hold on disk. Tests change config values in memory through getConfig between
 * events, and the next event already follows them.
 */
package com.rennodex.joinmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.StandInServer.Sender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JoinManagerTest {

    @TempDir
    File dir;
    /**
     * JUnit makes a new instance for each test by default, so each test also gets its own server,
     * console and online list.
     */
    StandInServer server = new StandInServer();
    Sender console = server.getConsoleSender();
    JoinManager plugin;

    @BeforeEach
    void start() throws Exception {
        plugin = (JoinManager) server.load(dir);
    }

    static String id(int n) {
        // For example, id(2) gives "00000000-0000-0000-0000-000000000002"; only n from 0 to 9
        // keeps the string at 36 characters.
        return "00000000-0000-0000-0000-00000000000" + n;
    }

    String stored(String file, int n) {
        // Reads the file anew from disk, so this checks what the plugin saved rather than its
        // in-memory config; a missing key gives null.
        return YamlConfiguration.loadConfiguration(new File(dir, file)).getString(id(n));
    }

    long total(int n) {
        // For a stored value "123:45", index 1 gives 45, the accumulated milliseconds; a missing
        // entry makes stored return null and this throw.
        return Long.parseLong(stored("online.yml", n).split(":")[1]);
    }

    static void clear(Sender... senders) {
        for (Sender sender : senders) {
            sender.received.clear();
        }
    }

    @Test
    void startWritesConfigAndListens() {
        assertTrue(new File(dir, "config.yml").isFile());
        server.join(id(1), "Steve");
        // Only the plugin's broadcast reaches the console, because StandInServer shows an event's
        // join line to online players only.
        assertEquals(List.of("§dSteve is new here!"), console.received);
    }

    @Test
    void firstJoin() {
        Sender steve = server.join(id(1), "Steve");
        // Steve's own join lines are cleared so the lists below hold only what Alex's join
        // produced.
        clear(steve, console);
        Sender alex = server.join(id(2), "Alex");
        String broadcast = "§dAlex is new here!";
        assertEquals(List.of(broadcast), steve.received);
        assertEquals(List.of(broadcast), console.received);
        // No "Alex joined the game" line appears, so a first join leaves the event's join message
        // null; StandInServer would show any other value, even an empty one.
        assertEquals(List.of(broadcast, "§aWelcome, Alex!", "§aHave fun."), alex.received);
        assertEquals("Alex", stored("players.yml", 2));
    }

    @Test
    void firstJoinPermissionCheck() {
        plugin.getConfig().set("first_join.permission_check", true);
        // Only Steve holds the permission, so with permission_check on he gets the first-join
        // broadcast while Bob gets the ordinary join line.
        Sender steve = server.join(id(1), "Steve", "joinmanager.firstjoin");
        Sender bob = server.join(id(2), "Bob");
        clear(steve, bob);
        server.join(id(3), "Alex");
        assertEquals(List.of("§dAlex is new here!"), steve.received);
        assertEquals(List.of("§eAlex joined"), bob.received);

        // replace_default false: the default line comes first
        plugin.getConfig().set("first_join.replace_default", false);
        clear(steve, bob);
        server.join(id(4), "Carl");
        assertEquals(List.of("§eCarl joined", "§dCarl is new here!"), steve.received);
        // Bob's list is unchanged, so replace_default only alters what permitted players see.
        assertEquals(List.of("§eCarl joined"), bob.received);
    }

    @Test
    void rename() {
        server.join(id(1), "Steve");
        // Quitting first keeps a single online Sender for this UUID; StandInServer would otherwise
        // hold both.
        server.quit("Steve");
        Sender steven = server.join(id(1), "Steven");
        // The old name Steve still appears during the join, even though players.yml holds Steven
        // afterwards.
        assertEquals(List.of("§dSteve is now Steven", "§aWelcome back, Steven (was Steve)."), steven.received);
        assertEquals("Steven", stored("players.yml", 1));
    }

    @Test
    void knownPlayerJoinLineOnceEach() {
        Sender steve = server.join(id(1), "Steve");
        Sender alex = server.join(id(2), "Alex");
        server.join(id(3), "Bob");
        server.quit("Bob");
        clear(steve, alex, console);
        Sender bob = server.join(id(3), "Bob");
        for (Sender sender : List.of(steve, alex, bob, console)) {
            // The console gets the line too, which StandInServer's own join display never reaches,
            // and each player gets it just once.
            assertEquals(List.of("§eBob joined"), sender.received);
        }
    }

    @Test
    void quit() {
        Sender steve = server.join(id(1), "Steve");
        Sender alex = server.join(id(2), "Alex");
        Sender bob = server.join(id(3), "Bob");
        clear(steve, alex, bob);
        server.quit("Alex");
        // Alex is still online while the quit event runs, yet gets nothing, so by default the left
        // line skips the quitting player.
        assertEquals(List.of("§eAlex left"), steve.received);
        assertEquals(List.of(), alex.received);

        // With default_to_target on, the quitting player also gets the left line.
        plugin.getConfig().set("default_to_target", true);
        clear(bob);
        server.quit("Bob");
        assertEquals(List.of("§eBob left"), bob.received);

        // an empty quit broadcast sends nothing
        plugin.getConfig().set("default_quit_broadcast", "");
        clear(steve, console);
        server.quit("Steve");
        assertEquals(List.of(), steve.received);
        assertEquals(List.of(), console.received);
    }

    @Test
    void onlineTimeAddsUpSessions() throws Exception {
        server.join(id(1), "Steve");
        // The sleep makes the first session last at least 20 ms, which the stored total must
        // reflect.
        Thread.sleep(20);
        server.quit("Steve");
        long total = total(1);
        assertTrue(total >= 20);

        server.join(id(1), "Steve");
        // Joining leaves the total unchanged; only a quit adds the session's time.
        assertEquals(total, total(1));
        server.quit("Steve");
        // The comparison is >= rather than > because the second session has no sleep and may add
        // zero milliseconds.
        assertTrue(total(1) >= total);
    }

    @Test
    void broadcastReachesConsoleOnlyWhenShown() {
        Sender steve = server.join(id(1), "Steve");
        clear(steve, console);
        plugin.getConfig().set("show_broadcast_in_console", false);
        // The setting is read on each broadcast, so changing it between calls takes effect at
        // once; players get both lines either way.
        plugin.helper.broadcast("hidden");
        plugin.getConfig().set("show_broadcast_in_console", true);
        plugin.helper.broadcast("shown");
        assertEquals(List.of("hidden", "shown"), steve.received);
        assertEquals(List.of("shown"), console.received);
    }
}
