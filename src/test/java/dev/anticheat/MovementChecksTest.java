package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 2: the movement checks, fed by position packets. */
class MovementChecksTest extends PluginTest {

    @Test
    void timerFlagsPacketsSentTooOftenAfterTheConfiguredStreak() throws Exception {
        start("anticheat.checks.timer.join-grace-ms: 0", "anticheat.checks.timer.required-streak: 3");
        Player player = join("Steve");
        for (int i = 0; i < 15; i++) {
            send(player, PacketType.Play.Client.POSITION, p -> {
                p.getDoubles().write(0, 0.5).write(1, 64.0).write(2, 0.5);
                p.getBooleans().write(0, true);
            });
            Thread.sleep(10);
        }
        assertTrue(await(() -> data(player).getViolations("Timer") > 0));
    }
}
