/*
 * Flags bow shots drawn for fewer than min-draw-ticks server ticks (default 10). On each shot by a
 * player, the current tick is compared with the draw tick that PlayerData holds.
 */
package dev.anticheat.checks.combat;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;

/**
 * FastBow Check.
 * Detects bows being fired with unrealistic draw-time.
 */
public class FastBowCheck extends BaseCheck implements Listener {

    public FastBowCheck(NeuralAntiCheat plugin) {
        super(plugin, "FastBow", "Combat");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        if (!isEnabled("fastbow")) return;
        // Non-player shooters such as skeletons leave here.
        if (!(event.getEntity() instanceof Player player)) return;

        PlayerData data = plugin.getPlayerDataManager().get(player);
        long drawTick = data.getBowDrawTick();
        long now = plugin.getServer().getCurrentTick();
        long minTicks = plugin.getNacConfig().getInt("checks.fastbow.min-draw-ticks", 10);

        // A draw tick of 0 means none is recorded; a draw at tick 200 and a shot at 205 gives 5 <
        // 10, adding weight 3.
        if (drawTick > 0 && (now - drawTick) < minTicks) {
            flag(player, data, String.format("drawTime=%dtick (min=%d)", now - drawTick, minTicks), 3);
        }
    }
}
