// Stand-in for the Paper server, which cannot run here. It plays the server's part for the plug-in:
// one world, a plug-in loaded from its plugin.yml, players that join and quit, events, ticks that run
// the scheduler, commands dispatched by label, and a log.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    public Server() { Bukkit.setServer(this); }

    /** Loads the plug-in named by plugin.yml on the class path, with its commands, and enables it. */
    public JavaPlugin loadPlugin(File dataFolder) throws ReflectiveOperationException, IOException {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(this, dataFolder, logger);
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            map.forEach((name, spec) -> commands.put((String) name, new PluginCommand((String) name,
                    spec instanceof Map<?, ?> s ? (String) s.get("permission") : null)));
        }
        // Only onEnable is called; Bukkit calls a plug-in's onLoad before enabling it, which never
        // happens in this stub.
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        pluginManager.unregisterAll(plugin);
        scheduler.cancelTasks(plugin);
        // Drops all commands, so later dispatches of them return false; Bukkit leaves them
        // registered, and running one of a disabled plug-in throws.
        commands.clear();
    }

    /**
     * No PlayerJoinEvent is fired here, unlike on a Paper server, so join listeners never run.
     */
    public Player join(String name, Location location, String... permissions) {
        Player player = new Player(name, location, new HashSet<>(List.of(permissions)));
        players.add(player);
        world.addEntity(player);
        return player;
    }

    public void quit(Player player) {
        // The player is already offline and gone from getOnlinePlayers when PlayerQuitEvent fires;
        // on Paper the event fires before the player is removed.
        if (!players.remove(player)) return;
        player.setOnline(false);
        world.removeEntity(player);
        pluginManager.callEvent(new PlayerQuitEvent(player));
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Runs a command line, with or without its slash, as the sender; false for an unknown command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String command = line.replaceFirst("^/", "");
        log.add("INFO " + sender.getName() + " issued server command: /" + command);
        String[] words = command.split(" ");
        PluginCommand target = commands.get(words[0].toLowerCase());
        if (target == null) return false;
        return target.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public World getWorld()                          { return world; }
    public List<World> getWorlds()                   { return List.of(world); }
    public BukkitScheduler getScheduler()            { return scheduler; }
    public PluginManager getPluginManager()          { return pluginManager; }
    public int getCurrentTick()                      { return (int) scheduler.getCurrentTick(); }
    public ConsoleCommandSender getConsoleSender()   { return console; }
    public PluginCommand getPluginCommand(String n)  { return commands.get(n); }
    public Collection<Player> getOnlinePlayers()     { return List.copyOf(players); }
    public List<String> getLog()                     { return log; }

    public Player getPlayerExact(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
