// Stand-in Minecraft server (no server can be had here): loads plugins/*.jar by their plugin.yml and runs their
// commands, events, tasks, menus, players and permissions, driven one line at a time by a console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    static {
        // With one worker CompletableFuture runs async work on threads of its own; the console waits on the pool.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.parallelism", "4");
    }

    private record Handler(Plugin plugin, Listener listener, Method method) { }

    private record Task(Plugin plugin, long due, Runnable body) { }

    private final File folder;
    private final boolean hooks;
    private final PrintStream out;
    private final StringBuilder printed = new StringBuilder();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<PluginCommand, Plugin> owners = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    /** Permissions granted to each player, with the instant they run out. */
    final Map<UUID, Map<String, Instant>> grants = new ConcurrentHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        public void sendMessage(String message) { print(message); }

        public boolean hasPermission(String name) { return true; }

        public String getName() { return "CONSOLE"; }
    };

    /** A server in the folder that holds plugins/; hooks: also the stand-in Vault and LuckPerms. */
    public StandInServer(File folder, boolean hooks, PrintStream out) {
        this.folder = folder;
        this.hooks = hooks;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), !Arrays.asList(args).contains("--no-hooks"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.print("> " + line.strip());
                server.line(line.stripLeading());
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads and enables the stand-in hooks, then every plugins/*.jar. */
    public void start() throws IOException {
        Bukkit.setServer(this);
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            YamlConfiguration config = new YamlConfiguration();
            config.set("enabled", false);
            config.save(bStats);
        }
        if (hooks) {
            StandInHooks.enable(this);
        }
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        List<JavaPlugin> loaded = new ArrayList<>();
        for (File jar : jars) {
            try {
                loaded.add(load(jar));
            } catch (Exception e) {
                print("Could not load " + jar + ": " + e);
            }
        }
        // Plug-ins enable here in jar-name order, and onLoad is never called. Bukkit calls onLoad
        // on every plug-in before enabling any of them and puts dependencies first.
        loaded.forEach(this::enable);
        print("Done! " + plugins.keySet());
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin load(File jar) throws Exception {
        Map<String, Object> yml;
        try (JarFile file = new JarFile(jar); Reader reader = new InputStreamReader(
                file.getInputStream(file.getEntry("plugin.yml")), StandardCharsets.UTF_8)) {
            yml = new Yaml().load(reader);
        }
        String name = (String) yml.get("name");
        String main = (String) yml.get("main");
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(main).getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        for (String command : ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()) {
            // Only the command names are registered here; Bukkit also registers the aliases listed
            // in plugin.yml.
            PluginCommand pluginCommand = new PluginCommand(command, plugin);
            own.put(command.toLowerCase(), pluginCommand);
            owners.put(pluginCommand, plugin);
        }
        commands.putAll(own);
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((node, permission) ->
            permissionDefaults.put(node, String.valueOf(permission.getOrDefault("default", "op"))));
        field(JavaPlugin.class, "server", plugin, this);
        field(JavaPlugin.class, "description", plugin, new PluginDescriptionFile(name, String.valueOf(yml.get("version")), main));
        field(JavaPlugin.class, "dataFolder", plugin, new File(folder, "plugins/" + name));
        field(JavaPlugin.class, "file", plugin, jar);
        field(JavaPlugin.class, "commands", plugin, own);
        plugins.put(name, plugin);
        return plugin;
    }

    /** Reads or, with a value, sets a private field that the server fills as a real server's loader does. */
    private static Object field(Class<?> owner, String name, Object target, Object... value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            if (value.length > 0) {
                field.set(target, value[0]);
            }
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void enable(JavaPlugin plugin) {
        print("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        field(JavaPlugin.class, "enabled", plugin, true);
        if (!safely(plugin::onEnable)) {
            disablePlugin(plugin);
        }
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Disables every plug-in, the last loaded first. */
    public void stop() {
        List<Plugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            disablePlugin(all.get(i));
        }
        settle();
        print("Server stopped");
    }

    /** Runs one console line, waits until the work it started and the tasks due have run, and returns what printed. */
    public String line(String line) {
        int start;
        synchronized (printed) {
            start = printed.length();
        }
        String[] words = line.split(" ");
        try {
            if (line.matches("\\S+: .*")) {
                dispatchCommand(player(words[0].substring(0, words[0].length() - 1)), line.substring(line.indexOf(": ") + 2).replaceFirst("^/", ""));
            } else {
                console(words, line);
            }
        } catch (RuntimeException e) {
            print("Error: " + e.getMessage());
        }
        settle();
        synchronized (printed) {
            return printed.substring(start);
        }
    }

    private void console(String[] words, String line) {
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                if (online.containsKey(arg.toLowerCase())) {
                    print(arg + " is already online");
                    return;
                }
                StandInPlayer player = new StandInPlayer(this, arg, words.length > 2 ? words[2] : "127.0.0.1");
                online.put(arg.toLowerCase(), player);
                print(arg + " joined the game");
                callEvent(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                StandInPlayer player = player(arg);
                callEvent(new PlayerQuitEvent(player));
                online.remove(arg.toLowerCase());
                print(arg + " left the game");
            }
            case "op", "deop" -> {
                if (words[0].equals("op") ? ops.add(arg.toLowerCase()) : ops.remove(arg.toLowerCase())) {
                    print("Made " + arg + (words[0].equals("op") ? "" : " no longer") + " a server operator");
                }
            }
            case "click" -> click(player(arg), Integer.parseInt(words[2]));
            case "tab" -> print(String.valueOf(tab(arg.equals("console") ? console : player(arg),
                line.substring(line.indexOf(arg) + arg.length() + 1).replaceFirst("^/", ""))));
            case "inv" -> {
                print("Inventory of " + arg + ":");
                player(arg).inventory.print(this);
            }
            case "sleep" -> sleep(Long.parseLong(arg));
            case "balance", "perms" -> StandInHooks.show(this, words[0], player(arg));
            default -> dispatchCommand(console, line);
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** The player clicks a slot of the menu they have open; returns the event, or null when none is open. */
    public InventoryClickEvent click(Player who, int slot) {
        StandInPlayer player = (StandInPlayer) who;
        if (player.open == null) {
            print(player.getName() + " has no menu open");
            return null;
        }
        InventoryClickEvent event = new InventoryClickEvent(player, player.open, slot);
        callEvent(event);
        return event;
    }

    /** The completions of a partial command line, as a client asks for them after a space. */
    public List<String> tab(CommandSender sender, String partial) {
        String[] parts = partial.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        TabCompleter completer = command == null ? null : (TabCompleter) field(PluginCommand.class, "completer", command);
        // With no completer this gives an empty list, whereas Bukkit falls back to completing the
        // names of online players.
        return completer == null ? List.of()
            : completer.onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Lets time pass: tasks fall due and run, and cooldowns run out. */
    public void sleep(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            try {
                Thread.sleep(Math.min(10, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        settle();
    }

    /** Waits until the asynchronous work has finished and runs the tasks due, on this (the main) thread. */
    private void settle() {
        while (true) {
            ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
            List<Task> due = new ArrayList<>();
            synchronized (tasks) {
                long now = System.currentTimeMillis();
                tasks.stream().filter(task -> task.due <= now).forEach(due::add);
                tasks.removeAll(due);
            }
            if (due.isEmpty() && ForkJoinPool.commonPool().isQuiescent()) {
                return;
            }
            due.forEach(task -> safely(task.body));
        }
    }

    private boolean safely(Runnable body) {
        try {
            body.run();
            return true;
        } catch (Throwable e) {
            print("Error: " + e);
            e.printStackTrace(out);
            return false;
        }
    }

    /** Prints a line with its colour codes removed; what a line printed is also kept for line(). */
    public void print(String text) {
        String plain = text.replaceAll("\u00a7.", "");
        synchronized (printed) {
            printed.append(plain).append('\n');
            out.println(plain);
        }
    }

    boolean hasPermission(StandInPlayer player, String node) {
        Instant until = grants.getOrDefault(player.getUniqueId(), Map.of()).get(node);
        if (until != null && until.isAfter(Instant.now())) {
            return true;
        }
        boolean op = ops.contains(player.getName().toLowerCase());
        // Only these spellings are read, and anything else counts as op; Bukkit's
        // PermissionDefault also accepts forms such as notop and !op.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    // Server

    public String getName() { return "StandIn"; }

    public String getVersion() { return "1.20.4-standin"; }

    public boolean getOnlineMode() { return false; }

    public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    public Player getPlayer(String name) {
        String lower = name.toLowerCase();
        // The first prefix match in join order wins here, while Bukkit picks the prefix match
        // whose name is closest in length.
        return online.containsKey(lower) ? online.get(lower) : online.values().stream()
            .filter(player -> player.getName().toLowerCase().startsWith(lower)).findFirst().orElse(null);
    }

    public PluginManager getPluginManager() { return this; }

    public BukkitScheduler getScheduler() { return this; }

    public ServicesManager getServicesManager() { return this; }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            print("Unknown command: " + commandLine);
            return false;
        }
        if (!owners.get(command).isEnabled()) {
            print("Cannot execute command '" + parts[0] + "': " + owners.get(command).getName() + " is disabled");
            return false;
        }
        CommandExecutor executor = (CommandExecutor) field(PluginCommand.class, "executor", command);
        // The executor's boolean result is dropped and no command permission check runs, so a
        // false result shows no usage message as Bukkit's PluginCommand would; the return value
        // only tells whether the call threw.
        return safely(() -> executor.onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
    }

    public ConsoleCommandSender getConsoleSender() { return console; }

    // PluginManager

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found here; Bukkit also registers non-public @EventHandler
            // methods declared in the listener class.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Stops the plug-in's listeners and tasks and runs its onDisable, as a server does. */
    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin javaPlugin && plugin.isEnabled()) {
            print("Disabling " + plugin.getName());
            field(JavaPlugin.class, "enabled", plugin, false);
            handlers.removeIf(handler -> handler.plugin == plugin);
            synchronized (tasks) {
                tasks.removeIf(task -> task.plugin == plugin);
            }
            // Services the plug-in registered stay registered here, unlike Bukkit, which
            // unregisters them on disable.
            safely(javaPlugin::onDisable);
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order and ignore EventPriority and ignoreCancelled, both of
        // which Bukkit honours.
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                safely(() -> {
                    try {
                        handler.method.invoke(handler.listener, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause());
                    }
                });
            }
        }
    }

    // ServicesManager

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A later registration replaces the earlier one whatever its priority, while Bukkit keeps
        // every provider and returns the one with the highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    // BukkitScheduler: the main thread runs tasks between console lines and while time passes

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        synchronized (tasks) {
            // Delays count 50 ms per tick, but tasks run only when settle() runs, between console
            // lines or during sleep, not on a ticking loop.
            tasks.add(new Task(plugin, System.currentTimeMillis() + delay * 50, task));
        }
        // This handle is not tied to the queued task, so it cannot cancel it as a Bukkit task
        // handle can.
        return new BukkitTask() { };
    }
}
