// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.entity;

public interface HumanEntity {
}
