// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration configuration;

    YamlConfigurationOptions(YamlConfiguration configuration) {
        this.configuration = configuration;
    }

    public YamlConfigurationOptions header(String header) {
        configuration.header = header;
        return this;
    }

    /** Defaults are already kept in the values by addDefault. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        return this;
    }
}
