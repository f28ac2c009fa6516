/*
 * Builds chest-style reward menus from the GUI configuration and reports which action a slot in a
 * menu maps to. loadGuiConfigs parses four fixed sections (main, daily, weekly, monthly) into
 * GuiConfig objects cached by key. The open methods load the player's stored data asynchronously,
 * then switch back to the server thread to build items whose placeholders are filled from that
 * data and the configured cooldowns. Each inventory carries a RewardMenuHolder naming its menu
 * key, so code that receives the inventory can pass that key and a slot to getAction.
 */
package me.wellefen.xrewards.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.models.RewardType;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.utils.TimeUtils;
import me.wellefen.xrewards.xRewards;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GuiManager {

    private final xRewards plugin;
    /**
     * openRewardMenu looks entries up by the lower-cased RewardType name, so a type with no
     * matching key here gets the error message.
     */
    private final Map<String, GuiConfig> guiConfigs;

    public GuiManager(xRewards plugin) {
        this.plugin = plugin;
        this.guiConfigs = new HashMap<>();
        loadGuiConfigs();
    }

    public void loadGuiConfigs() {
        // Cleared first so that a reload starts from scratch; missing sections still get a
        // placeholder GuiConfig rather than no entry.
        guiConfigs.clear();
        FileConfiguration config = plugin.getConfigManager().getGuiConfig();

        // Load main menu
        GuiConfig mainGui = loadGuiConfig(config, "main");
        guiConfigs.put("main", mainGui);

        // Load reward menus
        guiConfigs.put("daily", loadGuiConfig(config, "daily"));
        guiConfigs.put("weekly", loadGuiConfig(config, "weekly"));
        guiConfigs.put("monthly", loadGuiConfig(config, "monthly"));

        Logger.success("Configuraciones de GUI cargadas correctamente!");
    }

    private GuiConfig loadGuiConfig(FileConfiguration config, String path) {
        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) {
            Logger.warning("Sección de GUI no encontrada: " + path);
            // A missing section yields an empty 27-slot menu titled Menu, so opening it shows an
            // empty inventory instead of the error message.
            return new GuiConfig("Menu", 27, new HashMap<>());
        }

        String title = Logger.colorize(section.getString("title", "xRewards"));
        // Size is not checked here; Bukkit chest inventories need a multiple of 9 up to 54, so a
        // bad value fails only when the menu is opened.
        int size = section.getInt("size", 27);
        Map<String, GuiItem> items = new HashMap<>();

        ConfigurationSection itemsSection = section.getConfigurationSection("items");
        if (itemsSection != null) {
            // Only direct children are read; a child that is a plain value instead of a section is
            // skipped without a warning.
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection != null) {
                    GuiItem item = loadGuiItem(itemSection);
                    items.put(key, item);
                }
            }
        }

        return new GuiConfig(title, size, items);
    }

    private GuiItem loadGuiItem(ConfigurationSection section) {
        int slot = section.getInt("slot", 0);
        // valueOf needs the exact enum constant name; an unknown or lower-case name throws
        // IllegalArgumentException, which aborts the whole load, including the constructor.
        Material material = Material.valueOf(section.getString("material", "STONE"));
        String name = section.getString("name", "");
        // getStringList returns an empty list when the key is absent, so lore is never null.
        List<String> lore = section.getStringList("lore");
        String action = section.getString("action", "none");

        return new GuiItem(slot, material, name, lore, action);
    }

    public void openMainMenu(Player player) {
        GuiConfig config = guiConfigs.get("main");
        if (config == null) {
            player.sendMessage(Logger.colorize("&cError al abrir el menú."));
            return;
        }

        // The data is loaded off the main thread, and Bukkit inventory calls must run on the
        // server thread, hence the runTask step. If loading fails, no menu opens and the player
        // gets no message.
        plugin.getStorageManager().loadPlayerData(player.getUniqueId()).thenAccept(data -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                RewardMenuHolder holder = new RewardMenuHolder("main");
                Inventory inv = Bukkit.createInventory(holder, config.size, config.title);

                for (Map.Entry<String, GuiItem> entry : config.items.entrySet()) {
                    GuiItem guiItem = entry.getValue();
                    ItemStack item = createMenuItem(player, data, guiItem, entry.getKey(), "main");
                    // Items are placed in HashMap order, so if two items share a slot, the one
                    // placed last stays visible.
                    inv.setItem(guiItem.slot, item);
                }

                player.openInventory(inv);
            });
        });
    }

    public void openRewardMenu(Player player, RewardType type) {
        // For example, a type named WEEKLY selects the weekly section.
        String configKey = type.name().toLowerCase();
        GuiConfig config = guiConfigs.get(configKey);
        if (config == null) {
            player.sendMessage(Logger.colorize("&cError al abrir el menú."));
            return;
        }

        plugin.getStorageManager().loadPlayerData(player.getUniqueId()).thenAccept(data -> {
            Bukkit.getScheduler().runTask(plugin, () -> {
                RewardMenuHolder holder = new RewardMenuHolder(configKey);
                Inventory inv = Bukkit.createInventory(holder, config.size, config.title);

                for (Map.Entry<String, GuiItem> entry : config.items.entrySet()) {
                    GuiItem guiItem = entry.getValue();
                    ItemStack item = createMenuItem(player, data, guiItem, entry.getKey(), configKey);
                    inv.setItem(guiItem.slot, item);
                }

                player.openInventory(inv);
            });
        });
    }

    /**
     * The item key and menu type are passed down so that main-menu placeholders can infer a reward
     * type from the key. If meta is null, as for AIR, the bare item is returned with no name or
     * lore.
     */
    private ItemStack createMenuItem(Player player, PlayerData data, GuiItem guiItem, String key, String menuType) {
        ItemStack item = new ItemStack(guiItem.material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // Replace placeholders in name and lore
            String name = replacePlaceholders(guiItem.name, player, data, key, menuType);
            meta.setDisplayName(Logger.colorize(name));

            List<String> lore = new ArrayList<>();
            for (String line : guiItem.lore) {
                lore.add(Logger.colorize(replacePlaceholders(line, player, data, key, menuType)));
            }
            meta.setLore(lore);

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Time placeholders are resolved only for a recognised reward type with a positive cooldown;
     * every other case falls through to the blanking step at the end.
     */
    private String replacePlaceholders(String text, Player player, PlayerData data, String itemKey, String menuType) {
        // Replace player and token placeholders
        text = text.replace("%player%", player.getName());
        text = text.replace("%tokens%", String.valueOf(data.getTokens()));

        // Determine reward type
        String rewardType = menuType;
        if (rewardType.equals("main")) {
            // In the main menu the item key decides the type, for example claim_daily gives daily;
            // a key with none of the three words leaves rewardType null.
            rewardType = determineRewardTypeFromKey(itemKey);
        }

        // Calculate time-related placeholders
        long currentTime = System.currentTimeMillis();
        if (rewardType != null && !rewardType.equals("main")) {
            long cooldown = 0;
            long lastClaim = 0;

            // Any other type leaves cooldown at 0, which skips the replacement block.
            switch (rewardType) {
                case "daily":
                    // Cooldowns are in milliseconds; the defaults equal 24 hours, 7 days and 30
                    // days, and the monthly one needs a long literal because it exceeds the int
                    // range.
                    cooldown = plugin.getConfigManager().getConfig().getLong("cooldowns.daily", 86400000);
                    lastClaim = data.getLastDailyClaim();
                    break;
                case "weekly":
                    cooldown = plugin.getConfigManager().getConfig().getLong("cooldowns.weekly", 604800000);
                    lastClaim = data.getLastWeeklyClaim();
                    break;
                case "monthly":
                    cooldown = plugin.getConfigManager().getConfig().getLong("cooldowns.monthly", 2592000000L);
                    lastClaim = data.getLastMonthlyClaim();
                    break;
            }

            if (cooldown > 0) {
                // Example: with the daily default of 86400000 and a last claim 3600000 ms ago,
                // remaining is 82800000 (23 hours), so the item shows the cooldown. A lastClaim of
                // 0 makes remaining negative, so the item shows as available.
                long remaining = cooldown - (currentTime - lastClaim);
                if (remaining > 0) {
                    text = text.replace("%status%", "&cEn cooldown");
                    text = text.replace("%time%", TimeUtils.formatTime(remaining));
                    text = text.replace("%time_long%", TimeUtils.formatTimeLong(remaining));
                } else {
                    text = text.replace("%status%", "&aDisponible");
                    text = text.replace("%time%", "Disponible ahora");
                    text = text.replace("%time_long%", "Disponible ahora");
                }
            }
        }

        // Clear any time placeholders left unresolved
        text = text.replace("%status%", "");
        text = text.replace("%time%", "");
        text = text.replace("%time_long%", "");

        return text;
    }

    private String determineRewardTypeFromKey(String itemKey) {
        if (itemKey == null) return null;

        String lowerKey = itemKey.toLowerCase();
        // Checks run in this order, so a key containing both daily and weekly resolves to daily.
        if (lowerKey.contains("daily")) return "daily";
        if (lowerKey.contains("weekly")) return "weekly";
        if (lowerKey.contains("monthly")) return "monthly";

        return null;
    }

    /**
     * Returns none for an unknown menu key or a slot with no configured item; otherwise it returns
     * the first item found with that slot.
     */
    public String getAction(String menuType, int slot) {
        GuiConfig config = guiConfigs.get(menuType);
        if (config == null) return "none";

        for (GuiItem item : config.items.values()) {
            if (item.slot == slot) {
                return item.action;
            }
        }

        return "none";
    }

    /**
     * Menus that are already open keep their built items; only later opens and getAction calls see
     * the new configuration.
     */
    public void reload() {
        loadGuiConfigs();
    }

    // Custom InventoryHolder to identify reward menus
    public static class RewardMenuHolder implements InventoryHolder {
        /**
         * The key that selects the GuiConfig, and so the getAction lookup, for the inventory this
         * holder is attached to.
         */
        private final String menuType;

        public RewardMenuHolder(String menuType) {
            this.menuType = menuType;
        }

        public String getMenuType() {
            return menuType;
        }

        @Override
        public Inventory getInventory() {
            // The holder keeps no reference to its inventory and serves only as a tag carrying the
            // menu key.
            return null;
        }
    }

    /**
     * Parsed form of one menu section; items are keyed by their configuration key, which the
     * placeholder logic checks for reward words.
     */
    private static class GuiConfig {
        final String title;
        final int size;
        final Map<String, GuiItem> items;

        GuiConfig(String title, int size, Map<String, GuiItem> items) {
            this.title = title;
            this.size = size;
            this.items = items;
        }
    }

    /**
     * One configured item; name and lore keep their raw text with placeholders and color codes,
     * which are resolved per player when a menu opens.
     */
    private static class GuiItem {
        final int slot;
        final Material material;
        final String name;
        final List<String> lore;
        final String action;

        GuiItem(int slot, Material material, String name, List<String> lore, String action) {
            this.slot = slot;
            this.material = material;
            this.name = name;
            this.lore = lore;
            this.action = action;
        }
    }
}
