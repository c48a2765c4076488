package dev.anticheat.prediction;

import dev.anticheat.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Predictive Physics and Movement Simulator.
 *
 * Approximates the vanilla Minecraft movement formula:
 * - Gravity (0.08 blocks/tick²)
 * - Air drag (0.98 per tick)
 * - Jump force (0.42 blocks/tick)
 * - Block friction (ground, ice, slime)
 * - Potion effects modifiers
 */
public class MovementSimulator {

    // Vanilla Minecraft physics constants
    private static final double GRAVITY            = 0.08;
    private static final double DRAG               = 0.98;
    private static final double JUMP_POWER         = 0.42;
    private static final double GROUND_FRIC        = 0.6;
    private static final double AIR_FRIC           = 0.91;
    private static final double SPRINT_SPEED       = 0.2806;
    private static final double WALK_SPEED         = 0.2;
    private static final double SNEAK_SPEED        = 0.13;

    /**
     * Predict the expected vertical velocity (Y difference per tick).
     */
    public static double predictVelY(Player player, PlayerData data, boolean onGround, boolean wasOnGround) {
        // Last recorded vertical velocity is the starting point for every airborne branch below.
        double velY = data.getLastVelY();

        // On ground — no vertical velocity
        if (onGround) return 0;

        // Levitation
        PotionEffect lev = player.getPotionEffect(PotionEffectType.LEVITATION);
        if (lev != null) {
            // Levitation eases velocity 20% of the way toward 0.05 per level per tick; level I
            // (amplifier 0) targets 0.05.
            double target = 0.05 * (lev.getAmplifier() + 1);
            return velY + (target - velY) * 0.2;
        }

        // Slow falling
        if (player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) {
            // Slow falling lowers velocity by 0.01 per tick but never below -0.06.
            return Math.max(velY - 0.01, -0.06);
        }

        // Elytra glide: keep the current vertical velocity
        if (player.isGliding()) return velY;

        // Apply vanilla physics: v = (v - gravity) * drag
        double newVelY = (velY - GRAVITY) * DRAG;

        // Jump impulse (ground jump): the move that left the ground rose more than 0.3 blocks,
        // since the velocity recorded while grounded is zero.
        if (wasOnGround && !onGround && data.getVerticalSpeed() / 20.0 > 0.3) {
            double jumpBoost = 0.0;
            PotionEffect jb = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
            if (jb != null) {
                // Jump Boost adds 0.1 per level, so level II gives 0.42 + 0.2 = 0.62.
                jumpBoost = 0.1 * (jb.getAmplifier() + 1);
            }
            newVelY = JUMP_POWER + jumpBoost;
        }

        return newVelY;
    }

    /**
     * Predict the maximum horizontal speed (XZ blocks/second) for a player
     * given current conditions.
     */
    public static double predictMaxHorizontalSpeed(Player player, PlayerData data) {
        double base = player.isSneaking() ? SNEAK_SPEED : WALK_SPEED;
        // Sprinting overrides sneaking when both flags are set.
        if (player.isSprinting()) base = SPRINT_SPEED;

        // Speed potion modifier
        PotionEffect sp = player.getPotionEffect(PotionEffectType.SPEED);
        if (sp != null) {
            // Speed adds 20% per level: sprinting with Speed II is 0.2806 * 1.4 = 0.39284 per
            // tick.
            base *= (1.0 + 0.2 * (sp.getAmplifier() + 1));
        }

        // Slowness potion
        PotionEffect sl = player.getPotionEffect(PotionEffectType.SLOWNESS);
        if (sl != null) {
            // Slowness removes 15% per level; above level VI the factor goes negative.
            base *= (1.0 - 0.15 * (sl.getAmplifier() + 1));
        }

        // Fixed limits in liquids
        if (player.isInWater()) return 2.4;
        if (player.isInLava())  return 1.2;

        // Convert per-tick speed to blocks/second
        return base * 20.0;
    }

    /**
     * Return the block friction multiplier at the given location.
     */
    public static double getBlockFriction(Location loc) {
        // The block 0.1 below the feet is sampled so a player standing exactly on a block top
        // reads that block, not the air above.
        Block below = loc.clone().subtract(0, 0.1, 0).getBlock();
        return switch (below.getType()) {
            case ICE, PACKED_ICE -> 0.98;
            case BLUE_ICE        -> 0.989;
            case SLIME_BLOCK     -> 0.8;
            // Every material not listed uses normal ground friction.
            default              -> GROUND_FRIC;
        };
    }

    /**
     * Check if the player is in a legitimate aerial state
     * (Flight, Elytra, Vehicle, Levitation, Slow Falling, Water, Lava, Climbing).
     */
    public static boolean isLegitimateAirState(Player player) {
        // Returns true at the first allowance found; any single one exempts the player from
        // airborne checks.
        if (player.getAllowFlight() || player.isFlying()) return true;
        if (player.isGliding()) return true;
        if (player.isInsideVehicle()) return true;
        if (player.hasPotionEffect(PotionEffectType.LEVITATION)) return true;
        if (player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) return true;
        if (player.isInWater() || player.isInLava()) return true;
        if (player.isClimbing()) return true;
        return false;
    }
}
