// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
