package dev.anticheat.checks;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.data.PlayerData;
import dev.anticheat.ml.NeuralPrediction;

import java.util.Date;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;

/**
 * Base class for all NAC checks.
 * Provides uniform flagging, VL tracking, PING scaling and punishment execution.
 */
public abstract class BaseCheck {

    protected final NeuralAntiCheat plugin;
    protected final String checkName;
    protected final String checkType; // "Combat", "Movement", "Player"

    public BaseCheck(NeuralAntiCheat plugin, String checkName, String checkType) {
        this.plugin     = plugin;
        this.checkName  = checkName;
        this.checkType  = checkType;
    }

    /**
     * Several threads call this: Bukkit event handlers, main-thread tasks, and possibly packet
     * threads.
     */
    protected void flag(Player player, PlayerData data, String detail, int baseWeight) {
        if (player.hasPermission("nac.bypass") || data.isWhitelisted()) return;

        // PING-scaled weight: high ping players get reduced VL
        int weight = baseWeight;
        if (plugin.getNacConfig().isScaleByPing()) {
            int ping = data.getPing();
            // Ping above 200 takes one off the weight, but never below 1, so a weight of 1 stays
            // 1.
            if (ping > 200) weight = Math.max(1, weight - 1);
            // This is read only when ping scaling is on; with it off, lagging players are still
            // flagged here.
            if (ping > plugin.getNacConfig().getMaxPing()) {
                return; // Too much lag; don't flag at all
            }
        }

        data.addViolation(checkName, weight);
        int vl = data.getViolations(checkName);

        // Async neural scoring every 5 violations
        if (vl % 5 == 0) {
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                NeuralPrediction pred = plugin.getNeuralEngine().predict(data);
                data.setLastPrediction(pred);
                if (pred.isCheating()) plugin.getAlertManager().sendNeuralAlert(player, pred);
            });
        }

        plugin.getAlertManager().sendAlert(player, checkName, detail, vl, data.getLastPrediction());

        // Once a player is flagged, alerts keep going out but there is no second training call or
        // punishment.
        if (data.isFlagged()) return;

        // ── Dynamic threshold: lower if neural network is confident ──
        int checkThreshold = plugin.getNacConfig().getInt(
                "checks." + checkName.toLowerCase() + ".flag-threshold", 15);

        NeuralPrediction pred = data.getLastPrediction();
        // A confidence below 0.25 counts as a confident cheat, so a low value means cheating, not
        // doubt.
        boolean neuralConfidentCheat = pred != null && pred.getConfidence() < 0.25;

        // If neural engine is very sure this is a cheat, reduce threshold dramatically
        if (neuralConfidentCheat) {
            // For example a threshold of 15 drops to 5, and one of 6 drops to 3, never below 3.
            checkThreshold = Math.max(3, checkThreshold / 3);
        }

        if (vl >= checkThreshold) {
            // Tested and set as one step, so two checks on two threads punish only once.
            synchronized (data) { if (data.isFlagged()) return; data.setFlagged(true); }
            plugin.getNeuralEngine().trainOnCheat(data);
            // Punishment is moved onto the main thread because kick, ban and dispatchCommand need
            // it, while this method may run elsewhere.
            plugin.getServer().getScheduler().runTask(plugin, () -> punish(player, data));
        } else {
            // Global threshold check (sum of all violations)
            int globalThreshold = plugin.getNacConfig().getFlagThreshold();
            if (data.getTotalViolations() >= globalThreshold) {
                synchronized (data) { if (data.isFlagged()) return; data.setFlagged(true); }
                plugin.getNeuralEngine().trainOnCheat(data);
                plugin.getServer().getScheduler().runTask(plugin, () -> punish(player, data));
            }
        }
    }

    private void punish(Player player, PlayerData data) {
        if (!player.isOnline()) return;
        if (!plugin.getNacConfig().isPunishmentEnabled()) return;

        // Find check with highest VL to display as reason
        String topCheck = data.getAllViolations().entrySet().stream()
                .max(Map.Entry.comparingByValue())
                .map(Map.Entry::getKey)
                .orElse("Unknown");

        plugin.getLogger().warning("[NAC] Punishing " + player.getName()
                + " | Check: " + topCheck
                + " | VL: " + data.getTotalViolations()
                + " | Neural: " + (data.getLastPrediction() != null
                    ? String.format("%.4f", data.getLastPrediction().getConfidence()) : "n/a"));

        // An unknown punishment type falls through every case and does nothing, apart from the log
        // line above.
        switch (plugin.getNacConfig().getPunishmentType().toLowerCase()) {
            case "kick" -> player.kick(Component.text(
                    plugin.getNacConfig().getKickMessage().replace("{reason}", topCheck))
                    .color(NamedTextColor.RED));
            case "ban"  -> {
                // The ban expires after ban-duration hours; the kick that follows removes the
                // player, since ban alone does not.
                player.ban("NeuralAntiCheat: " + topCheck, new Date(System.currentTimeMillis()
                        + plugin.getNacConfig().getBanDuration() * 3_600_000L), "NeuralAntiCheat");
                player.kick(Component.text("Banned: " + topCheck).color(NamedTextColor.RED));
            }
            case "command" -> plugin.getNacConfig().getPunishCommands().forEach(cmd ->
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                            cmd.replace("{player}", player.getName())));
        }
    }

    protected boolean isEnabled(String key) {
        return plugin.getNacConfig().isCheckEnabled(key);
    }

    protected boolean isLagging(PlayerData data) {
        return data.getPing() > plugin.getNacConfig().getMaxPing();
    }

    /**
     * Distance from the eye to the nearest point of the target's hitbox, where a client's reach
     * ends.
     */
    protected double reachTo(Location eye, Entity target) {
        BoundingBox box = target.getBoundingBox();
        return eye.distance(new Location(eye.getWorld(),
                Math.max(box.getMinX(), Math.min(eye.getX(), box.getMaxX())),
                Math.max(box.getMinY(), Math.min(eye.getY(), box.getMaxY())),
                Math.max(box.getMinZ(), Math.min(eye.getZ(), box.getMaxZ()))));
    }

    public String getCheckName() { return checkName; }
    public String getCheckType() { return checkType; }
}
