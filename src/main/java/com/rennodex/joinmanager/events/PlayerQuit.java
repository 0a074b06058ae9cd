/*
 * Announces a player's departure and, when online time tracking is on, adds the finished session's
 * length to the stored total. Each player's entry is keyed by UUID and holds
 * "sessionStartMillis:totalMillis", the same format the join handler writes.
 */
package com.rennodex.joinmanager.events;

import com.rennodex.joinmanager.JoinManager;

import java.io.IOException;
import java.util.Date;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuit implements Listener {

    public JoinManager main;

    public PlayerQuit(JoinManager main){
        this.main = main;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e){
        Player p = e.getPlayer();

        // broadcast message if not empty
        if (main.getConfig().getString("default_quit_broadcast").length() > 0) {
            main.helper.broadcastPlayer(main.helper.getMessage("default_quit_broadcast", p.getName()), p);
        }

        // Setting the quit message to null hides the server's own quit line, so only the
        // configured broadcast appears.
        e.setQuitMessage(null);
        if (main.getConfig().getBoolean("online_time")) {
            // This needs the entry the join handler wrote for this UUID.
            String[] data = main.onlineConfig.getString(p.getUniqueId().toString()).split(":");
            // For example, a start of 1000, a stored total of 500 and a current time of 4000 give
            // 3000 + 500 = 3500.
            Long newOnlineTime = (((new Date().getTime())) - (Long.parseLong(data[0]))) + (Long.parseLong(data[1]));
            main.onlineConfig.set(p.getUniqueId().toString(), ((new Date().getTime()) + ":" + newOnlineTime));
            try {
                main.onlineConfig.save(main.onlineConfigFile);
                main.onlineConfig.load(main.onlineConfigFile);
            } catch (IOException | InvalidConfigurationException ioException) {
                ioException.printStackTrace();
            }
        }
    }
}
