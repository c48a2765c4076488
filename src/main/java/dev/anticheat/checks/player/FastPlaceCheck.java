/*
 * Counts every packet handed to checkPacket as one placement inside a one-second window on
 * PlayerData, and flags when the window's count passes the configured maximum. Unlike the break
 * check, nothing in the packet is inspected, so the caller decides what counts. The server's
 * current tick is then stored as the last place time.
 */
package dev.anticheat.checks.player;

import com.comphenix.protocol.events.PacketEvent;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.entity.Player;

public class FastPlaceCheck extends BaseCheck {

    public FastPlaceCheck(NeuralAntiCheat plugin) {
        super(plugin, "FastPlace", "Player");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("fastplace")) return;

        int maxPerSec = plugin.getNacConfig().getInt("checks.fastplace.max-place-per-second", 16);
        long now = System.currentTimeMillis();

        // Same fixed window as the break counter: with the default 16, the 17th placement within
        // 1000 ms of the window start flags.
        if (now - data.getPlaceSecondStart() > 1000) {
            data.setPlaceSecondStart(now);
            data.setPlacesThisSecond(0);
        }

        data.setPlacesThisSecond(data.getPlacesThisSecond() + 1);

        if (data.getPlacesThisSecond() > maxPerSec) {
            flag(player, data,
                    String.format("places/s=%d (max=%d)", data.getPlacesThisSecond(), maxPerSec),
                    2);
        }

        // Stored on every enabled call, whether or not this call flagged.
        data.setLastPlaceTick(plugin.getServer().getCurrentTick());
    }
}
