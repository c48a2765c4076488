/*
 * The plugin entry point builds its shared services in dependency order: config first, then the
 * player data manager (also an event listener), alerts, the neural engine with its model folder,
 * the packet manager, four event-driven checks and the /nac command. Checks reach these services
 * through the getters or the static instance. An async timer saves the model on a fixed interval.
 * onDisable stops packet handling and then saves the model and all player data.
 */
package dev.anticheat;

import dev.anticheat.checks.combat.AntiKnockbackCheck;
import dev.anticheat.checks.combat.FastBowCheck;
import dev.anticheat.checks.movement.NoFallCheck;
import dev.anticheat.checks.player.InventoryMoveCheck;
import dev.anticheat.commands.NACCommand;
import dev.anticheat.config.NACConfig;
import dev.anticheat.data.PlayerDataManager;
import dev.anticheat.ml.NeuralEngine;
import dev.anticheat.packet.PacketManager;
import dev.anticheat.utils.AlertManager;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * NeuralAntiCheat — Packet-based anti-cheat with on-server neural network.
 */
public final class NeuralAntiCheat extends JavaPlugin {

    /**
     * Assigned at the start of onEnable, so getInstance returns null until the plugin is enabled.
     */
    private static NeuralAntiCheat instance;

    private NACConfig nacConfig;
    private PlayerDataManager playerDataManager;
    private NeuralEngine neuralEngine;
    private AlertManager alertManager;
    private PacketManager packetManager;

    @Override
    public void onEnable() {
        instance = this;

        getLogger().info("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557");
        getLogger().info("\u2551   NeuralAntiCheat  v2.0.0        \u2551");
        getLogger().info("\u2551  Packet-Based + Neural Engine    \u2551");
        getLogger().info("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d");

        // Config
        saveDefaultConfig();
        // saveDefaultConfig writes the bundled config.yml only when none exists, so NACConfig
        // always has a file to read.
        nacConfig = new NACConfig(this);

        // Data + alerts
        playerDataManager = new PlayerDataManager(this);
        Bukkit.getPluginManager().registerEvents(playerDataManager, this);
        alertManager      = new AlertManager(this);

        // Neural engine
        File modelDir = new File(getDataFolder(), "neural");
        // The mkdirs result is ignored, and a folder that already exists is fine.
        modelDir.mkdirs();
        neuralEngine = new NeuralEngine(this, modelDir);
        // An init failure is only logged, so enabling goes on and neuralEngine keeps its
        // constructed object either way.
        try {
            neuralEngine.initialize();
            getLogger().info("[Neural] Engine ready.");
        } catch (Exception e) {
            getLogger().severe("[Neural] Init failed: " + e.getMessage());
        }

        // Packet manager (ProtocolLib)
        packetManager = new PacketManager(this);

        // Register Bukkit event-based checks
        Bukkit.getPluginManager().registerEvents(new NoFallCheck(this), this);
        Bukkit.getPluginManager().registerEvents(new AntiKnockbackCheck(this), this);
        Bukkit.getPluginManager().registerEvents(new FastBowCheck(this), this);
        Bukkit.getPluginManager().registerEvents(new InventoryMoveCheck(this), this);

        // Commands
        PluginCommand cmd = getCommand("nac");
        // getCommand returns null when "nac" is not declared in plugin.yml, and then no executor
        // is set.
        if (cmd != null) {
            NACCommand nacCmd = new NACCommand(this);
            cmd.setExecutor(nacCmd);
            cmd.setTabCompleter(nacCmd);
        }

        // Auto-save model
        int saveTicks = nacConfig.getNeuralSaveInterval() * 60 * 20;
        // The save runs off the main thread, so it may overlap with prediction running on other
        // threads; training waits until the save is written.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
            // The first run comes after saveTicks and then every saveTicks; the interval in
            // minutes becomes ticks at 60 seconds times 20 ticks, so 5 gives 6000.
            try { neuralEngine.saveModel(); }
            catch (Exception e) { getLogger().warning("[Neural] Save failed: " + e.getMessage()); }
        }, saveTicks, saveTicks);

        // The world count is read once at enable time.
        getLogger().info("Enabled! Protecting " + Bukkit.getWorlds().size()
                + " world(s). Checks: 16 | Threads: " + Runtime.getRuntime().availableProcessors());
    }

    /**
     * Each service is null-checked because onEnable may have stopped before assigning it; packets
     * are shut down first so no packet-driven check adds data while the model and player data are
     * saved.
     */
    @Override
    public void onDisable() {
        if (packetManager != null) packetManager.shutdown();
        if (neuralEngine != null) {
            // A failed save at shutdown is logged, as the timed save's is.
            try { neuralEngine.saveModel(); }
            catch (Exception e) { getLogger().warning("[Neural] Save failed: " + e.getMessage()); }
        }
        if (playerDataManager != null) playerDataManager.saveAll();
        getLogger().info("NeuralAntiCheat disabled.");
    }

    public static NeuralAntiCheat getInstance()           { return instance; }
    public NACConfig getNacConfig()                       { return nacConfig; }
    public PlayerDataManager getPlayerDataManager()       { return playerDataManager; }
    public NeuralEngine getNeuralEngine()                 { return neuralEngine; }
    public AlertManager getAlertManager()                 { return alertManager; }
}
