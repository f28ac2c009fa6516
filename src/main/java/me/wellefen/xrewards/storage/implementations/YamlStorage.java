/*
 * Keeps every player in one in-memory FileConfiguration loaded from data.yml, with one section per
 * UUID string. Loads, saves and IP checks run on CompletableFuture pool threads and lock on this
 * instance around that shared object. Each save writes the whole file back. initialize must run
 * before any other method so that file and data exist.
 */
package me.wellefen.xrewards.storage.implementations;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.storage.IStorage;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Almacenamiento en un archivo YAML (data.yml), una sección por UUID
 */
public class YamlStorage implements IStorage {

    private final xRewards plugin;
    private File file;
    /**
     * Holds all players at once; every read and write goes to this object, and disk is touched
     * only by data.save.
     */
    private FileConfiguration data;

    public YamlStorage(xRewards plugin) {
        this.plugin = plugin;
    }

    @Override
    public void initialize() {
        file = new File(plugin.getDataFolder(), "data.yml");
        // A data.yml that does not exist yet loads as an empty configuration, so the first start
        // begins with no players.
        data = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public CompletableFuture<PlayerData> loadPlayerData(UUID uuid) {
        return CompletableFuture.supplyAsync(() -> {
            // The lock keeps a read from seeing a save that is only part done on another pool
            // thread.
            synchronized (this) {
                return read(uuid.toString());
            }
        });
    }

    private PlayerData read(String key) {
        ConfigurationSection section = data.getConfigurationSection(key);
        if (section == null) {
            // The section key is the UUID string written by savePlayerData, so it parses back to
            // the same UUID.
            return new PlayerData(UUID.fromString(key));
        }
        // Missing keys fall back to an empty IP and zeros, which makes a partly written section
        // read like a player who never claimed.
        return new PlayerData(UUID.fromString(key), section.getString("last-ip", ""),
            section.getLong("last-daily", 0), section.getLong("last-weekly", 0),
            section.getLong("last-monthly", 0), section.getInt("tokens", 0));
    }

    @Override
    public CompletableFuture<Void> savePlayerData(PlayerData playerData) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                String path = playerData.getUuid().toString();
                data.set(path + ".last-ip", playerData.getLastIP());
                data.set(path + ".last-daily", playerData.getLastDailyClaim());
                data.set(path + ".last-weekly", playerData.getLastWeeklyClaim());
                data.set(path + ".last-monthly", playerData.getLastMonthlyClaim());
                data.set(path + ".tokens", playerData.getTokens());
                try {
                    // The whole configuration is written on each save; an IOException is only
                    // logged, so the future still completes normally and the change stays in
                    // memory.
                    data.save(file);
                } catch (IOException e) {
                    Logger.error("Error al guardar data.yml: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> hasIPClaimed(String ip, String rewardType, long cooldownTime) {
        return CompletableFuture.supplyAsync(() -> {
            // The cutoff is fixed before taking the lock, so waiting for the lock does not move
            // it.
            long since = System.currentTimeMillis() - cooldownTime;
            synchronized (this) {
                // Scans every top-level key, one per player, so the check grows with the number of
                // stored players.
                for (String key : data.getKeys(false)) {
                    ConfigurationSection section = data.getConfigurationSection(key);
                    if (ip.equals(section.getString("last-ip"))
                            && section.getLong("last-" + rewardType.toLowerCase(), 0) > since) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void close() {
        // Cada guardado escribe el archivo completo, así que no queda nada abierto.
    }
}
