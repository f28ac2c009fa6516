/*
 * Handles the /xrewards command and its tab completion. With no arguments it opens the main menu,
 * and the first argument otherwise picks a subcommand handler. Each handler checks its own sender
 * type and permission before acting, and sends a colorized message when a check fails. Token
 * lookups and grants go through the plugin's token manager, and their replies are sent only when
 * the returned future completes. Every path returns true, so Bukkit never prints the command's
 * usage text.
 */
package me.wellefen.xrewards.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import me.wellefen.xrewards.models.RewardType;
import me.wellefen.xrewards.utils.Logger;
import me.wellefen.xrewards.xRewards;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Comando principal de xRewards
 */
public class MainCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Owning plugin, used to reach the config, GUI and token managers on each call.
     */
    private final xRewards plugin;
    
    public MainCommand(xRewards plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /xrewards opens the main menu, which needs a player with xrewards.use; the
        // console gets an error instead.
        if (args.length == 0) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(Logger.colorize(" &c&l❌ &r&cEste comando solo puede ser ejecutado por jugadores."));
                return true;
            }
            
            Player player = (Player) sender;
            if (!player.hasPermission("xrewards.use")) {
                player.sendMessage(Logger.colorize(plugin.getConfigManager().getMessagesConfig().getString("no-permission", " &c&l❌ &r&cNo tienes permiso para usar este comando.")));
                return true;
            }
            
            // Abrir menú principal
            plugin.getGuiManager().openMainMenu(player);
            return true;
        }
        
        // Lowercased so that "/xrewards DAILY" and "/xrewards daily" pick the same case.
        String subCommand = args[0].toLowerCase();
        
        // Only the first argument is read here; give reads args[1] and args[2] itself, and the
        // other subcommands ignore extra arguments.
        switch (subCommand) {
            case "daily":
                return handleRewardCommand(sender, RewardType.DAILY);
            case "weekly":
                return handleRewardCommand(sender, RewardType.WEEKLY);
            case "monthly":
                return handleRewardCommand(sender, RewardType.MONTHLY);
            case "tokens":
                return handleTokensCommand(sender);
            case "give":
                return handleGiveCommand(sender, args);
            case "reload":
                return handleReloadCommand(sender);
            case "help":
                return handleHelpCommand(sender);
            default:
                sender.sendMessage(Logger.colorize(" &c&l❌ &r&cSubcomando no válido. Usa &e/xrewards help"));
                return true;
        }
    }
    
    /**
     * Shared by daily, weekly and monthly, which differ only in the permission node and the menu
     * type passed on.
     */
    private boolean handleRewardCommand(CommandSender sender, RewardType type) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Logger.colorize(" &c&l❌ &r&cEste comando solo puede ser ejecutado por jugadores."));
            return true;
        }
        
        Player player = (Player) sender;
        // The node is built from the enum name, so RewardType.WEEKLY needs "xrewards.weekly".
        if (!player.hasPermission("xrewards." + type.name().toLowerCase())) {
            player.sendMessage(Logger.colorize(plugin.getConfigManager().getMessagesConfig().getString("no-permission", " &c&l❌ &r&cNo tienes permiso para usar este comando.")));
            return true;
        }
        
        // Abrir menú de recompensas
        plugin.getGuiManager().openRewardMenu(player, type);
        return true;
    }
    
    private boolean handleTokensCommand(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(Logger.colorize(" &c&l❌ &r&cEste comando solo puede ser ejecutado por jugadores."));
            return true;
        }
        
        Player player = (Player) sender;
        if (!player.hasPermission("xrewards.tokens")) {
            player.sendMessage(Logger.colorize(plugin.getConfigManager().getMessagesConfig().getString("no-permission", " &c&l❌ &r&cNo tienes permiso para usar este comando.")));
            return true;
        }
        
        // The balance is not read inline: the message is built when the future completes, and the
        // command returns before that.
        plugin.getTokenManager().getTokens(player.getUniqueId()).thenAccept(tokens -> {
            String message = plugin.getConfigManager().getMessagesConfig().getString("tokens-balance", "&eTienes &6%tokens% &etokens.")
                .replace("%tokens%", String.valueOf(tokens));
            player.sendMessage(Logger.colorize(message));
        });
        
        return true;
    }
    
    /**
     * Needs xrewards.admin but not a player sender, so the console may grant tokens; the expected
     * form is "/xrewards give Steve 50".
     */
    private boolean handleGiveCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("xrewards.admin")) {
            sender.sendMessage(Logger.colorize(plugin.getConfigManager().getMessagesConfig().getString("no-permission", " &c&l❌ &r&cNo tienes permiso para usar este comando.")));
            return true;
        }
        
        if (args.length < 3) {
            sender.sendMessage(Logger.colorize("&e&l⚠ &r&cUso: /xrewards give <jugador> <tokens>"));
            return true;
        }
        
        // Bukkit.getPlayer only finds online players, so an offline name gets "player not found".
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(Logger.colorize(" &c&l❌ &r&cJugador no encontrado."));
            return true;
        }
        
        int amount;
        try {
            // Any text that is not an int, such as "ten" or a value past Integer.MAX_VALUE, is
            // rejected here before the token manager is called.
            amount = Integer.parseInt(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage(Logger.colorize(" &c&l❌ &r&cCantidad inválida."));
            return true;
        }
        
        // Both the sender's and the target's messages are sent only once the grant's future
        // completes.
        plugin.getTokenManager().addTokens(target.getUniqueId(), amount).thenRun(() -> {
            String message = plugin.getConfigManager().getMessagesConfig().getString("tokens-given", "&aHas dado &6%tokens% &atokens a &e%player%&a.")
                .replace("%tokens%", String.valueOf(amount))
                .replace("%player%", target.getName());
            sender.sendMessage(Logger.colorize(message));
            
            String targetMessage = plugin.getConfigManager().getMessagesConfig().getString("tokens-received", "&aHas recibido &6%tokens% &atokens.")
                .replace("%tokens%", String.valueOf(amount));
            target.sendMessage(Logger.colorize(targetMessage));
        });
        
        return true;
    }
    
    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("xrewards.admin")) {
            sender.sendMessage(Logger.colorize(plugin.getConfigManager().getMessagesConfig().getString("no-permission", " &c&l❌ &r&cNo tienes permiso para usar este comando.")));
            return true;
        }
        
        // Reloads through the plugin; the success message is sent right after reload() returns.
        plugin.reload();
        sender.sendMessage(Logger.colorize("&a&l✔ &r&a¡Plugin recargado correctamente!"));
        return true;
    }
    
    private boolean handleHelpCommand(CommandSender sender) {
        sender.sendMessage(Logger.colorize("&8&m                           "));
        sender.sendMessage(Logger.colorize("&6&lxRewards &7- Comandos"));
        sender.sendMessage(Logger.colorize("&8&m                           "));
        sender.sendMessage(Logger.colorize("&e/xrewards &7- Abre el menú principal"));
        sender.sendMessage(Logger.colorize("&e/xrewards daily &7- Recompensa diaria"));
        sender.sendMessage(Logger.colorize("&e/xrewards weekly &7- Recompensa semanal"));
        sender.sendMessage(Logger.colorize("&e/xrewards monthly &7- Recompensa mensual"));
        sender.sendMessage(Logger.colorize("&e/xrewards tokens &7- Ver tus tokens"));
        
        // Admin-only commands are listed only to senders holding xrewards.admin, matching the
        // check in give and reload.
        if (sender.hasPermission("xrewards.admin")) {
            sender.sendMessage(Logger.colorize("&c/xrewards give <jugador> <tokens> &7- Dar tokens"));
            sender.sendMessage(Logger.colorize("&c/xrewards reload &7- Recargar plugin"));
        }
        
        sender.sendMessage(Logger.colorize("&8&m                           "));
        return true;
    }
    
    /**
     * Suggests subcommands for the first argument and online player names for the second argument
     * of give.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("daily", "weekly", "monthly", "tokens", "help");
            if (sender.hasPermission("xrewards.admin")) {
                // Arrays.asList gives a fixed-size list that throws on add, so it is copied into
                // an ArrayList first.
                subCommands = new ArrayList<>(subCommands);
                subCommands.add("give");
                subCommands.add("reload");
            }
            // Case-insensitive prefix match: typing "we" offers only "weekly", and an empty
            // argument offers every allowed subcommand.
            return subCommands.stream()
                .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // Names of all online players whose name starts with the typed prefix; "St" matches
        // "Steve".
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                .collect(Collectors.toList());
        }
        
        // An empty list offers no suggestions, rather than Bukkit's default list of player names
        // that a null return would give.
        return completions;
    }
}
