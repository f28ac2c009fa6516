// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Only the lookups and setters the plugin uses; Bukkit's ConfigurationSection declares many more.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    boolean isSet(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    long getLong(String path, long def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);

    void set(String path, Object value);

    void addDefault(String path, Object value);
}
