/*
 * Loads the daily, weekly and monthly reward lists from the rewards config, applies them to
 * players and decides whether a player may claim a type. Rewards are held in a map from RewardType
 * to its list, rebuilt on each loadRewards call. A claim goes through three steps. canClaim checks
 * the cooldown from stored timestamps, then an optional per-IP check through StorageManager.
 * giveRewards hands out commands, money, tokens, items and LuckPerms permissions for each reward
 * that passes its chance roll. registerClaim stores the time and IP. Permission rewards apply only
 * when the LuckPerms API was found at construction.
 */
package me.wellefen.xrewards.rewards;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;

import me.wellefen.xrewards.models.PlayerData;
import me.wellefen.xrewards.models.Reward;
import me.wellefen.xrewards.models.RewardType;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.Node;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Gestiona las recompensas y su distribución
 */
public class RewardManager {

    private final xRewards plugin;
    /**
     * A type whose config section is missing has no entry here, which giveRewards treats like an
     * empty list.
     */
    private final Map<RewardType, List<Reward>> rewards;
    /**
     * Stays null when LuckPerms is absent or the provider throws; each permission grant checks for
     * null.
     */
    private LuckPerms luckPerms;

    public RewardManager(xRewards plugin) {
        this.plugin = plugin;
        this.rewards = new HashMap<>();

        setupLuckPerms();
        loadRewards();
    }

    /**
     * Configura LuckPerms API
     */
    private void setupLuckPerms() {
        // The plugin presence check comes first because LuckPermsProvider.get() throws when the
        // API is not loaded.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            try {
                this.luckPerms = LuckPermsProvider.get();
                Logger.success("LuckPerms detectado!");
            } catch (Exception e) {
                Logger.warning("Error al cargar LuckPerms.");
            }
        } else {
            Logger.warning("LuckPerms no encontrado. Recompensas de permisos deshabilitadas.");
        }
    }

    /**
     * Carga las recompensas desde la configuración de recompensas
     */
    public void loadRewards() {
        // Cleared first, so a reload drops types whose sections were removed from the config.
        rewards.clear();

        FileConfiguration config = plugin.getConfigManager().getRewardsConfig();

        loadRewardType(config, "daily", RewardType.DAILY);
        loadRewardType(config, "weekly", RewardType.WEEKLY);
        loadRewardType(config, "monthly", RewardType.MONTHLY);

        Logger.success("Recompensas cargadas correctamente!");
    }

    private void loadRewardType(FileConfiguration config, String path, RewardType type) {
        ConfigurationSection section = config.getConfigurationSection(path);
        // A missing section leaves no map entry for this type.
        if (section == null) return;

        List<Reward> rewardList = new ArrayList<>();

        for (String key : section.getKeys(false)) {
            ConfigurationSection rewardSection = section.getConfigurationSection(key);
            // Keys whose value is not a section, such as a plain string, are skipped.
            if (rewardSection == null) continue;

            Reward.Builder builder = new Reward.Builder(key, type);

            // Comandos
            if (rewardSection.contains("commands")) {
                builder.commands(rewardSection.getStringList("commands"));
            }

            // Dinero
            if (rewardSection.contains("money")) {
                builder.money(rewardSection.getDouble("money"));
            }

            // Tokens
            if (rewardSection.contains("tokens")) {
                builder.tokens(rewardSection.getInt("tokens"));
            }

            // Items
            if (rewardSection.contains("items")) {
                List<ItemStack> items = new ArrayList<>();
                // Each child of items is one item definition, and entries loadItemStack cannot
                // parse are dropped. An items key that is not a section gives an empty list.
                ConfigurationSection itemsSection = rewardSection.getConfigurationSection("items");
                if (itemsSection != null) {
                    for (String itemKey : itemsSection.getKeys(false)) {
                        ItemStack item = loadItemStack(itemsSection.getConfigurationSection(itemKey));
                        if (item != null) items.add(item);
                    }
                }
                builder.items(items);
            }

            // Permisos
            if (rewardSection.contains("permissions")) {
                builder.permissions(rewardSection.getStringList("permissions"));
            }

            if (rewardSection.contains("temp-permissions")) {
                builder.tempPermissions(rewardSection.getStringList("temp-permissions"));
                // The duration is read only when temp-permissions exists, and it defaults to
                // 86400000 ms (one day).
                builder.permissionDuration(rewardSection.getLong("permission-duration", 86400000));
            }

            // Probabilidad
            if (rewardSection.contains("chance")) {
                builder.chance(rewardSection.getDouble("chance", 100.0));
            }

            rewardList.add(builder.build());
        }

        rewards.put(type, rewardList);
    }

    private ItemStack loadItemStack(ConfigurationSection section) {
        if (section == null) return null;

        try {
            // valueOf needs the exact enum constant name, such as DIAMOND_SWORD. A lower-case or
            // unknown name throws, and the catch below returns null.
            Material material = Material.valueOf(section.getString("material", "STONE"));
            int amount = section.getInt("amount", 1);

            ItemStack item = new ItemStack(material, amount);
            ItemMeta meta = item.getItemMeta();

            // getItemMeta returns null for AIR, in which case the plain stack is returned.
            if (meta != null) {
                // Nombre
                if (section.contains("name")) {
                    meta.setDisplayName(Logger.colorize(section.getString("name")));
                }

                // Lore
                if (section.contains("lore")) {
                    List<String> lore = new ArrayList<>();
                    for (String line : section.getStringList("lore")) {
                        lore.add(Logger.colorize(line));
                    }
                    meta.setLore(lore);
                }

                // Encantamientos
                if (section.contains("enchantments")) {
                    ConfigurationSection enchSection = section.getConfigurationSection("enchantments");
                    if (enchSection != null) {
                        for (String enchKey : enchSection.getKeys(false)) {
                            try {
                                // Names are upper-cased before lookup. Unknown names return null
                                // and are skipped, while a thrown error only logs a warning.
                                Enchantment ench = Enchantment.getByName(enchKey.toUpperCase());
                                if (ench != null) {
                                    // The level is the key's integer value, and true lets it go
                                    // past the enchantment's normal maximum.
                                    meta.addEnchant(ench, enchSection.getInt(enchKey), true);
                                }
                            } catch (Exception e) {
                                Logger.warning("Encantamiento inválido: " + enchKey);
                            }
                        }
                    }
                }

                // The meta is a copy, so it must be written back for the name, lore and
                // enchantments to apply.
                item.setItemMeta(meta);
            }

            return item;
        } catch (Exception e) {
            Logger.error("Error al cargar item: " + e.getMessage());
            return null;
        }
    }

    /**
     * Da las recompensas a un jugador
     */
    public CompletableFuture<Boolean> giveRewards(Player player, RewardType type) {
        List<Reward> rewardList = rewards.get(type);
        if (rewardList == null || rewardList.isEmpty()) {
            // Having no configured rewards counts as failure, so GuiListener records no claim.
            return CompletableFuture.completedFuture(false);
        }

        // Runs on the common ForkJoin pool. Console commands are handed back to the server thread
        // through runTask.
        return CompletableFuture.supplyAsync(() -> {
            boolean success = false;

            for (Reward reward : rewardList) {
                // Verificar probabilidad
                if (reward.getChance() < 100.0) {
                    // nextDouble(100.0) gives a value in [0,100). With chance 25, a roll of 30
                    // skips the reward and a roll of 10 grants it.
                    double random = ThreadLocalRandom.current().nextDouble(100.0);
                    if (random > reward.getChance()) {
                        continue;
                    }
                }

                // Comandos
                for (String command : reward.getCommands()) {
                    String cmd = command.replace("%player%", player.getName());
                    // Each command runs as the console after %player% is replaced with the
                    // player's name.
                    Bukkit.getScheduler().runTask(plugin, () ->
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd)
                    );
                }

                // Dinero
                if (reward.getMoney() > 0) {
                    plugin.getEconomyManager().deposit(player, reward.getMoney());
                }

                // Tokens
                if (reward.getTokens() > 0) {
                    plugin.getTokenManager().addTokens(player.getUniqueId(), reward.getTokens());
                }

                // Items
                for (ItemStack item : reward.getItems()) {
                    // addItem returns the stacks that did not fit, and those are dropped at the
                    // player's location.
                    HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                    if (!leftover.isEmpty()) {
                        for (ItemStack drop : leftover.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), drop);
                        }
                    }
                }

                // Permisos permanentes
                if (luckPerms != null) {
                    // getUser returns only users loaded in LuckPerms. If it returns null, both
                    // permission lists are skipped for this reward.
                    User user = luckPerms.getUserManager().getUser(player.getUniqueId());
                    if (user != null) {
                        for (String permission : reward.getPermissions()) {
                            Node node = Node.builder(permission).build();
                            user.data().add(node);
                        }

                        // Permisos temporales
                        for (String permission : reward.getTempPermissions()) {
                            // permission-duration milliseconds become the node's expiry, so
                            // 86400000 gives a one-day grant.
                            Duration duration = Duration.ofMillis(reward.getPermissionDuration());
                            Node node = Node.builder(permission).expiry(duration).build();
                            user.data().add(node);
                        }

                        // Saves the node changes once per reward, after both lists are added.
                        luckPerms.getUserManager().saveUser(user);
                    }
                }

                // success becomes true once any reward passes its roll; if every roll misses, the
                // result is false.
                success = true;
            }

            return success;
        });
    }

    /**
     * Verifica si un jugador puede reclamar una recompensa
     */
    public CompletableFuture<ClaimResult> canClaim(Player player, RewardType type) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        // Both flags are read once per call, before the player data loads.
        boolean ipCheck = config.getBoolean("anti-abuse.ip-check", false);
        boolean allowMultiaccount = config.getBoolean("anti-abuse.allow-multiaccount", false);

        return plugin.getStorageManager().loadPlayerData(player.getUniqueId()).thenCompose(data -> {
            long currentTime = System.currentTimeMillis();
            long lastClaim = getLastClaim(data, type);
            long cooldown = getCooldown(type);

            // Verificar cooldown
            if ((currentTime - lastClaim) < cooldown) {
                // With a cooldown of 86400000 and a last claim 3600000 ms ago, 82800000 ms remain
                // and are returned with reason "cooldown".
                long remaining = cooldown - (currentTime - lastClaim);
                return CompletableFuture.completedFuture(new ClaimResult(false, remaining, "cooldown"));
            }

            // Verificar IP si está habilitado
            if (ipCheck && !allowMultiaccount) {
                // The IP check runs only when ip-check is on and allow-multiaccount is off. The IP
                // is passed on together with the type name and cooldown.
                String playerIP = player.getAddress().getAddress().getHostAddress();
                return plugin.getStorageManager().hasIPClaimed(playerIP, type.name(), cooldown)
                    .thenApply(hasClaimed -> {
                        if (hasClaimed) {
                            Logger.antiAbuse("Intento de multi-cuenta detectado: " + player.getName() + " (IP: " + playerIP + ") - Recompensa: " + type.name());
                            // These reason strings are the ones GuiListener tests for, and
                            // timeRemaining is 0 for every reason except "cooldown".
                            return new ClaimResult(false, 0, "multiaccount");
                        }
                        return new ClaimResult(true, 0, "success");
                    });
            }

            return CompletableFuture.completedFuture(new ClaimResult(true, 0, "success"));
        });
    }

    /**
     * Registra que un jugador reclamó una recompensa
     */
    public CompletableFuture<Void> registerClaim(Player player, RewardType type) {
        // The returned future completes when savePlayerData's future completes, which is when
        // GuiListener releases its pending key.
        return plugin.getStorageManager().loadPlayerData(player.getUniqueId()).thenCompose(data -> {
            long currentTime = System.currentTimeMillis();
            // Stores the IP used at claim time alongside the timestamp.
            String playerIP = player.getAddress().getAddress().getHostAddress();

            data.setLastIP(playerIP);

            // Every RewardType has a case, so each claim updates exactly one timestamp.
            switch (type) {
                case DAILY:
                    data.setLastDailyClaim(currentTime);
                    break;
                case WEEKLY:
                    data.setLastWeeklyClaim(currentTime);
                    break;
                case MONTHLY:
                    data.setLastMonthlyClaim(currentTime);
                    break;
            }

            return plugin.getStorageManager().savePlayerData(data);
        });
    }

    private long getLastClaim(PlayerData data, RewardType type) {
        switch (type) {
            case DAILY:
                return data.getLastDailyClaim();
            case WEEKLY:
                return data.getLastWeeklyClaim();
            case MONTHLY:
                return data.getLastMonthlyClaim();
            default:
                // Not reached for the three current types; 0 would make the cooldown check pass.
                return 0;
        }
    }

    private long getCooldown(RewardType type) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        String path = "cooldowns." + type.name().toLowerCase();
        // The path is cooldowns.daily, cooldowns.weekly or cooldowns.monthly, in milliseconds. A
        // missing key falls back to 86400000 for every type, so an unset weekly cooldown is one
        // day.
        return config.getLong(path, 86400000);
    }

    public void reload() {
        // Only the reward definitions are reloaded; the LuckPerms handle from construction is
        // kept.
        loadRewards();
    }

    /**
     * Resultado de verificación de reclamo
     */
    public static class ClaimResult {
        /**
         * Outcome of canClaim. The reason is "cooldown", "multiaccount" or "success", as built in
         * this class.
         */
        private final boolean canClaim;
        private final long timeRemaining;
        private final String reason;

        public ClaimResult(boolean canClaim, long timeRemaining, String reason) {
            this.canClaim = canClaim;
            this.timeRemaining = timeRemaining;
            this.reason = reason;
        }

        public boolean canClaim() {
            return canClaim;
        }

        public long getTimeRemaining() {
            return timeRemaining;
        }

        public String getReason() {
            return reason;
        }
    }
}
