/*
 * Counts consecutive updates where both the feet block and the block above are solid and not
 * exempt, and flags once the count passes the configured minimum. The count lives in the player's
 * data, and any exempt or non-solid block resets it.
 */
package dev.anticheat.checks.movement;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Flags players whose feet and head blocks have both been solid for more than
 * {@code min-phase-ticks} consecutive ticks, ignoring fluid/slabs/stairs and similar blocks.
 */
public class PhaseCheck extends BaseCheck {

    public PhaseCheck(NeuralAntiCheat plugin) { super(plugin, "Phase", "Movement"); }

    public void check(Player player, PlayerData data, Location to, boolean onGround) {
        if (!isEnabled("phase")) return;
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return;
        // This return leaves phaseTicks unchanged, so a streak resumes after lag.
        if (isLagging(data)) return;

        Material block = to.getBlock().getType();
        Material head  = to.clone().add(0, 1, 0).getBlock().getType();

        // Permit passable / fluid / slab / stair blocks
        if (isPassable(block) || isPassable(head)) {
            data.setPhaseTicks(0);
            return;
        }

        if (block.isSolid() && head.isSolid()) {
            data.setPhaseTicks(data.getPhaseTicks() + 1);
            int minTicks = plugin.getNacConfig().getMinPhaseTicks();
            if (data.getPhaseTicks() > minTicks) {
                flag(player, data, "inside=" + block.name(), 5);
                // Resetting after a flag makes a player who stays inside repeat the full count.
                // With minTicks 3, flags come on the fourth, eighth and every further fourth
                // update.
                data.setPhaseTicks(0);
            }
        } else {
            data.setPhaseTicks(0);
        }
    }

    private boolean isPassable(Material m) {
        // Matching substrings of the enum name also exempts any material whose name contains these
        // words.
        return !m.isSolid()
                || m == Material.WATER || m == Material.LAVA
                || m.name().contains("SLAB") || m.name().contains("STAIR")
                || m.name().contains("DOOR") || m.name().contains("GATE")
                || m == Material.COBWEB || m == Material.SNOW;
    }
}
