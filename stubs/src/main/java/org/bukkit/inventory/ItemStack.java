// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final int amount;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    /** A copy, as on a server; null for AIR. */
    public ItemMeta getItemMeta() {
        return type == Material.AIR ? null : new Meta(meta == null ? new Meta(null) : meta);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : new Meta((Meta) itemMeta);
        return true;
    }

    /**
     * True after any setItemMeta call, even with an empty meta, while Bukkit answers false when
     * the meta holds nothing.
     */
    public boolean hasItemMeta() { return meta != null; }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : " " + meta);
    }

    private static final class Meta implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        Meta(Meta from) {
            if (from != null) {
                displayName = from.displayName;
                lore = from.lore == null ? null : new ArrayList<>(from.lore);
                enchants.putAll(from.enchants);
            }
        }

        public void setDisplayName(String name) { displayName = name; }

        public String getDisplayName() { return displayName; }

        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

        public List<String> getLore() { return lore; }

        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // Stores any level and ignores ignoreLevelRestriction, while Bukkit refuses a level
            // outside the enchantment's range unless that flag is true.
            return enchants.put(ench, level) == null;
        }

        @Override
        public String toString() {
            return "name=\"" + (displayName == null ? "" : displayName) + "\" lore=" + (lore == null ? "[]" : lore)
                + (enchants.isEmpty() ? "" : " enchants=" + enchants);
        }
    }
}
