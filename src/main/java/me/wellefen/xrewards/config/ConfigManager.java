package me.wellefen.xrewards.config;

import java.io.File;

import me.wellefen.xrewards.xRewards;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Gestiona los archivos de configuración del plugin
 */
public class ConfigManager {

    private static final String[] FILES = {"config.yml", "gui.yml", "rewards.yml", "messages.yml"};

    private final xRewards plugin;
    private FileConfiguration guiConfig;
    private FileConfiguration rewardsConfig;
    private FileConfiguration messagesConfig;

    public ConfigManager(xRewards plugin) {
        this.plugin = plugin;
    }

    /**
     * Crea los archivos que falten en la carpeta del plugin y los vuelve a leer
     */
    public void loadConfigs() {
        for (String name : FILES) {
            if (!new File(plugin.getDataFolder(), name).exists()) {
                plugin.saveResource(name, false);
            }
        }

        // config.yml es la configuración propia del plugin, así las métricas leen los mismos valores.
        plugin.reloadConfig();
        guiConfig = load("gui.yml");
        rewardsConfig = load("rewards.yml");
        messagesConfig = load("messages.yml");
    }

    private FileConfiguration load(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), name));
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    public FileConfiguration getGuiConfig() {
        return guiConfig;
    }

    public FileConfiguration getRewardsConfig() {
        return rewardsConfig;
    }

    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }
}
