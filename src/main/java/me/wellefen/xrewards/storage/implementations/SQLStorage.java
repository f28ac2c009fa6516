/*
 * Keeps player rewards in the xrewards_players table over one JDBC connection, opened once by
 * initialize through the subclass's openConnection. Loads, saves and the IP check each run on a
 * CompletableFuture pool thread. All of them pass through execute, which is synchronized so the
 * threads take turns on that single connection. initialize must run before any other call, and
 * close ends the connection.
 */
package me.wellefen.xrewards.storage.implementations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.models.RewardType;
import me.wellefen.xrewards.storage.IStorage;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

/**
 * Almacenamiento SQL común a SQLite y MySQL: solo cambia cómo se abre la conexión
 */
public abstract class SQLStorage implements IStorage {

    protected final xRewards plugin;
    /**
     * Shared by every async call and guarded by the synchronized execute and close; it stays null
     * until initialize succeeds.
     */
    private Connection connection;

    protected SQLStorage(xRewards plugin) {
        this.plugin = plugin;
    }

    protected abstract Connection openConnection() throws SQLException;

    @Override
    public void initialize() {
        try {
            connection = openConnection();
        } catch (SQLException e) {
            // Turning the failure into an unchecked exception lets it leave initialize, so the
            // caller learns the storage cannot be used.
            throw new IllegalStateException("No se pudo conectar a la base de datos: " + e.getMessage(), e);
        }
        // Run with a null reader, so it goes through executeUpdate; uuid is the primary key, which
        // is what lets savePlayerData replace a player's row.
        execute("CREATE TABLE IF NOT EXISTS xrewards_players (uuid VARCHAR(36) PRIMARY KEY, last_ip VARCHAR(45), "
            + "last_daily BIGINT, last_weekly BIGINT, last_monthly BIGINT, tokens INT)", null);
    }

    @Override
    public CompletableFuture<PlayerData> loadPlayerData(UUID uuid) {
        // A UUID with no row gets a fresh PlayerData instead of an error, so first-time players
        // load the same way as known ones.
        return CompletableFuture.supplyAsync(() -> execute("SELECT * FROM xrewards_players WHERE uuid = ?",
            rs -> rs.next() ? new PlayerData(uuid, rs.getString("last_ip"), rs.getLong("last_daily"),
                rs.getLong("last_weekly"), rs.getLong("last_monthly"), rs.getInt("tokens")) : new PlayerData(uuid),
            uuid.toString()));
    }

    @Override
    public CompletableFuture<Void> savePlayerData(PlayerData data) {
        // REPLACE deletes any row with the same uuid and inserts the new one, so each save
        // overwrites all six columns at once.
        return CompletableFuture.runAsync(() -> execute("REPLACE INTO xrewards_players "
            + "(uuid, last_ip, last_daily, last_weekly, last_monthly, tokens) VALUES (?, ?, ?, ?, ?, ?)", null,
            data.getUuid().toString(), data.getLastIP(), data.getLastDailyClaim(), data.getLastWeeklyClaim(),
            data.getLastMonthlyClaim(), data.getTokens()));
    }

    @Override
    public CompletableFuture<Boolean> hasIPClaimed(String ip, String rewardType, long cooldownTime) {
        // La columna sale del enum, nunca del texto recibido.
        String column = "last_" + RewardType.valueOf(rewardType).name().toLowerCase();
        return CompletableFuture.supplyAsync(() -> execute(
            "SELECT 1 FROM xrewards_players WHERE last_ip = ? AND " + column + " > ?", ResultSet::next,
            ip, System.currentTimeMillis() - cooldownTime));
    }

    /**
     * Ejecuta una sentencia con sus valores como parámetros; sin lector es una actualización
     */
    private synchronized <T> T execute(String sql, Reader<T> reader, Object... params) {
        // Parameters are 1-based in JDBC, so params[0] binds the first "?", and every value is
        // bound by setObject rather than joined into the SQL.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            if (reader == null) {
                statement.executeUpdate();
                return null;
            }
            try (ResultSet rs = statement.executeQuery()) {
                return reader.read(rs);
            }
        } catch (SQLException e) {
            Logger.error("Error en la base de datos: " + e.getMessage());
            // Wrapping the error in CompletionException makes the calling future complete
            // exceptionally, and the message is logged first.
            throw new CompletionException(e);
        }
    }

    /**
     * Lets the lambdas passed to execute read a ResultSet while throwing SQLException, which
     * java.util.function types do not allow.
     */
    private interface Reader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    @Override
    public synchronized void close() {
        try {
            // The connection is null when initialize never ran or failed, so close must not
            // dereference it.
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            Logger.error("Error al cerrar la base de datos: " + e.getMessage());
        }
    }
}
