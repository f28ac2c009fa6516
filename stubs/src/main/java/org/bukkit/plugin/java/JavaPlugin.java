// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The server that loads the plug-in fills these fields before onEnable, as a server's loader does. */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private Map<String, PluginCommand> commands;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
    }

    public final File getDataFolder() { return dataFolder; }

    public final PluginDescriptionFile getDescription() { return description; }

    public final Logger getLogger() { return Logger.getLogger(getName()); }

    public final String getName() { return description.getName(); }

    public final boolean isEnabled() { return enabled; }

    public final Server getServer() { return server; }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Reads only the data folder's file, while Bukkit also sets the jar's config.yml as
        // defaults, so keys missing from the file fall back to it there.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a file from the plug-in's jar into its data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        File out = new File(dataFolder, resourcePath);
        try (InputStream in = getResource(resourcePath)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
            }
            // When replace is false an existing file is kept without a word, while Bukkit logs a
            // warning that the file already exists.
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            getLogger().severe("Could not save " + out.getName() + ": " + e);
        }
    }

    /** A file inside the plug-in's jar, or null. */
    public InputStream getResource(String filename) {
        try {
            URLConnection connection = new URL("jar:" + file.toURI() + "!/" + filename).openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
