// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
