// Stand-in for the Bukkit API (Spigot 1.20.4), which is not served here.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;

    public RegisteredServiceProvider(Class<T> service, T provider, ServicePriority priority, Plugin plugin) {
        this.provider = provider;
    }

    public T getProvider() { return provider; }
}
