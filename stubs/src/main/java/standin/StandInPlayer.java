// Stand-in for a Minecraft server's player (no server can be had here): messages and menus print to the console.
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

class StandInPlayer implements org.bukkit.entity.Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final String ip;
    final StandInInventory inventory = new StandInInventory(null, 36, "inventory");
    StandInInventory open;

    StandInPlayer(StandInServer server, String name, String ip) {
        this.server = server;
        this.name = name;
        this.ip = ip;
        this.uuid = offlineUuid(name);
    }

    /** The UUID an offline-mode server gives a name. */
    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    public void sendMessage(String message) { server.print("[" + name + "] " + message); }

    public boolean hasPermission(String node) { return server.hasPermission(this, node); }

    /**
     * The port is fixed at 25565 here, while Bukkit gives the client's own remote address and
     * port.
     */
    public InetSocketAddress getAddress() { return new InetSocketAddress(ip, 25565); }

    public PlayerInventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory menu) {
        open = (StandInInventory) menu;
        server.print(name + " opens menu \"" + open.title + "\" (" + open.getSize() + " slots)");
        open.print(server);
        // This stub always returns null, while Bukkit returns the InventoryView that was opened.
        return null;
    }

    public void closeInventory() {
        if (open != null) {
            open = null;
            server.print(name + " closes the menu");
        }
    }

    public Location getLocation() { return new Location(getWorld(), 0.5, 64, 0.5); }

    public World getWorld() {
        return (location, item) -> {
            server.print("Dropped " + item + " at " + location + " (" + name + ")");
            return null;
        };
    }
}
