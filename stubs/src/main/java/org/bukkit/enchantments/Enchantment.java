// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.enchantments;

/** Only the enchantments that the default files use, named as in 1.21. */
public abstract class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment("SHARPNESS") { };
    public static final Enchantment UNBREAKING = new Enchantment("UNBREAKING") { };

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    public static Enchantment getByName(String name) {
        try {
            return (Enchantment) Enchantment.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
