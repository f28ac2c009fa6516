// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
