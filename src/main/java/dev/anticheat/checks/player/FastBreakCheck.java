/*
 * Counts finished block breaks (STOP_DESTROY_BLOCK dig packets) per player in one-second windows
 * kept on PlayerData. It calls flag once the count in the current window passes the configured
 * maximum; packets with any other dig status return before the counters are touched.
 */
package dev.anticheat.checks.player;

import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;

public class FastBreakCheck extends BaseCheck {

    public FastBreakCheck(NeuralAntiCheat plugin) {
        super(plugin, "FastBreak", "Player");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("fastbreak")) return;

        EnumWrappers.PlayerDigType status =
                event.getPacket().getPlayerDigTypes().read(0);
        // Only finished digs are counted, so start and abort packets for the same block cannot
        // inflate the tally.
        if (status != EnumWrappers.PlayerDigType.STOP_DESTROY_BLOCK) return;

        int maxPerSec = plugin.getNacConfig().getInt("checks.fastbreak.max-break-per-second", 20);
        long now = System.currentTimeMillis();

        // The window is fixed, not sliding, and opens at the first break more than 1000 ms after
        // the last start; with the start at 0 the first break always opens one. With the default
        // 20, the 21st break inside a window flags, and each later break in it flags again.
        if (now - data.getBreakSecondStart() > 1000) {
            data.setBreakSecondStart(now);
            data.setBreaksThisSecond(0);
        }

        data.setBreaksThisSecond(data.getBreaksThisSecond() + 1);

        if (data.getBreaksThisSecond() > maxPerSec) {
            flag(player, data,
                    String.format("breaks/s=%d (max=%d)", data.getBreaksThisSecond(), maxPerSec),
                    2);
        }
    }
}
