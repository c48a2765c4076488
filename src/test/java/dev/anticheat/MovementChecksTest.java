/*
 * Feeds position packets through move and send to drive each movement check. The tests assert
 * exact violation levels for cheating paths and zero for legitimate ones. Where a check depends on
 * surroundings, blocks are set in the world before the player joins.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 2: the movement checks, fed by position packets. */
class MovementChecksTest extends PluginTest {

    @Test
    void timerFlagsPacketsSentTooOftenAfterTheConfiguredStreak() throws Exception {
        // With no join grace and a streak of 3, fifteen packets 10 ms apart, far more often than
        // one per 50 ms tick, should flag Timer.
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

    @Test
    void speedFlagsASustainedFastWalkButNotAWalkAtWalkingSpeed() throws Exception {
        start(NO_GRACE, NO_PUNISHMENT);
        Player walker = join("Alex");
        // The walker moves 0.2 blocks per packet and stays clean. The runner moves a full block
        // per packet five times and reaches Speed 10.
        for (int i = 1; i <= 5; i++) move(walker, 0.5 + 0.2 * i, 64, 0.5, true);
        Player runner = join("Steve");
        for (int i = 1; i <= 5; i++) move(runner, 0.5 + i, 64, 0.5, true);
        settle();
        assertEquals(0, data(walker).getViolations("Speed"));
        assertEquals(10, data(runner).getViolations("Speed"));
    }

    @Test
    void sprintingASpeedEffectAndCreativeModeRaiseOrLiftTheSpeedLimit() throws Exception {
        start(NO_GRACE, NO_PUNISHMENT);
        Player sprinter = join("Alex");
        sprinter.setSprinting(true);
        Player boosted = join("Bob");
        boosted.setSprinting(true);
        boosted.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1));
        Player creative = join("Carl");
        creative.setGameMode(GameMode.CREATIVE);
        // Steps of 0.3 while sprinting, 0.4 while sprinting with Speed, and a full block in
        // creative all stay under their limits. The boosted player's last move from 1.7 to 2.3 is
        // 0.6 and flags Speed at 2.
        for (int i = 1; i <= 3; i++) {
            move(sprinter, 0.5 + 0.3 * i, 64, 0.5, true);
            move(boosted, 0.5 + 0.4 * i, 64, 0.5, true);
            move(creative, 0.5 + i, 64, 0.5, true);
        }
        move(boosted, 2.3, 64, 0.5, true);
        settle();
        assertEquals(0, data(sprinter).getViolations("Speed"));
        assertEquals(2, data(boosted).getViolations("Speed"));
        assertEquals(0, data(creative).getViolations("Speed"));
    }

    @Test
    void flightFlagsASuddenRiseOrAHoverInMidAirButNotAJumpArc() throws Exception {
        start(NO_GRACE);
        Player jumper = join("Alex");
        // Replays a vanilla jump arc. Velocity starts at 0.42 and each step subtracts 0.08 and
        // multiplies by 0.98: 64.42, then 64.7532, and so on, until the next step would fall to 64
        // and the player lands. The arc must not flag.
        double y = 64, velocity = 0.42;
        while (y + velocity > 64) {
            y += velocity;
            move(jumper, 0.5, y, 0.5, false);
            velocity = (velocity - 0.08) * 0.98;
        }
        move(jumper, 0.5, 64, 0.5, true);
        Player flyer = join("Steve");
        // Steve rises 0.6 in one airborne move and Bob sends eight airborne moves at the same
        // height, so both reach Flight 4. Sam is allowed to fly and makes the same rise unflagged.
        move(flyer, 0.5, 63.9, 0.5, false);
        move(flyer, 0.5, 64.5, 0.5, false);
        Player hoverer = join("Bob");
        for (int i = 0; i < 8; i++) move(hoverer, 0.5, 64, 0.5, false);
        Player allowed = join("Sam");
        allowed.setAllowFlight(true);
        move(allowed, 0.5, 63.9, 0.5, false);
        move(allowed, 0.5, 64.5, 0.5, false);
        settle();
        assertEquals(0, data(allowed).getViolations("Flight"));
        assertEquals(0, data(jumper).getViolations("Flight"));
        assertEquals(4, data(flyer).getViolations("Flight"));
        assertEquals(4, data(hoverer).getViolations("Flight"));
    }

    @Test
    void noFallRecordsAnUndamagedDropAndFlagsItOnceThePlayerHasAnotherViolation() throws Exception {
        start(NO_GRACE);
        Player player = join("Steve");
        // A drop from 69 to 64 with no damage event records a ratio of 0 but no flag.
        for (int y = 69; y > 64; y--) move(player, 0.5, y, 0.5, false);
        move(player, 0.5, 64, 0.5, true);
        settle();
        assertEquals(0.0, data(player).getFallDamageRatio());
        assertEquals(0, data(player).getViolations("NoFall"));

        // With Speed seeded, the same drop now flags NoFall at 4.
        data(player).addViolation("Speed", 2);
        move(player, 0.5, 69, 0.5, false);
        move(player, 0.5, 64, 0.5, true);
        settle();
        assertEquals(4, data(player).getViolations("NoFall"));
    }

    @Test
    void jesusFlagsStandingOnWaterButNotWadingAlongTheBottom() throws Exception {
        start();
        // Water at y 63 under the spawn puts Steve on its surface at 64. Alex stands on stone at
        // 63 inside water at 64, so he is wading along the bottom.
        server.getWorld().getBlockAt(0, 63, 0).setType(Material.WATER);
        server.getWorld().getBlockAt(2, 63, 0).setType(Material.STONE);
        server.getWorld().getBlockAt(2, 64, 0).setType(Material.WATER);
        Player player = join("Steve");
        Player wader = join("Alex");
        for (int i = 0; i < 13; i++) {
            move(player, 0.5, 64, 0.5, true);
            move(wader, 2.5, 64, 0.5, true);
        }
        // Thirteen on-ground moves each bring Steve's Jesus level to 3 and leave Alex at 0.
        assertTrue(await(() -> data(player).getViolations("Jesus") == 3));
        assertEquals(0, data(wader).getViolations("Jesus"));
    }

    @Test
    void spiderFlagsClimbingAWall() throws Exception {
        start();
        // A stone column at x 1 from y 64 to 69 stands beside the player, and six airborne 0.2
        // rises along it flag Spider at 4.
        for (int y = 64; y < 70; y++) server.getWorld().getBlockAt(1, y, 0).setType(Material.STONE);
        Player player = join("Steve");
        for (int i = 1; i <= 6; i++) move(player, 0.5, 64 + 0.2 * i, 0.5, false);
        assertTrue(await(() -> data(player).getViolations("Spider") == 4));
    }

    @Test
    void phaseFlagsStandingInsideBlocks() throws Exception {
        start();
        // Stone at y 64 and 65 fills the space the player's body occupies at the spawn, and four
        // on-ground moves there give Phase 5.
        server.getWorld().getBlockAt(0, 64, 0).setType(Material.STONE);
        server.getWorld().getBlockAt(0, 65, 0).setType(Material.STONE);
        Player player = join("Steve");
        for (int i = 0; i < 4; i++) move(player, 0.5, 64, 0.5, true);
        assertTrue(await(() -> data(player).getViolations("Phase") == 5));
    }

    @Test
    void inventoryMoveFlagsWalkingWithAnInventoryOpen() throws Exception {
        start();
        Player player = join("Steve");
        // The first step, with nothing open, stays clean; after the open event the next step flags
        // InventoryMove at 3.
        move(player, 0.7, 64, 0.5, true);
        assertEquals(0, data(player).getViolations("InventoryMove"));
        server.getPluginManager().callEvent(new InventoryOpenEvent(player));
        move(player, 0.9, 64, 0.5, true);
        assertTrue(await(() -> data(player).getViolations("InventoryMove") == 3));
    }
}
