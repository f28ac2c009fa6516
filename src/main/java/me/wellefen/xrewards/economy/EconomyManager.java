/*
 * Wraps a Vault economy provider so callers can deposit, withdraw, check and format money for
 * offline players whether or not Vault is present. The constructor looks up the provider once. If
 * Vault or a registered provider is missing, every operation gives a neutral answer: false for
 * transactions and checks, 0.0 for balances, and plain two-decimal text for formatting.
 * setupEconomy runs only from the constructor, so a provider registered later is not picked up.
 */
package me.wellefen.xrewards.economy;

import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyManager {

    private final xRewards plugin;
    private Economy economy;
    /**
     * True only after a provider was obtained; every public method checks it together with a null
     * check on economy.
     */
    private boolean vaultEnabled;

    public EconomyManager(xRewards plugin) {
        this.plugin = plugin;
        this.vaultEnabled = false;
        setupEconomy();
    }

    private void setupEconomy() {
        // Both early returns leave vaultEnabled false and economy null.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            Logger.warning("Vault no encontrado. Funciones de economía deshabilitadas.");
            return;
        }

        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            Logger.warning("No se encontró un plugin de economía compatible con Vault.");
            return;
        }

        economy = rsp.getProvider();
        vaultEnabled = true;
        Logger.success("Vault detectado! Economía habilitada.");
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        if (!vaultEnabled || economy == null) {
            return false;
        }

        EconomyResponse response = economy.depositPlayer(player, amount);
        // Only the success flag is passed on; the failure reason in the response is discarded, so
        // callers just see false.
        return response.transactionSuccess();
    }

    public boolean withdraw(OfflinePlayer player, double amount) {
        if (!vaultEnabled || economy == null) {
            return false;
        }

        EconomyResponse response = economy.withdrawPlayer(player, amount);
        return response.transactionSuccess();
    }

    public double getBalance(OfflinePlayer player) {
        if (!vaultEnabled || economy == null) {
            return 0.0;
        }

        return economy.getBalance(player);
    }

    public boolean has(OfflinePlayer player, double amount) {
        if (!vaultEnabled || economy == null) {
            return false;
        }

        return economy.has(player, amount);
    }

    public String format(double amount) {
        if (!vaultEnabled || economy == null) {
            // Uses the JVM default locale, so in an English locale 12.5 becomes 12.50, with no
            // currency name or symbol.
            return String.format("%.2f", amount);
        }

        return economy.format(amount);
    }

    public boolean isVaultEnabled() {
        return vaultEnabled;
    }
}
