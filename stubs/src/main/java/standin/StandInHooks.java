// Stand-in Vault economy and LuckPerms for the stand-in server (neither can be had here): in-memory balances, and
// the LuckPerms API members the plug-in calls; saving a user grants its nodes to the player on the server.
package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;

final class StandInHooks {
    private static final Map<UUID, Double> BALANCES = new ConcurrentHashMap<>();

    private StandInHooks() {
    }

    /** Enables the plug-ins Vault (with its economy registered) and LuckPerms (with its API registered). */
    static void enable(StandInServer server) {
        BALANCES.clear();
        Plugin vault = plugin("Vault");
        server.addPlugin(vault);
        server.register(Economy.class, economy(), vault, ServicePriority.Normal);
        server.addPlugin(plugin("LuckPerms"));
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, luckPerms(server));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.print("Enabled the stand-in Vault (economy) and LuckPerms");
    }

    /** The console's balance and perms lines. */
    static void show(StandInServer server, String what, OfflinePlayer player) {
        if (what.equals("balance")) {
            server.print("Balance of " + player.getName() + ": " + economy().format(economy().getBalance(player)));
            return;
        }
        server.print("Permissions of " + player.getName() + ":");
        server.grants.getOrDefault(player.getUniqueId(), Map.of()).forEach((node, until) ->
            server.print("  " + node + (until.equals(Instant.MAX) ? " (permanent)" : " until " + until)));
    }

    private static Plugin plugin(String name) {
        return new Plugin() {
            public File getDataFolder() { return new File("plugins", name); }

            public PluginDescriptionFile getDescription() { return new PluginDescriptionFile(name, "standin", name); }

            public Logger getLogger() { return Logger.getLogger(name); }

            public String getName() { return name; }

            public boolean isEnabled() { return true; }
        };
    }

    private static Economy economy() {
        return new Economy() {
            public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                double balance = BALANCES.merge(player.getUniqueId(), amount, Double::sum);
                return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
            }

            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                if (!has(player, amount)) {
                    return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
                }
                double balance = BALANCES.merge(player.getUniqueId(), -amount, Double::sum);
                return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
            }

            public double getBalance(OfflinePlayer player) { return BALANCES.getOrDefault(player.getUniqueId(), 0.0); }

            public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

            public String format(double amount) { return String.format(Locale.ROOT, "%.2f", amount); }
        };
    }

    private static LuckPerms luckPerms(StandInServer server) {
        Map<UUID, User> users = new ConcurrentHashMap<>();
        UserManager userManager = proxy(UserManager.class, Map.of(
            "getUser", args -> server.getOnlinePlayers().stream().anyMatch(p -> p.getUniqueId().equals(args[0]))
                ? users.computeIfAbsent((UUID) args[0], StandInHooks::user) : null,
            "saveUser", args -> {
                User user = (User) args[0];
                Map<String, Instant> granted = server.grants.computeIfAbsent(user.getUniqueId(), u -> new ConcurrentHashMap<>());
                user.data().toCollection().forEach(node ->
                    granted.put(node.getKey(), node.hasExpiry() ? node.getExpiry() : Instant.MAX));
                // The future is already complete, so anything chained on it runs at once on the
                // calling thread, while LuckPerms saves to storage in the background.
                return CompletableFuture.completedFuture(null);
            }));
        NodeBuilderRegistry registry = proxy(NodeBuilderRegistry.class, Map.of("forKey", args -> builder((String) args[0])));
        return proxy(LuckPerms.class, Map.of("getUserManager", args -> userManager, "getNodeBuilderRegistry", args -> registry));
    }

    private static User user(UUID uuid) {
        List<Node> nodes = new ArrayList<>();
        NodeMap data = proxy(NodeMap.class, Map.of(
            "add", args -> {
                // Duplicates are kept and the answer is always SUCCESS, while LuckPerms answers
                // FAIL_ALREADY_HAS for a node the user already holds.
                nodes.add((Node) args[0]);
                return DataMutateResult.SUCCESS;
            },
            "toCollection", args -> new ArrayList<>(nodes)));
        return proxy(User.class, Map.of("getUniqueId", args -> uuid, "data", args -> data));
    }

    private static NodeBuilder<?, ?> builder(String key) {
        Instant[] expiry = new Instant[1];
        NodeBuilder<?, ?>[] self = new NodeBuilder<?, ?>[1];
        Node node = proxy(ScopedNode.class, Map.of(
            "getKey", args -> key, "hasExpiry", args -> expiry[0] != null, "getExpiry", args -> expiry[0]));
        self[0] = proxy(NodeBuilder.class, Map.of(
            "expiry", args -> {
                // Keeps the fraction of a second, while LuckPerms stores expiry in whole epoch
                // seconds, so its getExpiry drops the fraction.
                expiry[0] = Instant.now().plus((TemporalAmount) args[0]);
                return self[0];
            },
            "build", args -> node));
        return self[0];
    }

    /** An implementation of an interface with just the given methods, by name; any other call fails loudly. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> methods) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // Proxy routes equals, hashCode and toString here as well, so printing, comparing or
            // hashing these objects throws, unlike LuckPerms' own objects.
            Function<Object[], Object> body = methods.get(method.getName());
            if (body == null) {
                throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " is not in the stand-in");
            }
            return body.apply(args);
        }));
    }
}
