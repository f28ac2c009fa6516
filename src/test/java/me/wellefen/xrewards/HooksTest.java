/*
 * Tests the Vault and LuckPerms hooks and the token and economy API other plugins call. With hooks
 * on, a weekly claim pays money, grants a permanent permission and a temporary one, and the
 * TokenManager and EconomyManager calls give the expected results. With hooks off, claims still
 * give tokens and items while every economy call returns a neutral result.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.UUID;

import me.wellefen.xrewards.economy.EconomyManager;
import me.wellefen.xrewards.economy.TokenManager;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Vault money and LuckPerms permissions in a claim (job 5), and the API for other plug-ins (job 13). */
class HooksTest extends ServerTest {

    @Test
    void weeklyClaimGivesMoneyAPermissionAndATemporaryOneUntilItRunsOut() throws IOException {
        // true turns on the economy and permission services that the hooks attach to.
        start(true);
        // Shortens the temporary permission from a day to 1500 ms so that its expiry can be waited
        // out.
        edit("rewards.yml", "permission-duration: 86400000", "permission-duration: 1500");
        run("xrewards reload", "join Steve");
        Player steve = player("Steve");
        // Steve does not have the temporary permission before the claim, so the later check proves
        // the claim granted it.
        assertFalse(steve.hasPermission("xrewards.vip"));
        claim("Steve", "weekly");
        assertTrue(run("balance Steve").contains("Balance of Steve: 500.00"));
        assertTrue(steve.hasPermission("xrewards.semanal"));
        assertTrue(steve.hasPermission("xrewards.vip"));
        assertTrue(run("perms Steve").contains("xrewards.semanal (permanent)"));
        // 1600 ms is past the 1500 ms duration.
        run("sleep 1600");
        assertFalse(steve.hasPermission("xrewards.vip"));
        // Only the temporary permission expires; the permanent one remains.
        assertTrue(steve.hasPermission("xrewards.semanal"));
    }

    @Test
    void tokenAndEconomyApiWithVault() throws IOException {
        start(true);
        run("join Steve");
        Player steve = player("Steve");
        UUID uuid = steve.getUniqueId();
        TokenManager tokens = plugin().getTokenManager();
        tokens.addTokens(uuid, 5).join();
        // Removing 8 from 5 leaves 0, not -3, as the next assertion checks.
        tokens.removeTokens(uuid, 8).join();
        assertEquals(0, tokens.getTokens(uuid).join());
        tokens.setTokens(uuid, 4).join();
        // hasTokens counts an equal balance as enough: 4 of 4 is true, 5 of 4 is false.
        assertTrue(tokens.hasTokens(uuid, 4).join());
        assertFalse(tokens.hasTokens(uuid, 5).join());
        EconomyManager economy = plugin().getEconomyManager();
        assertTrue(economy.deposit(steve, 10));
        // From a balance of 10, withdrawing 20 fails and changes nothing; the later withdrawal of
        // 4 leaves 6.
        assertFalse(economy.withdraw(steve, 20));
        assertTrue(economy.withdraw(steve, 4));
        assertEquals(6.0, economy.getBalance(steve));
        assertTrue(economy.has(steve, 6));
        // The formatted amount has two decimals.
        assertEquals("2.50", economy.format(2.5));
    }

    @Test
    void withoutVaultAndLuckPermsTheEconomyIsNeutralAndClaimsStillGiveTokensAndItems() throws IOException {
        // false starts the server without the economy and permission services, so both hooks
        // report they are missing.
        start(false);
        assertTrue(log.toString().contains("Vault no encontrado. Funciones de economía deshabilitadas."));
        assertTrue(log.toString().contains("LuckPerms no encontrado. Recompensas de permisos deshabilitadas."));
        run("join Steve");
        assertTrue(claim("Steve", "weekly").contains("¡Has reclamado tu recompensa weekly!"));
        assertTrue(run("inv Steve").contains("DIAMOND_SWORD x1"));
        // A weekly claim still gives 20 tokens with no hooks.
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 20 tokens."));
        EconomyManager economy = plugin().getEconomyManager();
        assertFalse(economy.deposit(player("Steve"), 10));
        assertEquals(0.0, economy.getBalance(player("Steve")));
        // has is false even for 0 when there is no economy.
        assertFalse(economy.has(player("Steve"), 0));
        // Compared with String.format rather than a fixed string, because "%.2f" uses the default
        // locale's decimal separator.
        assertEquals(String.format("%.2f", 2.5), economy.format(2.5));
    }
}
