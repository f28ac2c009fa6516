/*
 * Tests the xrewards subcommands on a running server with Steve online and not an operator: giving
 * and showing tokens, the give command's checks, reloading the configuration files, help text that
 * depends on permission, and tab completion. Each test checks the text the server sends back to
 * the console and to the player.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 6 to 10: tokens, give, reload, help and tab completion. */
class CommandTest extends ServerTest {

    @BeforeEach
    void join() throws IOException {
        // Starts with hooks on and puts one player, Steve, online for the commands to target.
        start(true);
        run("join Steve");
    }

    @Test
    void giveAddsTokensTellsBothSidesAndTokensShowsThem() {
        // Run from the console, so both the sender's reply and Steve's notice appear in the
        // output.
        String out = run("xrewards give Steve 5");
        assertTrue(out.contains("Has dado 5 tokens a Steve."), out);
        assertTrue(out.contains("[Steve] Has recibido 5 tokens."), out);
        assertTrue(run("Steve: /xrewards tokens").contains("[Steve] Tienes 5 tokens."));
    }

    @Test
    void giveRefusesNonAdminsTooFewArgumentsUnknownPlayersAndBadAmounts() {
        assertTrue(run("Steve: /xrewards give Steve 5").contains("No tienes permiso"));
        assertTrue(run("xrewards give Steve").contains("Uso: /xrewards give <jugador> <tokens>"));
        assertTrue(run("xrewards give Nadie 5").contains("Jugador no encontrado."));
        // 3000000000 is larger than the int maximum of 2147483647, so the amount is refused.
        assertTrue(run("xrewards give Steve 3000000000").contains("Cantidad inválida."));
        // None of the refused commands changed Steve's balance.
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 0 tokens."));
    }

    @Test
    void reloadRereadsRewardsAndMenusForAdminsOnly() throws IOException {
        // Both files are edited before the reload, so the reload is the only thing that can bring
        // in the new values.
        edit("rewards.yml", "tokens: 5", "tokens: 9");
        edit("gui.yml", "&aRecompensa diaria'", "&aPremio diario'");
        // Steve is not an operator yet, so the reload is refused.
        assertTrue(run("Steve: /xrewards reload").contains("No tienes permiso"));
        run("op Steve");
        assertTrue(run("Steve: /xrewards reload").contains("¡Plugin recargado correctamente!"));
        assertTrue(claim("Steve", "daily").contains("opens menu \"Premio diario\""));
        // The edited reward now pays 9 tokens per claim, which shows rewards.yml was read again.
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 9 tokens."));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdminsAndUnknownSubcommandsAreNamed() {
        String help = run("Steve: /xrewards help");
        assertTrue(help.contains("/xrewards tokens - Ver tus tokens"), help);
        assertFalse(help.contains("/xrewards give"), help);
        run("op Steve");
        assertTrue(run("Steve: /xrewards help").contains("/xrewards give <jugador> <tokens> - Dar tokens"));
        assertTrue(run("Steve: /xrewards nada").contains("Subcomando no válido. Usa /xrewards help"));
    }

    @Test
    void tabCompletesSubcommandsByPrefixAndOnlineNamesAfterGive() {
        run("join Alex");
        // A non-admin is offered only the player subcommands, without give or reload.
        assertEquals(List.of("daily", "weekly", "monthly", "tokens", "help"), server.tab(player("Steve"), "xrewards "));
        // The only subcommand starting with r is reload, which is admin-only, so a non-admin gets
        // nothing.
        assertEquals(List.of(), server.tab(player("Steve"), "xrewards r"));
        // The console is admin, and the uppercase R still matches reload, so the prefix match
        // ignores case.
        assertEquals(List.of("reload"), server.tab(server.getConsoleSender(), "xrewards R"));
        // After give, names are completed from online players; "a" matches Alex but not Steve.
        assertEquals(List.of("Alex"), server.tab(server.getConsoleSender(), "xrewards give a"));
    }
}
