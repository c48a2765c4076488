// Stand-in for the Paper API's JavaPlugin: the stand-in Server gives it its data folder and
// commands, and its config.yml is read from the data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in Server when it loads the plug-in. */
    public final void init(Server server, File dataFolder, Logger logger) {
        this.server = server; this.dataFolder = dataFolder; this.logger = logger;
    }

    public void onEnable()  {}
    public void onDisable() {}

    public Server getServer()     { return server; }
    public File getDataFolder()   { return dataFolder; }
    public Logger getLogger()     { return logger; }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    /** Copies the plug-in's own config.yml into the data folder unless one is there already. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save config.yml", e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = FileConfiguration.load(new File(dataFolder, "config.yml")); }
}
