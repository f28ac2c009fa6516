// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
