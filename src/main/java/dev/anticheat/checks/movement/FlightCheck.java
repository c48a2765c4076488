package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;
import dev.anticheat.prediction.MovementSimulator;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Simulates vanilla gravity each tick and compares predicted Y delta to actual.
 *
 * Gravity model: Y_velocity = (prev_velocity - 0.08) * 0.98
 * Allowed tolerance: 0.5
 */
public class FlightCheck extends BaseCheck {

    /**
     * Vertical model constants: each airborne tick subtracts GRAVITY then scales by DRAG, e.g.
     * from 0.42 the next predicted delta is (0.42 - 0.08) * 0.98 = 0.3332.
     */
    private static final double GRAVITY           = 0.08;
    private static final double DRAG              = 0.98;
    private static final int    STREAK_REQUIRED   = 8;
    private static final double MAX_DEVIATION     = 0.5;

    public FlightCheck(NeuralAntiCheat plugin) {
        super(plugin, "Flight", "Movement");
    }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("flight")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) {
            data.setLastOnGround(onGround);
            return;
        }

        // Skip legitimate airborne states.
        if (MovementSimulator.isLegitimateAirState(player)) {
            data.setLastVelY(0);
            data.setLastOnGround(onGround);
            data.setAirTicks(0);
            return;
        }

        // Hard skip when lag indicators are active.
        if (isLagging(data)) {
            data.setLastOnGround(onGround);
            return;
        }

        // Join grace also zeroes the stored velocity, so the first prediction after the grace
        // window starts from rest rather than a value seeded before it.
        long graceMs = plugin.getNacConfig().getLong("checks.flight.join-grace-ms", 8000L);
        if (System.currentTimeMillis() - data.getJoinTime() < graceMs) {
            data.setLastOnGround(onGround);
            data.setLastVelY(0);
            return;
        }

        if (onGround) {
            data.setAirTicks(0);
            data.setLastVelY(0);
            data.setLastOnGround(true);
            return;
        }

        // The air tick counter increases only on non-ground ticks and is reset to 0 by the ground
        // and legitimate-air branches.
        data.setAirTicks(data.getAirTicks() + 1);
        int air = data.getAirTicks();

        // The packet's own move, measured by updateMovement against the previous position.
        double actualDY = data.getVerticalSpeed() / 20.0;

        // First airborne tick: seed velocity, accounting for jump boost if active
        if (air == 1) {
            // The first airborne tick only seeds velocity and never flags; an upward delta above
            // 0.1 counts as a jump, e.g. Jump Boost amplifier 1 seeds 0.42 + 0.2 = 0.62.
            if (actualDY > 0.1) {
                // Player jumped upward
                double jumpBoost = 0;
                PotionEffect jb = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
                if (jb != null) jumpBoost = 0.1 * (jb.getAmplifier() + 1);
                data.setLastVelY(0.42 + jumpBoost);
            } else {
                data.setLastVelY(0.0);
            }
            data.setLastOnGround(onGround);
            return;
        }

        // Predict Y delta: next_vel = (prev_vel - gravity) * drag
        double lastVelY = data.getLastVelY();
        double predictedVelY = (lastVelY - GRAVITY) * DRAG;
        // Only upward excess is checked, so falling faster than predicted never flags.
        double deviation = actualDY - predictedVelY;

        // A descent reseeds the next prediction from the observed delta, so a slowed fall never
        // adds up; a hover or a rise keeps the predicted velocity, so it falls further behind
        // gravity each tick.
        data.setLastVelY(actualDY < 0 ? actualDY : predictedVelY);
        data.setLastOnGround(onGround);

        if (deviation > MAX_DEVIATION) {
            flag(player, data, String.format("predDY=%.3f actualDY=%.3f dev=+%.3f air=%d",
                    predictedVelY, actualDY, deviation, air), 4);
        }
    }
}
