/*
 * Checks each attack packet on four independent tests, so one hit can add violations more than
 * once. The eye position and look direction are captured when the packet arrives. The target is
 * then found by entity ID on the main thread, and reach to its hitbox and the look angle are
 * measured and recorded in PlayerData before the reach, angle, multi-target and CPS tests run.
 */
package dev.anticheat.checks.combat;

import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * KillAura Check — detects:
 * - Attacks outside reach or at a large angle from the look direction
 * - Multi-target hitting (attacking multiple entities in short time)
 * - Excessive CPS
 */
public class KillAuraCheck extends BaseCheck {

    public KillAuraCheck(NeuralAntiCheat plugin) {
        super(plugin, "KillAura", "Combat");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("killaura")) return;
        if (isLagging(data)) return;
        // Interact actions use the same packet type and return at the next line.
        WrappedEnumEntityUseAction action = event.getPacket()
                .getEnumEntityUseActions().read(0);
        if (action.getAction() != EnumWrappers.EntityUseAction.ATTACK) return;

        int entityId = event.getPacket().getIntegers().read(0);
        
        // Use the player's eye location for accurate raycast origin
        Location eyeLoc = player.getEyeLocation().clone();
        // The location is cloned and the direction taken now, so the task later on judges the view
        // the player had when the packet arrived.
        Vector eyeDir = eyeLoc.getDirection().normalize();

        // Entity lookup and the Bukkit calls run on the main thread through the scheduler.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) return;

            // Find target by ID among the world's entities
            Entity target = null;
            // Only the attacker's world is scanned, one entity at a time.
            for (Entity e : player.getWorld().getEntities()) {
                if (e.getEntityId() == entityId) {
                    target = e;
                    break;
                }
            }
            // A missing ID leaves target null, and instanceof is false for null, so both that and
            // non-living targets return.
            if (!(target instanceof LivingEntity)) return;

            double reach = reachTo(eyeLoc, target);
            // Calculate angle between look vector and target position
            double angle = getAngle(eyeLoc, eyeDir, target);

            // Recorded before the tests, so the multi-target ratio and CPS already include this
            // hit.
            data.registerHit(reach, angle, target.getUniqueId());

            // Reach ping buffer
            double maxReach = plugin.getNacConfig().getMaxReach("reach");
            // Half a block per second of ping: 200 ms gives 0.1, so a 3.0 limit becomes 3.1.
            double pingBuffer = data.getPing() / 1000.0 * 0.5;
            if (reach > maxReach + pingBuffer) {
                flag(player, data, String.format("reach=%.2f (max=%.2f+%.2f ping)", reach, maxReach, pingBuffer), 3);
            }

            // Angle check
            double maxAngle = plugin.getNacConfig().getAngleThreshold();
            if (angle > maxAngle) {
                flag(player, data, String.format("angle=%.1f° (max=%.1f°)", angle, maxAngle), 4);
            }

            // Multi-target check
            if (data.getMultiTargetRatio() > 0.5 && data.getTotalViolations() > 3) {
                // Applies only once the player has more than 3 violations summed over all checks.
                flag(player, data, String.format("multiTarget=%.1f%%", data.getMultiTargetRatio() * 100), 2);
            }

            // CPS check
            double maxCps = plugin.getNacConfig().getMaxCps("killaura");
            if (data.getCps() > maxCps) {
                flag(player, data, String.format("cps=%.1f (max=%.1f)", data.getCps(), maxCps), 2);
            }
        });
    }

    private double getAngle(Location eyeLoc, Vector eyeDir, Entity target) {
        // Aimed at the target's location point, not its hitbox center.
        Vector toTarget = target.getLocation().toVector().subtract(eyeLoc.toVector()).normalize();
        // Clamped because rounding can push the dot product just past ±1, where acos returns NaN;
        // a dot of 1 gives 0° and a dot of 0 gives 90°.
        double dot = Math.max(-1.0, Math.min(1.0, eyeDir.dot(toTarget)));
        return Math.toDegrees(Math.acos(dot));
    }
}
