package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Detects timer-bypass clients from the player's timer deviation.
 * A streak counter ensures a single lag spike doesn't trigger a flag.
 */
public class TimerCheck extends BaseCheck {

    /**
     * Per-player consecutive counts keyed by UUID; entries are overwritten with 0, never removed.
     */
    private final Map<UUID, Integer> streak = new HashMap<>();

    public TimerCheck(NeuralAntiCheat plugin) { super(plugin, "Timer", "Movement"); }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("timer")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;
        // Skip during the join grace period.
        long graceMs = plugin.getNacConfig().getLong("checks.timer.join-grace-ms", 6000L);
        if (System.currentTimeMillis() - data.getJoinTime() < graceMs) return;

        double dev = data.getTimerDeviation();
        double maxDev = plugin.getNacConfig().getTimerMaxDeviation();
        int reqStreak = plugin.getNacConfig().getInt("checks.timer.required-streak", 25);
        UUID uuid = player.getUniqueId();

        // Deviations of 4.0 or more are ignored as extreme spikes.
        if (dev > maxDev && dev < 4.0) {
            // merge starts an absent player at 1 and otherwise adds 1.
            int s = streak.merge(uuid, 1, Integer::sum);
            if (s >= reqStreak) {
                flag(player, data, String.format("dev=%.3f (max=%.3f)", dev, maxDev), 1);
                // Resetting after a flag means a sustained deviation flags once per reqStreak
                // checks, e.g. every 25 with the default.
                streak.put(uuid, 0);
            }
        } else {
            streak.put(uuid, 0);
        }
    }
}
