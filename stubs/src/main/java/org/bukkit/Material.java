// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit;

/** Only the materials that the default files and the tests use. */
public enum Material {
    AIR, STONE, CHEST, CLOCK, BOOK, BARRIER, ARROW, DIAMOND, DIAMOND_SWORD, EMERALD, GOLD_INGOT, GOLDEN_APPLE,
    NETHER_STAR, EXPERIENCE_BOTTLE
}
