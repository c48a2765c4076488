/*
 * Compares landings from long falls with fall-damage events. The damage listener and the movement
 * method both report to the player's data through registerFallDamage, one marking damage taken and
 * the other a landing. The movement method flags when the resulting ratio drops below a quarter
 * for a player who already has violations.
 */
package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;
import dev.anticheat.prediction.MovementSimulator;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

public class NoFallCheck extends BaseCheck implements Listener {

    public NoFallCheck(NeuralAntiCheat plugin) {
        super(plugin, "NoFall", "Movement");
    }

    /**
     * MONITOR priority with ignoreCancelled records only fall damage that no other handler
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            PlayerData data = plugin.getPlayerDataManager().get(player);
            data.registerFallDamage(true, player.getFallDistance());
        }
    }

    public void checkMovement(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("nofall")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;

        // dy is the descent since the player last stood, swam or climbed: each packet that moved
        // the player down from the previous position adds to it, so the landing sees the whole
        // fall.
        double dy = data.getFallDistance() + Math.max(0, -data.getVerticalSpeed() / 20.0);
        // The stored distance is reset before the landing test, but the local dy keeps the whole
        // fall for it. For example, a stored 2.5 plus a packet at -12 blocks/sec adds 0.6, so dy =
        // 3.1, which passes the default 3.0 minimum on landing.
        data.setFallDistance(onGround || MovementSimulator.isLegitimateAirState(player) ? 0 : dy);
        double minDist = plugin.getNacConfig().getDouble("checks.nofall.min-fall-distance", 3.0);

        if (onGround && dy > minDist) {
            data.registerFallDamage(false, dy);
            // The ratio is read after this landing is registered, so it already counts it.
            double ratio = data.getFallDamageRatio();
            // Ratio below 25% = suspiciously avoiding fall damage
            if (ratio < 0.25 && data.getTotalViolations() > 0) {
                flag(player, data, String.format("fallRatio=%.1f%%", ratio * 100), 4);
            }
        }
    }
}
