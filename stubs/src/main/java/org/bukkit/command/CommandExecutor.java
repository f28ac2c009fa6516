// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
