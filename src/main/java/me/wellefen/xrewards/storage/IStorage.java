package me.wellefen.xrewards.storage;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.wellefen.xrewards.models.PlayerData;

/**
 * Interfaz que define los métodos que deben implementar los sistemas de almacenamiento
 */
public interface IStorage {
    
    /**
     * Inicializa el sistema de almacenamiento (crear tablas, archivos, etc.)
     */
    void initialize();
    
    /**
     * Carga los datos de un jugador
     * @param uuid UUID del jugador
     * @return Datos del jugador
     */
    CompletableFuture<PlayerData> loadPlayerData(UUID uuid);
    
    /**
     * Guarda los datos de un jugador
     * @param playerData Datos del jugador
     * @return CompletableFuture que se completa cuando se guardaron los datos
     */
    CompletableFuture<Void> savePlayerData(PlayerData playerData);
    
    /**
     * Verifica si una IP ya reclamó una recompensa recientemente
     * @param ip IP a verificar
     * @param rewardType Tipo de recompensa
     * @param cooldownTime Tiempo de cooldown
     * @return true si la IP está en cooldown, false si puede reclamar
     */
    CompletableFuture<Boolean> hasIPClaimed(String ip, String rewardType, long cooldownTime);
    
    /**
     * Cierra conexiones y libera recursos
     */
    void close();
}
