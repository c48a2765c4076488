// Stand-in for the Paper API: static access to the one running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    /**
     * Each new Server replaces the last one here; Bukkit's setServer throws once a server is
     * already set.
     */
    static void setServer(Server s)                    { server = s; }
    public static Server getServer()                   { return server; }
    public static PluginManager getPluginManager()     { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()       { return server.getScheduler(); }
    public static List<World> getWorlds()              { return server.getWorlds(); }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name)   { return server.getPlayerExact(name); }
}
