/*
 * Exercises KillAura and Reach by sending attack packets toward mobs placed in front of, beside
 * and behind a player facing +z, plus arm-swing packets for the clicks-per-second limit. mob
 * spawns a living entity at height 64. attack sends a USE_ENTITY packet with the ATTACK action and
 * the target's entity id.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 3: KillAura and Reach from attack and arm-swing packets. The attacker looks toward +z. */
class CombatChecksTest extends PluginTest {

    LivingEntity mob(double x, double z) {
        LivingEntity mob = new LivingEntity(at(x, 64, z));
        server.getWorld().addEntity(mob);
        return mob;
    }

    void attack(Player player, Entity target) throws InterruptedException {
        send(player, PacketType.Play.Client.USE_ENTITY, p -> {
            p.getIntegers().write(0, target.getEntityId());
            p.getEnumEntityUseActions().write(0, new WrappedEnumEntityUseAction(EnumWrappers.EntityUseAction.ATTACK));
        });
    }

    @Test
    void bothReachesFlagAnAttackFiveBlocksAwayButNotOneThreeAway() throws Exception {
        start();
        Player player = join("Steve");
        // A mob at z 3.5 flags neither check. One at z 5.5 is expected to raise both, Reach to 4
        // and KillAura to 3.
        attack(player, mob(0.5, 3.5));
        settle();
        assertEquals(0, data(player).getViolations("Reach"));
        assertEquals(0, data(player).getViolations("KillAura"));
        attack(player, mob(0.5, 5.5));
        assertTrue(await(() -> data(player).getViolations("Reach") == 4));
        assertEquals(3, data(player).getViolations("KillAura"));
    }

    @Test
    void anAttackBehindThePlayerFlagsTheAngle() throws Exception {
        start();
        Player player = join("Steve");
        // A mob at negative z is behind a player facing +z, so KillAura flags at 4 on the angle
        // while Reach stays 0.
        attack(player, mob(0.5, -1.5));
        assertTrue(await(() -> data(player).getViolations("KillAura") == 4));
        assertEquals(0, data(player).getViolations("Reach"));
    }

    @Test
    void alternatingTargetsFlagMultiTargetOnceThePlayerHasViolations() throws Exception {
        start();
        Player player = join("Steve");
        // Speed 4 is seeded first because multi-target only flags once the player already has
        // violations. Four hits then alternate between two mobs a block apart, one tick apart.
        data(player).addViolation("Speed", 4);
        LivingEntity first = mob(0.5, 2.5), second = mob(1.5, 2.5);
        for (int hit = 0; hit < 4; hit++) {
            attack(player, hit % 2 == 0 ? first : second);
            server.tick(1);
        }
        assertTrue(await(() -> data(player).getViolations("KillAura") == 4));
    }

    @Test
    void armSwingsAboveMaxCpsFlagCpsOnTheNextAttack() throws Exception {
        start();
        Player player = join("Steve");
        // Twenty-one swings come before a single attack; KillAura reaches 2 only once that attack
        // is processed.
        for (int i = 0; i < 21; i++) send(player, PacketType.Play.Client.ARM_ANIMATION, p -> {});
        attack(player, mob(0.5, 2.5));
        assertTrue(await(() -> data(player).getViolations("KillAura") == 2));
    }
}
