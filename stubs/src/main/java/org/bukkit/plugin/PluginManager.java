// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    Plugin getPlugin(String name);

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);

    void callEvent(Event event);
}
