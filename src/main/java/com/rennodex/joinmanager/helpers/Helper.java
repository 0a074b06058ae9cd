/*
 * Builds display text from configured messages and sends it to online players and, optionally, the
 * console. getMessage reads the text from the plugin config by key, while getMessageFromString
 * takes raw text. Both replace the numbered placeholders first and then translate the '&' colour
 * codes.
 */
package com.rennodex.joinmanager.helpers;

import com.rennodex.joinmanager.JoinManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Helper {

    public JoinManager main;

    public Helper(JoinManager main) {
        this.main = main;
    }

    public String getMessage(String key, String... args) {
        return convertColors(replaceMessage(main.getConfig().getString(key), args));
    }

    public String getMessageFromString(String message, String... args) {
        return convertColors(replaceMessage(message, args));
    }

    public void broadcast(String message) {
        if(main.getConfig().getBoolean("show_broadcast_in_console")) {
            Bukkit.getServer().getConsoleSender().sendMessage(message);
        }
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            p.sendMessage(message);
        }
    }

    public void broadcastPlayer(String message, Player t) {
        if(main.getConfig().getBoolean("show_broadcast_in_console")) {
            Bukkit.getServer().getConsoleSender().sendMessage(message);
        }
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            // When default_to_target is true, the given player also gets the message. Otherwise
            // that player is skipped.
            if (main.getConfig().getBoolean("default_to_target")) {
                p.sendMessage(message);
            } else if (p != t) {
                p.sendMessage(message);
            }
        }
    }

    // replaces {n} placeholders with the n-th argument
    private String replaceMessage(String message, String[] args) {
        // If no arguments are given, any braces stay in the text as they are.
        if (args.length > 0) {
            Pattern pattern = Pattern.compile("\\{(.*?)\\}");
            // The matcher scans the original text, not the text after each replacement, so braces
            // inside an inserted argument are never treated as placeholders.
            Matcher matcher = pattern.matcher(message);

            while (matcher.find())
            {
                String match =  matcher.group();
                // The text inside the braces must be an integer index into args. For example, "{0}
                // is now {1}" with ("Alex", "Sam") gives "Alex is now Sam".
                int matchNum = Integer.parseInt(matcher.group(1));

                // String.replace changes every occurrence of this placeholder at once.
                message = message.replace(match, args[matchNum]);
            }
        }
        return message;
    }

    private String convertColors(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
