// Stand-in for a Minecraft server's inventories (no server can be had here): menus and a player's 36 slots.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class StandInInventory implements PlayerInventory {
    final String title;
    private final InventoryHolder holder;
    private final ItemStack[] slots;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public ItemStack getItem(int index) { return index >= 0 && index < slots.length ? slots[index] : null; }

    public InventoryHolder getHolder() { return holder; }

    public int getSize() { return slots.length; }

    /** Fills stacks of the same item up to 64, then empty slots; returns what does not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack here = slots[slot];
                boolean same = here != null && here.getType() == items[i].getType()
                    && String.valueOf(here.getItemMeta()).equals(String.valueOf(items[i].getItemMeta()));
                if (here == null || same) {
                    int has = here == null ? 0 : here.getAmount();
                    // Every item stacks to 64 in this stub, unlike Bukkit, where addItem caps each
                    // stack at the item's maximum stack size, such as 16 for ender pearls or 1 for
                    // tools.
                    int put = Math.min(64 - has, left);
                    slots[slot] = copy(items[i], has + put);
                    left -= put;
                }
            }
            if (left > 0) {
                leftover.put(i, copy(items[i], left));
            }
        }
        return leftover;
    }

    private static ItemStack copy(ItemStack item, int amount) {
        ItemStack copy = new ItemStack(item.getType(), amount);
        if (item.hasItemMeta()) {
            copy.setItemMeta(item.getItemMeta());
        }
        return copy;
    }

    void print(StandInServer server) {
        for (int slot = 0; slot < slots.length; slot++) {
            if (slots[slot] != null) {
                server.print("  slot " + slot + ": " + slots[slot]);
            }
        }
    }
}
