/*
 * Enables the plugin: writes the default config if absent, loads two per-player YAML files into
 * public fields, then creates a Helper and registers join and quit listeners, each given this
 * plugin so they can reach those fields.
 */
package com.rennodex.joinmanager;

import com.rennodex.joinmanager.events.PlayerJoin;
import com.rennodex.joinmanager.events.PlayerQuit;
import com.rennodex.joinmanager.helpers.Helper;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class JoinManager extends JavaPlugin {

    public Helper helper;

    // UUID -> last known name
    public File playerConfigFile;
    public YamlConfiguration playerConfig;

    // UUID -> lastTimestamp:totalMillis
    public File onlineConfigFile;
    public YamlConfiguration onlineConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        playerConfigFile = new File(getDataFolder(), "players.yml");
        // A missing file gives an empty configuration, so the first start works before players.yml
        // or online.yml exists.
        playerConfig = YamlConfiguration.loadConfiguration(playerConfigFile);
        onlineConfigFile = new File(getDataFolder(), "online.yml");
        onlineConfig = YamlConfiguration.loadConfiguration(onlineConfigFile);

        helper = new Helper(this);
        getServer().getPluginManager().registerEvents(new PlayerJoin(this), this);
        getServer().getPluginManager().registerEvents(new PlayerQuit(this), this);
    }
}
