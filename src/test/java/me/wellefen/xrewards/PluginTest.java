/*
 * Tests the plugin's life cycle and menus on a running server. It checks the default files written
 * on start, that edited files survive a restart, that storage is closed on stop, and that a bad
 * storage type disables the plugin. It covers the main menu and its placeholders, each reward
 * menu, click handling inside and outside the menus, and the delayed cache removal after a player
 * quits. Each test calls start itself because the tests need different setups.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 4 and 11: start and stop, the menus, their clicks, join and quit. */
class PluginTest extends ServerTest {

    @Test
    void startWritesTheDefaultFilesKeepsEditedOnesAndStopClosesTheStorage() throws IOException {
        start(true);
        // These four files are written on first start because none of them exist yet.
        for (String file : new String[] {"config.yml", "gui.yml", "rewards.yml", "messages.yml"}) {
            assertTrue(Files.exists(dir.resolve("plugins/xRewards/" + file)), file);
        }
        assertTrue(plugin().isEnabled());
        // The bStats config file with a server UUID shows that metrics were set up during start.
        assertTrue(Files.readString(dir.resolve("plugins/bStats/config.yml")).contains("serverUuid"), "bStats started");
        edit("messages.yml", "&eTienes", "&eTe quedan");
        // The restart must keep the edited messages.yml, because only missing files are written.
        restart(true);
        assertTrue(log.toString().contains("Plugin deshabilitado correctamente!"));
        // The edited wording shows the file was kept and read again on start.
        assertTrue(run("join Steve", "Steve: /xrewards tokens").contains("[Steve] Te quedan 0 tokens."));
    }

    @Test
    void aStorageTypeThatNamesNoneDisablesThePlugin() throws IOException {
        start(true);
        // NINGUNO is not a storage type, so start fails and the plugin disables itself.
        edit("config.yml", "type: YAML", "type: NINGUNO");
        restart(true);
        assertTrue(log.toString().contains("Error al inicializar el plugin:"));
        assertFalse(plugin().isEnabled());
        // With the plugin disabled, the server answers its command with a generic message.
        assertTrue(run("join Steve", "Steve: /xrewards").contains("xRewards is disabled"));
    }

    @Test
    void mainMenuFillsItsPlaceholdersAndTheConsoleIsRefused() throws IOException {
        start(true);
        // 7 given tokens plus 5 from the daily claim make the 12 shown in the menu.
        run("join Steve", "xrewards give Steve 7");
        claim("Steve", "daily");
        String menu = run("Steve: /xrewards");
        assertTrue(menu.contains("Steve opens menu \"xRewards\" (27 slots)"), menu);
        assertTrue(menu.contains("slot 4: BOOK x1 name=\"Steve\" lore=[Tokens: 12]"), menu);
        // The regex allows any number of seconds because the default one-day cooldown began only
        // moments before, so it shows as 23h 59m and a changing number of seconds.
        assertTrue(menu.matches("(?s).*slot 11: CLOCK x1 name=\"Recompensa diaria\" lore=\\[Estado: En cooldown, Tiempo: 23h 59m \\d+s].*"), menu);
        // At least one other reward is still available and shows as ready now.
        assertTrue(menu.contains("lore=[Estado: Disponible, Tiempo: Disponible ahora]"), menu);
        // The console cannot open a menu, so it is refused.
        assertTrue(run("xrewards").contains("Este comando solo puede ser ejecutado por jugadores."));
    }

    @Test
    void eachRewardCommandOpensItsMenu() throws IOException {
        start(true);
        run("join Steve");
        assertTrue(run("Steve: /xrewards daily").contains("opens menu \"Recompensa diaria\""));
        // The reward name matches regardless of case.
        assertTrue(run("Steve: /xrewards WEEKLY").contains("opens menu \"Recompensa semanal\""));
        assertTrue(run("Steve: /xrewards monthly").contains("opens menu \"Recompensa mensual\""));
    }

    @Test
    void menuClicksRunTheirActionsAndAreCancelledWhileOtherInventoriesAreLeftAlone() throws IOException {
        start(true);
        run("join Steve", "Steve: /xrewards");
        // In the main menu, slot 13 opens the weekly menu, and slot 18 of that menu leads back.
        assertTrue(run("click Steve 13").contains("opens menu \"Recompensa semanal\""));
        assertTrue(run("click Steve 18").contains("opens menu \"xRewards\""));
        // Slot 4 has no action, but the click is still cancelled so the item cannot be taken.
        InventoryClickEvent decoration = server.click(player("Steve"), 4);
        assertTrue(decoration.isCancelled());
        assertTrue(run("click Steve 22").contains("Steve closes the menu"));
        // A click in the player's own inventory is not one of the plugin's menus, so it must stay
        // uncancelled.
        InventoryClickEvent own = new InventoryClickEvent(player("Steve"), player("Steve").getInventory(), 0);
        server.callEvent(own);
        assertFalse(own.isCancelled());
    }

    @Test
    void quitSavesTheDataAndDropsItFromTheCache100TicksLater() throws IOException {
        start(true);
        run("join Steve");
        UUID uuid = player("Steve").getUniqueId();
        assertNotNull(plugin().getStorageManager().getCachedData(uuid));
        // 4500 ms is less than 100 ticks of 50 ms, which is 5000 ms, so the data is still cached.
        run("quit Steve", "sleep 4500");
        assertNotNull(plugin().getStorageManager().getCachedData(uuid));
        // 5200 ms in total is past 5000 ms, so the entry is gone.
        run("sleep 700");
        assertNull(plugin().getStorageManager().getCachedData(uuid));
        // The UUID in data.yml shows the data was saved to disk on quit.
        assertTrue(Files.readString(dir.resolve("plugins/xRewards/data.yml")).contains(uuid.toString()));
    }
}
