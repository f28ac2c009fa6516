/*
 * Tests a player claiming a reward through its menu on a running server: the items, tokens,
 * console command and messages a claim gives, the cooldown that follows, and the refusal for a
 * second account on the same IP. They also cover a chance that fails, a double click, and items
 * that do not fit in the inventory. Each test starts from a fresh server with Steve online and a
 * daily cooldown of 1500 ms.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 5: claiming a reward from its menu, and the rules a claim rests on. */
class ClaimTest extends ServerTest {

    @BeforeEach
    void join() throws IOException {
        // Starts with the economy and permission hooks on, as a full server would have them.
        start(true);
        // Shortens the daily cooldown from a day to 1500 ms, so the test can wait it out with a
        // short sleep.
        edit("config.yml", "daily: 86400000", "daily: 1500");
        // The reload must come before the join so that the new cooldown is in force for Steve's
        // claims.
        run("xrewards reload", "join Steve");
    }

    @Test
    void claimGivesTheRewardThenWaitsOutTheCooldown() {
        String out = claim("Steve", "daily");
        assertTrue(out.contains("[Steve] ¡Has reclamado tu recompensa daily!"), out);
        // The reward's console command is "say", which this server does not know, so this line
        // shows the command was dispatched.
        assertTrue(out.contains("Unknown command: say Steve ha reclamado su recompensa diaria"), out);
        assertTrue(run("inv Steve").contains("slot 0: DIAMOND x2 name=\"Diamante diario\" lore=[Recompensa diaria]"));
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 5 tokens."));
        // About 1500 ms are left right after the claim, and the wait is shown in whole seconds, so
        // it reads 1 segundo.
        assertTrue(claim("Steve", "daily").contains("[Steve] Debes esperar 1 segundo para reclamar esta recompensa."));
        // 1600 ms is past the 1500 ms cooldown, so the next claim goes through.
        run("sleep 1600");
        assertTrue(claim("Steve", "daily").contains("¡Has reclamado tu recompensa daily!"));
        // Each daily claim adds 5 tokens, so two claims give 10.
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 10 tokens."));
    }

    @Test
    void weeklyItemsKeepTheirEnchantments() {
        claim("Steve", "weekly");
        assertTrue(run("inv Steve").contains("DIAMOND_SWORD x1 name=\"Espada semanal\" lore=[Recompensa semanal] enchants={SHARPNESS=3, UNBREAKING=2}"));
    }

    @Test
    void anotherAccountOnTheSameIpIsRefusedAndLoggedUnlessTheIpCheckIsOff() throws IOException {
        claim("Steve", "daily");
        run("join Alex", "join Bob 127.0.0.2");
        assertTrue(claim("Alex", "daily").contains("[Alex] Se ha detectado uso de múltiples cuentas."));
        assertTrue(log.toString().contains("ANTI-ABUSE Intento de multi-cuenta detectado: Alex (IP: 127.0.0.1) - Recompensa: DAILY"));
        // Bob's different IP is not linked to Steve's claim, so he can still claim.
        assertTrue(claim("Bob", "daily").contains("¡Has reclamado tu recompensa daily!"));
        edit("config.yml", "ip-check: true", "ip-check: false");
        run("xrewards reload");
        // With ip-check off, Alex's claim no longer looks at Steve's, even though Steve is still
        // in his cooldown.
        assertTrue(claim("Alex", "daily").contains("¡Has reclamado tu recompensa daily!"));
    }

    @Test
    void aRewardThatMissesItsChanceGivesNothingAndStartsNoCooldown() throws IOException {
        // Inserts chance: 0 under the reward named basica, so the roll always misses.
        edit("rewards.yml", "  basica:\n", "  basica:\n    chance: 0\n");
        run("xrewards reload");
        assertTrue(claim("Steve", "daily").contains("[Steve] Error al dar la recompensa."));
        // A second try gives the same error rather than a wait message, which shows the failed
        // claim started no cooldown.
        assertTrue(claim("Steve", "daily").contains("[Steve] Error al dar la recompensa."));
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 0 tokens."));
    }

    @Test
    void aDoubleClickClaimsOnce() {
        run("Steve: /xrewards daily");
        // Both clicks are sent before sleep(0) lets pending tasks run, so they reach the plugin
        // before the first claim has finished.
        server.click(player("Steve"), 13);
        server.click(player("Steve"), 13);
        server.sleep(0);
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 5 tokens."));
        // (?s) lets the regex cross line breaks; it would match only if the claim message appeared
        // twice.
        assertFalse(log.toString().matches("(?s).*recompensa daily!.*recompensa daily!.*"));
    }

    @Test
    void whatDoesNotFitInTheInventoryDropsAtThePlayersFeet() {
        // 36 stacks of 64 fill all 36 storage slots, so nothing from the reward fits.
        player("Steve").getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
        assertTrue(claim("Steve", "daily").contains("Dropped DIAMOND x2 name=\"Diamante diario\" lore=[Recompensa diaria] at x=0.5, y=64.0, z=0.5 (Steve)"));
    }
}
