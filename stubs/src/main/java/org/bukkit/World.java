// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    Item dropItemNaturally(Location location, ItemStack item);
}
