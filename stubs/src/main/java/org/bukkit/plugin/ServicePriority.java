// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
