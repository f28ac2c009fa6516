// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Only the player calls used here; Bukkit's Player declares more.
 */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    InetSocketAddress getAddress();

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    Location getLocation();

    World getWorld();
}
