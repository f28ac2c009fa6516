package me.wellefen.xrewards.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/**
 * Sistema de logs con formato y colores personalizados
 */
public class Logger {
    
    /**
     * Uses '&' codes, which colorize converts when each line is logged.
     */
    private static final String PREFIX = "&a&lxRewards&r &8\u00bb ";
    
    /**
     * Log informativo
     */
    public static void info(String message) {
        log("&f" + message);
    }
    
    /**
     * Log de éxito
     */
    public static void success(String message) {
        log("&a" + message);
    }
    
    /**
     * Log de advertencia
     */
    public static void warning(String message) {
        log("&e&l\u26a0 &r&e" + message);
    }
    
    /**
     * Log de error
     */
    public static void error(String message) {
        log(" &c&l\u274c &r&c" + message);
    }
    
    /**
     * Log de debug
     */
    public static void debug(String message) {
        log("&7[DEBUG] " + message);
    }
    
    /**
     * Log de anti-abuso
     */
    public static void antiAbuse(String message) {
        log("&c&lANTI-ABUSE &r&c" + message);
    }
    
    /**
     * Log general
     */
    private static void log(String message) {
        // The prefix and message are colorized together, so any '&' code inside the message text
        // is translated too.
        Bukkit.getConsoleSender().sendMessage(colorize(PREFIX + message));
    }
    
    /**
     * Colorea un mensaje con códigos de color
     */
    public static String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
