package dev.anticheat.checks.combat;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * AntiKnockback / Velocity Check.
 * Verifies the player actually received knockback velocity after being hit.
 * If a player who was hit shows completely unaffected velocity → Velocity/Anti-KB cheat.
 */
public class AntiKnockbackCheck extends BaseCheck implements Listener {

    public AntiKnockbackCheck(NeuralAntiCheat plugin) {
        super(plugin, "AntiKnockback", "Combat");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        // Only hits from a player to a player are checked; mob damage and projectiles whose
        // damager is not a Player are skipped.
        if (!(e.getEntity() instanceof Player victim)) return;
        if (!(e.getDamager() instanceof Player)) return;
        if (!isEnabled("antiknockback")) return;

        PlayerData data = plugin.getPlayerDataManager().get(victim);
        if (data == null) return;
        if (isLagging(data)) return;

        // The awaiting flag lets a later hit's task or other code cancel this pending check before
        // it runs.
        data.setLastHitTime(System.currentTimeMillis());
        data.setAwaitingKnockback(true);

        // Check two ticks later whether velocity changed
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!victim.isOnline()) return;
            if (!data.isAwaitingKnockback()) return;
            data.setAwaitingKnockback(false);

            // If player isn't grounded and no velocity boost was applied → anti-kb
            if (victim.isOnGround()) return; // skip grounded players
            if (victim.isInWater() || victim.isInLava()) return;

            double velX = victim.getVelocity().getX();
            double velZ = victim.getVelocity().getZ();
            double horizVel = Math.sqrt(velX * velX + velZ * velZ);

            double minVel = plugin.getNacConfig().getDouble("checks.antiknockback.min-velocity", 0.005);

            if (horizVel < minVel) {
                data.setNoKbStreak(data.getNoKbStreak() + 1);
                // One hit with no knockback is not enough; three in a row are needed, and after
                // that every further miss flags again while the streak keeps growing.
                if (data.getNoKbStreak() >= 3) {
                    flag(victim, data,
                            String.format("horizVel=%.4f (min=%.3f) streak=%d",
                                    horizVel, minVel, data.getNoKbStreak()), 3);
                }
            } else {
                data.setNoKbStreak(0);
            }
        }, 2L);
    }
}
