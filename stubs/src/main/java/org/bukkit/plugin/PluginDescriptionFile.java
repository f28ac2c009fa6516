// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getVersion() { return version; }

    public String getName() { return name; }

    public String getMain() { return main; }
}
