package com.rennodex.joinmanager.events;

import com.rennodex.joinmanager.JoinManager;

import java.io.IOException;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Listener that replaces the vanilla join message with a first-join, rename or default broadcast,
 * records online time and stores the player's last known name by UUID.
 */
public class PlayerJoin implements Listener {

    public JoinManager main;

    public PlayerJoin(JoinManager main) {
        this.main = main;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();

        Boolean first_join = false;
        Boolean new_name = false;

        // check for executor (first_join, username changed, username not changed)
        if (main.playerConfig.contains(p.getUniqueId().toString())) {
            // The name comparison ignores case, so a change only in capitalisation does not count
            // as a rename.
            if (!main.playerConfig.getString(p.getUniqueId().toString()).equalsIgnoreCase(p.getName())) {
                new_name = true;
            }
        } else {
            first_join = true;
        }

        // Holds the special broadcast for the console. Each loop pass sets it to the same text, so
        // it stays empty when nobody is online or no broadcast message is configured.
        String message = "";

        // run through all online players and do actions needed
        for(Player t: Bukkit.getServer().getOnlinePlayers()) {
            // check for first join
            if(first_join){
                // With replace_default off, every player gets the default line and may also get
                // the special one below.
                if (!main.getConfig().getBoolean("first_join.replace_default")) {
                    t.sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
                }
                // check for already set broadcast message (Minimum 1 Character)
                if (main.getConfig().getString("first_join.broadcast_message").length() > 0) {
                    // check for additional permission check
                    if (main.getConfig().getBoolean("first_join.permission_check")) { // if additional permission checks are neccessary
                        // get message for console broadcast
                        message = main.helper.getMessage("first_join.broadcast_message", p.getName());
                        if (t.hasPermission(main.getConfig().getString("first_join.permission"))) { // If the Target has the permission display message
                            t.sendMessage(main.helper.getMessage("first_join.broadcast_message", p.getName()));
                        } else if (main.getConfig().getBoolean("first_join.replace_default")) { // if the target doesn't have permission and the default message is replaced
                            t.sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
                        }
                    } else { // no permission check needed just send the message
                        message = main.helper.getMessage("first_join.broadcast_message", p.getName());
                        t.sendMessage(main.helper.getMessage("first_join.broadcast_message", p.getName()));
                    }
                }
            // check for new name
            } else if (new_name) {
                // Still the previous name, because playerConfig is only overwritten at the end of
                // this method.
                String oldName = main.playerConfig.getString(p.getUniqueId().toString());
                // check if we have to replace the default join message
                if (!main.getConfig().getBoolean("rename_join.replace_default")) {
                    t.sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
                }
                // check for already set broadcast message (Minimum 1 Character)
                if (main.getConfig().getString("rename_join.broadcast_message").length() > 0) {
                    // check for additional permission check
                    if (main.getConfig().getBoolean("rename_join.permission_check")) { // If additional permission check are necessary
                        // get message for console broadcast
                        message = main.helper.getMessage("rename_join.broadcast_message", oldName, p.getName());
                        // check for permission and send message
                        if (t.hasPermission(main.getConfig().getString("rename_join.permission"))) { // Target has needed permission
                            t.sendMessage(main.helper.getMessage("rename_join.broadcast_message", oldName, p.getName()));
                        } else if (main.getConfig().getBoolean("rename_join.replace_default")) { // if the default message should be replaced
                            t.sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
                        }
                    } else { // no permission check needed => send the message
                        message = main.helper.getMessage("rename_join.broadcast_message", oldName, p.getName());
                        t.sendMessage(main.helper.getMessage("rename_join.broadcast_message", oldName, p.getName()));
                    }
                }
            // default
            } else {
                t.sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
            }
        }

        // The console default line follows the same replace_default rules as the player messages.
        if ((!first_join) && (!new_name) && (main.getConfig().getBoolean("show_broadcast_in_console"))) {
            Bukkit.getServer().getConsoleSender().sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
        }

        if ((first_join) && (!main.getConfig().getBoolean("first_join.replace_default")) && (main.getConfig().getBoolean("show_broadcast_in_console"))) {
            Bukkit.getServer().getConsoleSender().sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
        }

        if ((new_name) && (!main.getConfig().getBoolean("rename_join.replace_default")) && (main.getConfig().getBoolean("show_broadcast_in_console"))) {
            Bukkit.getServer().getConsoleSender().sendMessage(main.helper.getMessage("default_join_broadcast", p.getName()));
        }
        // send console broadcast
        if ( (first_join) || (new_name) ) {
            Bukkit.getServer().getConsoleSender().sendMessage(message);

            // check for first join and check for sending a message to the target
            if (first_join) {

                // target_message may be a single string or a list of strings. An empty single
                // string sends nothing.
                if (main.getConfig().isString("first_join.target_message")) {
                    // sends the default message if it isn't empty
                    if (main.getConfig().getString("first_join.target_message").length() > 0 ) {
                        p.sendMessage(main.helper.getMessage("first_join.target_message", p.getName()));
                    }
                } else {
                    // loops through a List of messages and sends them all
                    for (String tmessage: main.getConfig().getStringList("first_join.target_message")) {
                        p.sendMessage(main.helper.getMessageFromString(tmessage, p.getName()));
                    }
                }
            }

            // check for rename and check for sending a message to the target
            if (new_name) {
                // Read before the update below, so this is still the old name.
                String oldName = main.playerConfig.getString(p.getUniqueId().toString());
                if (main.getConfig().isString("rename_join.target_message")) {
                    // sends the default message if it isn't empty
                    if (main.getConfig().getString("rename_join.target_message").length() > 0 ) {
                        p.sendMessage(main.helper.getMessage("rename_join.target_message", oldName, p.getName()));
                    }
                } else {
                    // loops through a List of messages and sends them all
                    for (String tmessage: main.getConfig().getStringList("rename_join.target_message")) {
                        p.sendMessage(main.helper.getMessageFromString(tmessage, oldName, p.getName()));
                    }
                }
            }
        }
        // cancel original join message
        e.setJoinMessage(null);

        if (main.getConfig().getBoolean("online_time")) {
            if (main.onlineConfig.contains(p.getUniqueId().toString())) {
                // Stored as "lastJoinOrQuitMillis:totalOnlineMillis". A join resets only the
                // timestamp and keeps the total. For example, "1000:7000" joined at 5000 becomes
                // "5000:7000".
                String[] data = main.onlineConfig.getString(p.getUniqueId().toString()).split(":");
                main.onlineConfig.set(p.getUniqueId().toString(), ( (new Date().getTime()) + ":" + data[1] ));
            } else {
                // The first tracked join starts the accumulated total at 0.
                main.onlineConfig.set(p.getUniqueId().toString(), ( (new Date().getTime()) + ":" + 0 ));
            }
            // Save errors are only printed and the join continues.
            try {
                main.onlineConfig.save(main.onlineConfigFile);
                main.onlineConfig.load(main.onlineConfigFile);
            } catch (IOException | InvalidConfigurationException ioException) {
                ioException.printStackTrace();
            }
        }

        if ((first_join) || (new_name)) {
            // Written last so the rename messages above could still read the old name.
            main.playerConfig.set(p.getUniqueId().toString(), p.getName());
            try {
                main.playerConfig.save(main.playerConfigFile);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

}
