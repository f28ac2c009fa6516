// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    void setItem(int index, ItemStack item);

    ItemStack getItem(int index);

    InventoryHolder getHolder();

    int getSize();

    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
