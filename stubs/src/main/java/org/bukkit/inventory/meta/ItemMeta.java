// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {
    void setDisplayName(String name);

    String getDisplayName();

    void setLore(List<String> lore);

    List<String> getLore();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
}
