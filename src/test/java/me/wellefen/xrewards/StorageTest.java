/*
 * Checks for each storage type that tokens, claim times and the last IP are kept across a restart.
 * The test switches config.yml to the type with a 3000 ms daily cooldown, claims and gives tokens,
 * and restarts. It then checks the balance, the cooldown and the refusal by IP, and waits for the
 * cooldown to end. The MYSQL case needs a MariaDB server on localhost:3306 with the xrewards
 * database and user.
 */
package me.wellefen.xrewards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Job 12: tokens, claim times and the last IP survive a restart; MYSQL runs on the MariaDB of .ci/mariadb.sh. */
class StorageTest extends ServerTest {

    @ParameterizedTest
    @ValueSource(strings = {"YAML", "SQLITE", "MYSQL"})
    void playerDataSurvivesARestart(String type) throws IOException, SQLException {
        if (type.equals("MYSQL")) {
            // Dropping the table removes rows from an earlier run, which could otherwise set off
            // the cooldown or the IP check.
            try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/xrewards", "xrewards", "xrewards")) {
                connection.createStatement().execute("DROP TABLE IF EXISTS xrewards_players");
            }
        }
        start(true);
        edit("config.yml", "type: YAML", "type: " + type);
        edit("config.yml", "daily: 86400000", "daily: 3000");
        // The storage type is read on start, so a restart is needed before the new type is used.
        restart(true);
        assertTrue(log.toString().contains("Inicializando sistema de almacenamiento: " + type));
        run("join Steve");
        assertTrue(claim("Steve", "daily").contains("¡Has reclamado tu recompensa daily!"));
        // 5 tokens from the daily claim plus 2 given make the 7 checked after the restart.
        run("xrewards give Steve 2");

        // Everything checked from here on must come from storage, because the restart empties
        // memory.
        restart(true);
        run("join Steve", "join Alex");
        assertTrue(run("Steve: /xrewards tokens").contains("Tienes 7 tokens."));
        assertTrue(claim("Steve", "daily").contains("Debes esperar"));
        // Alex shares Steve's IP, so the refusal shows the stored last IP was kept.
        assertTrue(claim("Alex", "daily").contains("Se ha detectado uso de múltiples cuentas."));
        // 3000 ms is the cooldown, so the time already passed since the claim makes Alex's next
        // claim fall outside it.
        run("sleep 3000");
        assertTrue(claim("Alex", "daily").contains("¡Has reclamado tu recompensa daily!"));
    }
}
