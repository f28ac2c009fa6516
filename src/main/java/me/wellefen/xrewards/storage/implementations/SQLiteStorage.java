/*
 * Supplies the connection for the shared SQL storage, pointing SQLite at database.db inside the
 * plugin's data folder.
 */
package me.wellefen.xrewards.storage.implementations;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.wellefen.xrewards.xRewards;

/**
 * Almacenamiento SQLite en database.db, dentro de la carpeta del plugin
 */
public class SQLiteStorage extends SQLStorage {

    public SQLiteStorage(xRewards plugin) {
        super(plugin);
    }

    @Override
    protected Connection openConnection() throws SQLException {
        // The absolute path keeps the database file in the data folder whatever the server's
        // working directory is.
        return DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
    }
}
