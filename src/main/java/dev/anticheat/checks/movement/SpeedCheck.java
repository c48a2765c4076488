package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;
import dev.anticheat.prediction.MovementSimulator;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Compares the player's horizontal movement speed against the theoretical
 * maximum computed by MovementSimulator.  A 15 % tolerance absorbs lag
 * fluctuations.
 */
public class SpeedCheck extends BaseCheck {

    public SpeedCheck(NeuralAntiCheat plugin) { super(plugin, "Speed", "Movement"); }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("speed")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;
        if (player.isFlying() || player.isInsideVehicle() || player.isGliding()) return;
        if (isLagging(data)) return;
        // Reuses the flight check's grace setting, so changing checks.flight.join-grace-ms also
        // changes this check.
        long graceMs = plugin.getNacConfig().getLong("checks.flight.join-grace-ms", 8000L);
        if (System.currentTimeMillis() - data.getJoinTime() < graceMs) return;

        // The packet's own move, measured by updateMovement: per-tick distance times 20 gives
        // blocks per second at 20 ticks per second, e.g. 0.3 blocks in one tick is 6.0 blocks/sec.
        double actualSpeed = data.getHorizontalSpeed(); // blocks/sec
        double allowedSpeed = MovementSimulator.predictMaxHorizontalSpeed(player, data);

        // With an allowed 5.6 blocks/sec, flags start above 6.44.
        double tolerance = allowedSpeed * 1.15; // 15 % lag tolerance

        if (actualSpeed > tolerance) {
            flag(player, data, String.format("speed=%.2f allowed=%.2f (%.0f%%)",
                    actualSpeed, allowedSpeed, (actualSpeed / allowedSpeed) * 100), 2);
        }
    }
}
