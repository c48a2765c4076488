package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class JesusCheck extends BaseCheck {

    public JesusCheck(NeuralAntiCheat plugin) { super(plugin, "Jesus", "Movement"); }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("jesus")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;
        if (player.isFlying()) return;

        Block block = to.getBlock();
        // Also probes 0.1 below the feet so a player standing on the water surface, whose own
        // block is air, still counts as on water.
        Block below = to.clone().add(0, -0.1, 0).getBlock();
        boolean onWater = block.getType() == Material.WATER
                || below.getType() == Material.WATER;

        // Leaving water resets the streak, so only consecutive water ticks count toward the
        // threshold.
        if (!onWater) { data.setWaterTicks(0); return; }

        data.setWaterTicks(data.getWaterTicks() + 1);
        double vertSpeed = data.getVerticalSpeed();

        int minTicks = plugin.getNacConfig().getMinWaterTicks();
        // On water, not moving down, on ground — classic Jesus indicator. Water must be below the
        // feet too, since a player wading along the bottom stands on ground with water around.
        if (data.getWaterTicks() > minTicks && vertSpeed >= 0 && onGround
                && below.getType() == Material.WATER) {
            flag(player, data, String.format("waterTicks=%d vy=%.2f", data.getWaterTicks(), vertSpeed), 3);
        }
    }
}
