/*
 * Gives typed reads of the plugin's configuration, each getter supplying a default when its key is
 * absent. Nothing is cached: every getter reads the held FileConfiguration at call time, so once
 * reload swaps in the fresh configuration, all later calls see new values without rebuilding the
 * checks. Per-check getters build their path from a check name the caller passes in.
 */
package dev.anticheat.config;

import dev.anticheat.NeuralAntiCheat;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;

public class NACConfig {

    private final NeuralAntiCheat plugin;
    private FileConfiguration cfg;

    public NACConfig(NeuralAntiCheat plugin) {
        this.plugin = plugin;
        // Held until reload replaces it; every getter reads through this reference.
        this.cfg    = plugin.getConfig();
    }

    public void reload() {
        plugin.reloadConfig();
        // Reassignment is needed because reloadConfig makes the plugin hold a new configuration
        // object; without it the getters would keep reading the old values.
        this.cfg = plugin.getConfig();
    }

    // ANTICHEAT
    public boolean isDebug()          { return cfg.getBoolean("anticheat.debug", false); }
    public boolean isLogViolations()  { return cfg.getBoolean("anticheat.log-violations", true); }
    /**
     * Every '&' becomes '§', Minecraft's color-code marker, so "&c" in the file shows as red; an
     * ampersand meant literally is converted as well.
     */
    public String  getAlertPrefix()   { return cfg.getString("anticheat.alert-prefix", "&8[&cNAC&8] &7").replace("&", "§"); }

    // NEURAL
    public int     getFlagThreshold()  { return cfg.getInt("anticheat.neural.flag-threshold", 20); }
    public double  getMinConfidence()  { return cfg.getDouble("anticheat.neural.min-confidence", 0.75); }
    public boolean isLearnFromMistakes() { return cfg.getBoolean("anticheat.neural.learn-from-mistakes", true); }
    public int     getNeuralSaveInterval() { return cfg.getInt("anticheat.neural.save-interval", 10); }

    // LAG COMPENSATION
    public int     getMaxPing()       { return cfg.getInt("anticheat.lag-compensation.max-ping", 300); }
    public boolean isScaleByPing()    { return cfg.getBoolean("anticheat.lag-compensation.scale-by-ping", true); }

    // PUNISHMENT
    public boolean isPunishmentEnabled() { return cfg.getBoolean("anticheat.punishment.enabled", true); }
    public String  getPunishmentType()   { return cfg.getString("anticheat.punishment.type", "kick"); }
    public String  getKickMessage()      { return cfg.getString("anticheat.punishment.kick-message", "&cKicked").replace("&", "§"); }
    public int     getBanDuration()      { return cfg.getInt("anticheat.punishment.ban-duration", 24); }
    /**
     * Bukkit returns an empty list, not null, when this key is missing.
     */
    public List<String> getPunishCommands() { return cfg.getStringList("anticheat.punishment.commands"); }

    // CHECKS
    public boolean isCheckEnabled(String check) {
        // A check with no section, or no enabled key, counts as enabled; only an explicit enabled:
        // false turns it off.
        return cfg.getBoolean("anticheat.checks." + check + ".enabled", true);
    }

    /**
     * The path comes from the caller's name, e.g. "killaura" reads
     * anticheat.checks.killaura.max-cps.
     */
    public double getMaxCps(String check)    {
        return cfg.getDouble("anticheat.checks." + check + ".max-cps", 20.0);
    }
    public double getMaxReach(String check)  {
        return cfg.getDouble("anticheat.checks." + check + ".max-reach", 3.1);
    }
    public double getAngleThreshold()        {
        return cfg.getDouble("anticheat.checks.killaura.angle-threshold", 90.0);
    }
    public double getMaxSpeedMultiplier()    {
        return cfg.getDouble("anticheat.checks.speed.max-speed-multiplier", 1.25);
    }
    public double getTimerMaxDeviation()     {
        return cfg.getDouble("anticheat.checks.timer.max-deviation", 0.15);
    }
    public double getMinScaffoldRatio()      {
        return cfg.getDouble("anticheat.checks.scaffold.min-scaffold-ratio", 0.7);
    }
    public double getInventoryMoveMinSpeed() {
        return cfg.getDouble("anticheat.checks.inventorymove.min-speed", 0.5);
    }
    public int    getMinWaterTicks()         {
        return cfg.getInt("anticheat.checks.jesus.min-water-ticks", 12);
    }
    public int    getMinWallTicks()          {
        return cfg.getInt("anticheat.checks.spider.min-wall-ticks", 5);
    }
    public int    getMinPhaseTicks()         {
        return cfg.getInt("anticheat.checks.phase.min-phase-ticks", 3);
    }

    // RAW ACCESS — paths are read under "anticheat.", so "checks.timer.required-streak" shares the
    // checks section with the typed accessors above.
    public int     getInt(String path, int def)       { return cfg.getInt("anticheat." + path, def); }
    /**
     * So FastBreakCheck's "checks.fastbreak.max-break-per-second" sits beside the enabled key that
     * isCheckEnabled("fastbreak") reads.
     */
    public double  getDouble(String path, double def) { return cfg.getDouble("anticheat." + path, def); }
    public long    getLong(String path, long def)     { return cfg.getLong("anticheat." + path, def); }
}
