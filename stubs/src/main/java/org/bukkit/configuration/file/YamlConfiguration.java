// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML escapes both loaders here as a SnakeYAML exception, while Bukkit's file
        // loader logs it and returns an empty configuration.
        Object root = new Yaml().load(reader);
        if (root instanceof Map) {
            config.map = (Map<String, Object>) root;
        }
        return config;
    }

    public YamlConfigurationOptions options() {
        return new YamlConfigurationOptions(this);
    }
}
