// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
    private final Player player;

    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    public final Player getPlayer() { return player; }
}
