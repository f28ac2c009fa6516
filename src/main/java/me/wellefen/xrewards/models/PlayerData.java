/*
 * Holds one player's mutable claim state: the last IP, one last-claim timestamp per RewardType and
 * a token balance. RewardManager reads the timestamp matching a type to compute the cooldown. When
 * a claim is registered, it writes that timestamp along with the current IP.
 */
package me.wellefen.xrewards.models;

import java.util.UUID;

/**
 * Almacena los datos de un jugador
 */
public class PlayerData {

    private final UUID uuid;
    private String lastIP;
    /**
     * Claim timestamps are epoch milliseconds compared against System.currentTimeMillis(). A value
     * of 0 means never claimed, which makes the elapsed time larger than any configured cooldown.
     */
    private long lastDailyClaim;
    private long lastWeeklyClaim;
    private long lastMonthlyClaim;
    private int tokens;

    /**
     * New players start with an empty IP, zero timestamps and no tokens.
     */
    public PlayerData(UUID uuid) {
        this.uuid = uuid;
        this.lastIP = "";
        this.lastDailyClaim = 0;
        this.lastWeeklyClaim = 0;
        this.lastMonthlyClaim = 0;
        this.tokens = 0;
    }

    /**
     * Used to rebuild stored data; the values are taken as given without checks.
     */
    public PlayerData(UUID uuid, String lastIP, long lastDailyClaim, long lastWeeklyClaim, long lastMonthlyClaim, int tokens) {
        this.uuid = uuid;
        this.lastIP = lastIP;
        this.lastDailyClaim = lastDailyClaim;
        this.lastWeeklyClaim = lastWeeklyClaim;
        this.lastMonthlyClaim = lastMonthlyClaim;
        this.tokens = tokens;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getLastIP() {
        return lastIP;
    }

    public long getLastDailyClaim() {
        return lastDailyClaim;
    }

    public long getLastWeeklyClaim() {
        return lastWeeklyClaim;
    }

    public long getLastMonthlyClaim() {
        return lastMonthlyClaim;
    }

    public int getTokens() {
        return tokens;
    }

    public void setLastIP(String lastIP) {
        this.lastIP = lastIP;
    }

    public void setLastDailyClaim(long lastDailyClaim) {
        this.lastDailyClaim = lastDailyClaim;
    }

    public void setLastWeeklyClaim(long lastWeeklyClaim) {
        this.lastWeeklyClaim = lastWeeklyClaim;
    }

    public void setLastMonthlyClaim(long lastMonthlyClaim) {
        this.lastMonthlyClaim = lastMonthlyClaim;
    }

    public void setTokens(int tokens) {
        this.tokens = tokens;
    }

    public void addTokens(int amount) {
        // No clamping happens here, unlike in removeTokens.
        this.tokens += amount;
    }

    public void removeTokens(int amount) {
        // Clamps at zero: 5 tokens minus 8 gives 0, not -3.
        this.tokens = Math.max(0, this.tokens - amount);
    }
}
