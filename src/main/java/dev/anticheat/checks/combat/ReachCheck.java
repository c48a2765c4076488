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

/**
 * Reach Check — Packet-based, lag-compensated.
 * Checks distance between player eye and the attacked entity's hitbox.
 */
public class ReachCheck extends BaseCheck {

    public ReachCheck(NeuralAntiCheat plugin) {
        super(plugin, "Reach", "Combat");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("reach")) return;

        WrappedEnumEntityUseAction action =
                event.getPacket().getEnumEntityUseActions().read(0);
        if (action.getAction() != EnumWrappers.EntityUseAction.ATTACK) return;

        // Get target entity ID from packet
        int entityId = event.getPacket().getIntegers().read(0);

        // Capture eye location and reach limit before switching threads
        Location eyeLoc = player.getEyeLocation().clone();
        // For example 100 ms ping adds 0.05 blocks to the configured reach.
        double pingBuffer = data.getPing() / 1000.0 * 0.5;
        double maxReach = plugin.getNacConfig().getMaxReach("reach") + pingBuffer;

        // Find target entity by ID in player's world on the main thread
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!player.isOnline()) return;
            Entity target = null;
            for (Entity e : player.getWorld().getEntities()) {
                if (e.getEntityId() == entityId) {
                    target = e;
                    break;
                }
            }
            if (!(target instanceof LivingEntity)) return;
            double reach = reachTo(eyeLoc, target);

            if (reach > maxReach) {
                // The configured reach is read again here only for the message, so it may differ
                // from the value captured before the task was scheduled.
                flag(player, data, String.format("reach=%.2f (max=%.2f+%.2fping)",
                        reach, plugin.getNacConfig().getMaxReach("reach"), pingBuffer), 4);
            }
        });
    }
}
