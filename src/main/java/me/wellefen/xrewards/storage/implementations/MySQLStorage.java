/*
 * Supplies the connection for the shared SQL storage from the storage.mysql keys of config.yml.
 * The JDBC URL and credentials are read when SQLStorage.initialize calls this method, and
 * SQLStorage runs every statement on that connection.
 */
package me.wellefen.xrewards.storage.implementations;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import me.wellefen.xrewards.xRewards;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Almacenamiento MySQL (o MariaDB) según storage.mysql en config.yml
 */
public class MySQLStorage extends SQLStorage {

    public MySQLStorage(xRewards plugin) {
        super(plugin);
    }

    @Override
    protected Connection openConnection() throws SQLException {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String url = "jdbc:mysql://" + config.getString("storage.mysql.host", "localhost") + ":"
            + config.getInt("storage.mysql.port", 3306) + "/" + config.getString("storage.mysql.database", "xrewards");
        return DriverManager.getConnection(url, config.getString("storage.mysql.username", "root"),
            config.getString("storage.mysql.password", ""));
    }
}
