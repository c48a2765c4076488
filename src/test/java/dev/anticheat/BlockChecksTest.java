/*
 * Drives FastPlace, Scaffold and FastBreak with place and dig packets and asserts the exact
 * violation level each reaches under the default configuration.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** Job 4: FastPlace, Scaffold and FastBreak from place and dig packets. */
class BlockChecksTest extends PluginTest {

    @Test
    void morePlacementsPerSecondThanAllowedFlagFastPlace() throws Exception {
        start();
        Player player = join("Steve");
        // Seventeen placements sent back to back are expected to leave FastPlace at exactly 2.
        for (int i = 0; i < 17; i++) place(player);
        assertTrue(await(() -> data(player).getViolations("FastPlace") == 2));
    }

    @Test
    void placementsWhileMovingFastAndLookingAheadFlagScaffold() throws Exception {
        start();
        Player player = join("Steve");
        player.setVelocity(new Vector(0.3, 0, 0));
        // Pitch 80 looks nearly straight down. The first three placements leave Scaffold at 0, and
        // only the fourth raises it to 3.
        player.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 80));
        place(player);
        player.teleport(at(0.5, 64, 0.5));
        for (int i = 0; i < 2; i++) place(player);
        settle();
        assertEquals(0, data(player).getViolations("Scaffold"));
        place(player);
        assertTrue(await(() -> data(player).getViolations("Scaffold") == 3));
    }

    @Test
    void moreFinishedDigsPerSecondThanAllowedFlagFastBreak() throws Exception {
        start();
        Player player = join("Steve");
        // Sends 21 packets of every dig type, so the finished digs exceed the limit whichever type
        // counts; FastBreak is expected at 2.
        for (EnumWrappers.PlayerDigType type : EnumWrappers.PlayerDigType.values()) {
            for (int i = 0; i < 21; i++) send(player, PacketType.Play.Client.BLOCK_DIG, p -> p.getPlayerDigTypes().write(0, type));
        }
        assertTrue(await(() -> data(player).getViolations("FastBreak") == 2));
    }
}
