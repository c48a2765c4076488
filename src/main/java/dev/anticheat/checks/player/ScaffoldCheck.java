/*
 * Treats each call as one block placement and marks it suspicious when the player moves fast
 * horizontally while pitch is under 60 degrees. It flags once the share of suspicious placements
 * exceeds the configured ratio.
 */
package dev.anticheat.checks.player;

import com.comphenix.protocol.events.PacketEvent;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class ScaffoldCheck extends BaseCheck {

    public ScaffoldCheck(NeuralAntiCheat plugin) {
        super(plugin, "Scaffold", "Player");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("scaffold")) return;

        Vector vel = player.getVelocity();
        // Horizontal magnitude of the server-side velocity; Y is left out so jumping or falling
        // does not raise it.
        double speed = Math.sqrt(vel.getX() * vel.getX() + vel.getZ() * vel.getZ());
        float pitch = player.getLocation().getPitch();

        // considered suspicious when moving fast while NOT looking down
        boolean movingFast = speed > 0.15;
        boolean notLookingDown = pitch < 60.0f;

        // The ratio is cumulative over every placement since PlayerData was created, so a
        // suspicious first placement gives 1.0 and flags at the default 0.7. After 10 placements
        // with 8 suspicious it is 0.8, reported as "scaffoldRatio=80.0%".
        data.registerBlockPlace(movingFast && notLookingDown);

        double minRatio = plugin.getNacConfig().getMinScaffoldRatio();
        if (data.getScaffoldRatio() > minRatio) {
            flag(player, data,
                    String.format("scaffoldRatio=%.1f%%",
                            data.getScaffoldRatio() * 100),
                    3);
        }
    }
}
