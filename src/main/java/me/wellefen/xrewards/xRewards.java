/*
 * Starts and stops the plugin and holds its managers for the other classes. On enable it creates
 * the data folder, builds the managers in order, and registers the command and listeners. Any
 * exception in that stage disables the plugin. Reload re-reads the config and refreshes the reward
 * and GUI managers only. On disable it closes storage, and it also sets up bStats charts.
 */
package me.wellefen.xrewards;

import java.util.HashMap;
import java.util.Map;

import me.wellefen.xrewards.commands.MainCommand;
import me.wellefen.xrewards.config.ConfigManager;
import me.wellefen.xrewards.economy.EconomyManager;
import me.wellefen.xrewards.economy.TokenManager;
import me.wellefen.xrewards.gui.GuiManager;
import me.wellefen.xrewards.listeners.GuiListener;
import me.wellefen.xrewards.listeners.PlayerListener;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.AdvancedPie;
import org.bstats.charts.SimplePie;
import me.wellefen.xrewards.rewards.RewardManager;
import me.wellefen.xrewards.storage.StorageManager;
import me.wellefen.xrewards.storage.StorageType;
import me.wellefen.xrewards.utils.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Clase principal del plugin xRewards
 */
public class xRewards extends JavaPlugin {
    
    /**
     * Set first in onEnable so getInstance works while the managers are being built.
     */
    private static xRewards instance;
    
    private ConfigManager configManager;
    private StorageManager storageManager;
    private EconomyManager economyManager;
    private TokenManager tokenManager;
    private RewardManager rewardManager;
    private GuiManager guiManager;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // Mensaje de inicio
        Logger.info("                                 ");
        Logger.info("  xRewards v" + getDescription().getVersion());
        Logger.info("  Iniciando plugin...");
        Logger.info("                                 ");
        
        // Crear directorio del plugin si no existe
        if (!getDataFolder().exists()) {
            // The data folder must exist before the config and storage managers are built.
            getDataFolder().mkdirs();
        }
        
        // Inicializar managers
        try {
            // Managers come before the command and listeners, since both reach them through the
            // getters.
            initializeManagers();
            registerCommands();
            registerListeners();
            
            Logger.success("Plugin inicializado correctamente!");
            Logger.info("                                 ");
            
        } catch (Exception e) {
            Logger.error("Error al inicializar el plugin:");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
        
        // Metrics
        setupMetrics();
    }
    
    @Override
    public void onDisable() {
        Logger.info("Deshabilitando xRewards...");
        
        // Cerrar almacenamiento
        if (storageManager != null) {
            // storageManager is still null if enabling failed before it was built, so it is only
            // closed when it exists.
            storageManager.close();
        }
        
        Logger.info("Plugin deshabilitado correctamente!");
    }
    
    private void initializeManagers() {
        // Config Manager
        configManager = new ConfigManager(this);
        // Configs load first because the storage type is read from them: "mysql" is uppercased to
        // MYSQL, and a name not in StorageType makes valueOf throw, which ends enabling.
        configManager.loadConfigs();
        
        // Storage Manager
        StorageType storageType = StorageType.valueOf(
            configManager.getConfig().getString("storage.type", "YAML").toUpperCase()
        );
        storageManager = new StorageManager(this, storageType);
        storageManager.initialize();
        
        // Economy y Token Managers
        economyManager = new EconomyManager(this);
        tokenManager = new TokenManager(this);
        
        // Reward Manager
        rewardManager = new RewardManager(this);
        
        // GUI Manager
        guiManager = new GuiManager(this);
    }
    
    private void registerCommands() {
        MainCommand mainCommand = new MainCommand(this);
        // getCommand returns null if "xrewards" is not declared in plugin.yml, and the
        // NullPointerException ends enabling.
        getCommand("xrewards").setExecutor(mainCommand);
        getCommand("xrewards").setTabCompleter(mainCommand);
    }
    
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new GuiListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
    }
    
    /**
     * Only the configs and the reward and GUI managers are refreshed; storage, economy and token
     * managers keep their state, so a changed storage type needs a restart.
     */
    public void reload() {
        Logger.info("Recargando configuración...");
        
        // Recargar configuraciones
        configManager.loadConfigs();
        
        // Recargar managers
        rewardManager.reload();
        guiManager.reload();
        
        Logger.success("Configuración recargada correctamente!");
    }
    
    /**
     * Registers bStats metrics under the fixed plugin id with four custom charts; the supplier
     * lambdas run later, when bStats collects data.
     */
    private void setupMetrics() {
        int pluginId = 29901;
        Metrics metrics = new Metrics(this, pluginId);
        
        // Añadir charts personalizados
        metrics.addCustomChart(new SimplePie("plugin_version", () -> getDescription().getVersion()));
        // Reads JavaPlugin's own getConfig() and not the ConfigManager, defaulting to "YAML".
        metrics.addCustomChart(new SimplePie("storage_type", () -> getConfig().getString("storage.type", "YAML")));
        metrics.addCustomChart(new AdvancedPie("rewards_claimed", () -> {
            Map<String, Integer> map = new HashMap<>();
            // Aquí podrías obtener datos reales de la base de datos
            map.put("daily", 0);
            map.put("weekly", 0);
            map.put("monthly", 0);
            return map;
        }));
        // The key defaults to true, so a config without it reports "Enabled".
        metrics.addCustomChart(new SimplePie("anti_abuse_enabled", () -> 
            getConfig().getBoolean("anti-abuse.ip-check", true) ? "Enabled" : "Disabled"));
    }
    
    // Getters
    public static xRewards getInstance() {
        // Null before onEnable runs.
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public StorageManager getStorageManager() {
        return storageManager;
    }
    
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
    
    public TokenManager getTokenManager() {
        return tokenManager;
    }
    
    public RewardManager getRewardManager() {
        return rewardManager;
    }
    
    public GuiManager getGuiManager() {
        return guiManager;
    }
}
