/*
 * Counts consecutive updates where an airborne player rises with vertical speed of at least 0.08,
 * moves horizontally no faster than 3.5 and has a solid wall beside the feet block. It flags once
 * the count passes the configured minimum. Failed conditions from the ground test onward reset the
 * count; the earlier skips leave it.
 */
package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public class SpiderCheck extends BaseCheck {

    public SpiderCheck(NeuralAntiCheat plugin) { super(plugin, "Spider", "Movement"); }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("spider")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;
        // These returns keep wallTicks, so a streak resumes after climbing, swimming or lag.
        if (player.isFlying() || player.isClimbing()) return;
        if (player.isInWater() || player.isInLava()) return;

        if (isLagging(data)) return;
        if (onGround) { data.setWallTicks(0); return; }
        if (data.getVerticalSpeed() <= 0) { data.setWallTicks(0); return; }

        double hSpeed = data.getHorizontalSpeed();
        // Skip fast horizontal movement
        if (hSpeed > 3.5) { data.setWallTicks(0); return; }

        // Must have a solid face adjacent
        if (!isAdjacentSolid(to)) { data.setWallTicks(0); return; }

        double velY = data.getVerticalSpeed();
        // Ignore slow upward movement
        if (velY < 0.08) { data.setWallTicks(0); return; }

        data.setWallTicks(data.getWallTicks() + 1);

        int minTicks = plugin.getNacConfig().getMinWallTicks();
        // The test is strictly greater and the count isn't reset, so with minTicks 5 every rising
        // tick from the sixth flags.
        if (data.getWallTicks() > minTicks) {
            flag(player, data, String.format("wallTicks=%d vy=%.2f hSpeed=%.2f",
                    data.getWallTicks(), velY, hSpeed), 4);
        }
    }

    private boolean isAdjacentSolid(Location loc) {
        Block b = loc.getBlock();
        for (BlockFace face : new BlockFace[]{
                BlockFace.NORTH, BlockFace.SOUTH,
                BlockFace.EAST,  BlockFace.WEST
        }) {
            Block rel = b.getRelative(face);
            // Only the four sides of the feet block are tested, never the head level.
            if (rel.getType().isSolid() && !rel.getType().name().contains("DOOR")
                    && !rel.getType().name().contains("GATE")
                    && !rel.getType().name().contains("FENCE")) return true;
        }
        return false;
    }
}
