/*
 * Handles clicks inside reward menus. Every click in an inventory whose holder is a
 * GuiManager.RewardMenuHolder is cancelled. The slot's action string is then looked up through
 * GuiManager.getAction, and the action either moves between menus or starts a claim. A claim runs
 * as a chain of RewardManager futures (canClaim, then giveRewards, then registerClaim), and the
 * player is told the outcome at each exit. The shared pendingClaims set holds one key per player
 * and reward type while a claim is in flight, so repeated clicks cannot start a second chain for
 * the same reward until the first one ends.
 */
package me.wellefen.xrewards.listeners;

import me.wellefen.xrewards.gui.GuiManager;
import me.wellefen.xrewards.models.RewardType;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.utils.TimeUtils;
import me.wellefen.xrewards.xRewards;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listener para eventos de GUI de xRewards
 */
public class GuiListener implements Listener {

    private final xRewards plugin;
    /**
     * Keys have the form "<uuid>:<TYPE>", such as "<uuid>:DAILY". The set is concurrent because
     * entries are removed from future callbacks that can complete on other threads, such as
     * giveRewards' async task.
     */
    private final Set<String> pendingClaims = ConcurrentHashMap.newKeySet();

    public GuiListener(xRewards plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can navigate or claim; clicks by other entities are left untouched.
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Any other inventory returns here before cancellation, so normal inventories keep their
        // usual click behaviour.
        if (!(event.getInventory().getHolder() instanceof GuiManager.RewardMenuHolder)) {
            return;
        }

        // The click is cancelled before any item check, so no click in the menu, even on an empty
        // slot, can move items in or out.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        // Empty slots and items without meta carry no action and are skipped.
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        // Obtener menuType del holder
        GuiManager.RewardMenuHolder holder = (GuiManager.RewardMenuHolder) event.getInventory().getHolder();
        String menuType = holder.getMenuType();
        // The slot index and menuType together select the configured action.
        int slot = event.getSlot();

        String action = plugin.getGuiManager().getAction(menuType, slot);

        // Unmapped slots (null) and explicit "none" actions end here. Action strings not handled
        // below also do nothing beyond the cancelled click.
        if (action == null || action.equals("none")) {
            return;
        }

        // Ejecutar acción
        if (action.equals("close")) {
            player.closeInventory();
        }
        else if (action.equals("open_daily")) {
            // Closing before opening replaces the current menu with the chosen reward menu.
            player.closeInventory();
            plugin.getGuiManager().openRewardMenu(player, RewardType.DAILY);
        }
        else if (action.equals("open_weekly")) {
            player.closeInventory();
            plugin.getGuiManager().openRewardMenu(player, RewardType.WEEKLY);
        }
        else if (action.equals("open_monthly")) {
            player.closeInventory();
            plugin.getGuiManager().openRewardMenu(player, RewardType.MONTHLY);
        }
        else if (action.equals("claim_daily")) {
            // Claim actions leave the menu open until the asynchronous claim finishes. Every
            // outcome branch in claimReward closes it, except an ignored duplicate click.
            claimReward(player, RewardType.DAILY);
        }
        else if (action.equals("claim_weekly")) {
            claimReward(player, RewardType.WEEKLY);
        }
        else if (action.equals("claim_monthly")) {
            claimReward(player, RewardType.MONTHLY);
        }
        else if (action.equals("back")) {
            player.closeInventory();
            plugin.getGuiManager().openMainMenu(player);
        }
    }

    /**
     * Reclama una recompensa
     */
    private void claimReward(Player player, RewardType type) {
        // Verificar permiso
        if (!player.hasPermission("xrewards." + type.name().toLowerCase())) {
            // The permission node is "xrewards." plus the lower-case type, so WEEKLY checks
            // xrewards.weekly.
            String message = plugin.getConfigManager().getMessagesConfig()
                .getString("no-permission", "&cNo tienes permiso para hacer esto.");
            player.sendMessage(Logger.colorize(message));
            player.closeInventory();
            return;
        }

        // Evitar reclamos simultáneos del mismo tipo
        String claimKey = player.getUniqueId() + ":" + type.name();
        // add returns false when the key is already present, so a second click while the first
        // claim is pending is ignored without closing the menu.
        if (!pendingClaims.add(claimKey)) {
            return;
        }

        // Intentar reclamar recompensa
        plugin.getRewardManager().canClaim(player, type).thenAccept(result -> {
            // A denied claim releases its key at once, so the player can try again later.
            if (!result.canClaim()) {
                pendingClaims.remove(claimKey);
                String message;

                // Reason strings come from RewardManager.ClaimResult. For "cooldown", the
                // remaining milliseconds go through TimeUtils.formatTimeLong and are substituted
                // for %time%.
                if (result.getReason().equals("cooldown")) {
                    message = plugin.getConfigManager().getMessagesConfig()
                        .getString("cooldown-active", "&cDebes esperar %time% para reclamar esta recompensa.")
                        .replace("%time%", TimeUtils.formatTimeLong(result.getTimeRemaining()));
                } else if (result.getReason().equals("multiaccount")) {
                    message = plugin.getConfigManager().getMessagesConfig()
                        .getString("multiaccount-detected", "&cSe ha detectado uso de múltiples cuentas.");
                } else {
                    // Any other reason falls back to a fixed message that is not read from the
                    // messages config.
                    message = "&cNo puedes reclamar esta recompensa en este momento.";
                }

                player.sendMessage(Logger.colorize(message));
                player.closeInventory();
                return;
            }

            // Dar recompensas
            plugin.getRewardManager().giveRewards(player, type).thenAccept(success -> {
                if (success) {
                    // The key is released only after registerClaim completes, whether it succeeds
                    // or fails. This stops a repeat click from passing canClaim before the new
                    // claim timestamp is saved.
                    plugin.getRewardManager().registerClaim(player, type)
                        .whenComplete((v, ex) -> pendingClaims.remove(claimKey));

                    String message = plugin.getConfigManager().getMessagesConfig()
                        .getString("reward-claimed", "&a¡Has reclamado tu recompensa %type%!")
                        .replace("%type%", type.name().toLowerCase());
                    player.sendMessage(Logger.colorize(message));
                } else {
                    // A false result from giveRewards (no configured rewards, or every chance roll
                    // missed) releases the key and records no claim, so no cooldown starts.
                    pendingClaims.remove(claimKey);
                    String message = plugin.getConfigManager().getMessagesConfig()
                        .getString("reward-error", "&cError al dar la recompensa.");
                    player.sendMessage(Logger.colorize(message));
                }

                player.closeInventory();
            }).whenComplete((v, ex) -> {
                // This releases the key if giveRewards failed or the callback above threw.
                // Otherwise this player and type would stay blocked.
                if (ex != null) pendingClaims.remove(claimKey);
            });
        }).whenComplete((v, ex) -> {
            // This releases the key if canClaim failed or its callback threw.
            if (ex != null) pendingClaims.remove(claimKey);
        });
    }
}
