// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    String getName();

    boolean isEnabled();
}
