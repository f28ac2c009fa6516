/*
 * Reads and changes a player's token count asynchronously through the storage manager's
 * PlayerData. Each change loads the record, changes it in memory and chains the save with
 * thenCompose. The returned future therefore completes only after the save completes, and it fails
 * if either the load or the save fails.
 */
package me.wellefen.xrewards.economy;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.xRewards;

public class TokenManager {

    private final xRewards plugin;

    public TokenManager(xRewards plugin) {
        this.plugin = plugin;
    }

    public CompletableFuture<Integer> getTokens(UUID uuid) {
        // A failed load shows up as an exceptionally completed future; no default count is
        // substituted.
        return plugin.getStorageManager().loadPlayerData(uuid)
                .thenApply(PlayerData::getTokens);
    }

    public CompletableFuture<Void> addTokens(UUID uuid, int amount) {
        return plugin.getStorageManager().loadPlayerData(uuid)
                .thenCompose(data -> {
                    // The amount is passed on unchecked, negatives included; any bounds are up to
                    // PlayerData.
                    data.addTokens(amount);
                    return plugin.getStorageManager().savePlayerData(data);
                });
    }

    public CompletableFuture<Void> removeTokens(UUID uuid, int amount) {
        return plugin.getStorageManager().loadPlayerData(uuid)
                .thenCompose(data -> {
                    data.removeTokens(amount);
                    return plugin.getStorageManager().savePlayerData(data);
                });
    }

    public CompletableFuture<Void> setTokens(UUID uuid, int amount) {
        return plugin.getStorageManager().loadPlayerData(uuid)
                .thenCompose(data -> {
                    data.setTokens(amount);
                    return plugin.getStorageManager().savePlayerData(data);
                });
    }

    public CompletableFuture<Boolean> hasTokens(UUID uuid, int amount) {
        // The answer comes from a single read and is not held across a later removeTokens call;
        // for example, 5 stored tokens and amount 5 give true.
        return getTokens(uuid)
                .thenApply(tokens -> tokens >= amount);
    }
}
