// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.event;

public abstract class Event {
}
