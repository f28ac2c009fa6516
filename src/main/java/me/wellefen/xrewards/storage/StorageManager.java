/*
 * Chooses one storage backend from the configured type and puts an in-memory map keyed by player
 * UUID in front of it. initialize must run before any load, save or IP check, because those all
 * call the backend it creates. Loads answer from the map when an entry exists and otherwise cache
 * whatever the backend returns. Saves update the map before writing through, and close shuts the
 * backend and empties the map.
 */
package me.wellefen.xrewards.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.storage.implementations.MySQLStorage;
import me.wellefen.xrewards.storage.implementations.SQLiteStorage;
import me.wellefen.xrewards.storage.implementations.YamlStorage;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

/**
 * Gestor de almacenamiento principal
 */
public class StorageManager {

    private final xRewards plugin;
    private final StorageType storageType;
    private IStorage storage;
    /**
     * Holds the last loaded or saved data per player; entries stay until removeFromCache or close
     * removes them.
     */
    private final Map<UUID, PlayerData> cache;

    public StorageManager(xRewards plugin, StorageType storageType) {
        this.plugin = plugin;
        this.storageType = storageType;
        this.cache = new HashMap<>();
    }

    /**
     * Inicializa el sistema de almacenamiento
     */
    public void initialize() {
        Logger.info("Inicializando sistema de almacenamiento: " + storageType);

        switch (storageType) {
            case YAML:
                storage = new YamlStorage(plugin);
                break;
            case SQLITE:
                storage = new SQLiteStorage(plugin);
                break;
            case MYSQL:
                storage = new MySQLStorage(plugin);
                break;
            // Any other value logs an error and falls back to YAML, so storage is set once the
            // switch ends.
            default:
                Logger.error("Tipo de almacenamiento no v\u00e1lido: " + storageType);
                storage = new YamlStorage(plugin);
                break;
        }

        storage.initialize();
        Logger.success("Sistema de almacenamiento inicializado correctamente!");
    }

    /**
     * Obtiene los datos de un jugador (primero busca en caché)
     */
    public CompletableFuture<PlayerData> loadPlayerData(UUID uuid) {
        // containsKey is checked rather than a null result, so a null the backend once returned is
        // cached and served again without another backend call.
        if (cache.containsKey(uuid)) {
            return CompletableFuture.completedFuture(cache.get(uuid));
        }

        return storage.loadPlayerData(uuid).thenApply(data -> {
            cache.put(uuid, data);
            return data;
        });
    }

    /**
     * Guarda los datos de un jugador
     */
    public CompletableFuture<Void> savePlayerData(PlayerData playerData) {
        // The map changes before the write finishes, so later loads see the new data even if the
        // save fails.
        cache.put(playerData.getUuid(), playerData);
        return storage.savePlayerData(playerData);
    }

    /**
     * Verifica si una IP ya reclamó recientemente
     */
    public CompletableFuture<Boolean> hasIPClaimed(String ip, String rewardType, long cooldownTime) {
        return storage.hasIPClaimed(ip, rewardType, cooldownTime);
    }

    /**
     * Obtiene datos del caché
     */
    public PlayerData getCachedData(UUID uuid) {
        return cache.get(uuid);
    }

    /**
     * Remueve datos del caché
     */
    public void removeFromCache(UUID uuid) {
        cache.remove(uuid);
    }

    /**
     * Cierra el sistema de almacenamiento
     */
    public void close() {
        // The null check lets close run even when initialize never created a backend.
        if (storage != null) {
            storage.close();
        }
        cache.clear();
    }

    /**
     * Obtiene el tipo de almacenamiento actual
     */
    public StorageType getStorageType() {
        return storageType;
    }
}
