/*
 * Keeps per-player storage in step with joins and quits. A join asks StorageManager to load the
 * player's data. A quit saves any cached data and schedules removal of the cache entry 100 ticks
 * later.
 */
package me.wellefen.xrewards.listeners;

import me.wellefen.xrewards.xRewards;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener para eventos de jugadores
 */
public class PlayerListener implements Listener {

    private final xRewards plugin;

    public PlayerListener(xRewards plugin) {
        this.plugin = plugin;
    }

    /**
     * The future from loadPlayerData is not waited on; the join handler returns at once.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Cargar datos del jugador
        plugin.getStorageManager().loadPlayerData(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        plugin.getStorageManager().getCachedData(event.getPlayer().getUniqueId());

        // Guardar y remover de caché después de 5 segundos
        if (plugin.getStorageManager().getCachedData(event.getPlayer().getUniqueId()) != null) {
            // Players with no cached entry are neither saved nor scheduled for removal.
            plugin.getStorageManager().savePlayerData(
                plugin.getStorageManager().getCachedData(event.getPlayer().getUniqueId())
            );

            // The delayed task reads the UUID from the quit event when it runs. The delay of 100L
            // is in server ticks.
            plugin.getServer().getScheduler().runTaskLater(
                plugin,
                () -> plugin.getStorageManager().removeFromCache(event.getPlayer().getUniqueId()),
                100L // 5 segundos
            );
        }
    }
}
