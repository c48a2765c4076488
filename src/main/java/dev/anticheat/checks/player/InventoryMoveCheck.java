/*
 * Keeps an inventory-open flag on PlayerData in step with Bukkit inventory open and close events.
 * Separately, check flags a player whose horizontal speed exceeds the configured minimum. check
 * tests speed alone and never reads the open flag itself.
 */
package dev.anticheat.checks.player;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

public class InventoryMoveCheck extends BaseCheck implements Listener {

    public InventoryMoveCheck(NeuralAntiCheat plugin) {
        super(plugin, "InventoryMove", "Player");
    }

    @EventHandler
    public void onOpen(InventoryOpenEvent event) {
        // Only Player holders update the flag; any other human entity is ignored.
        if (!(event.getPlayer() instanceof Player player)) return;
        plugin.getPlayerDataManager().get(player).setInventoryOpen(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        plugin.getPlayerDataManager().get(player).setInventoryOpen(false);
    }

    /**
     * speed is in blocks per second as derived in PlayerData.updateMovement (distance per update
     * times 20). So the default 0.5 is crossed by moving just over 0.025 blocks in one movement
     * update.
     */
    public void check(Player player, PlayerData data) {
        if (!isEnabled("inventorymove")) return;

        double speed = data.getHorizontalSpeed();
        double minSpeed = plugin.getNacConfig().getInventoryMoveMinSpeed();

        if (speed > minSpeed) {
            flag(player, data,
                    String.format("speed=%.2f with inventory open", speed),
                    3);
        }
    }
}
