/*
 * Fires server events directly through the plugin manager and checks the fall-damage ratio, the
 * no-knockback streak and the inventory-open state kept in each player's data.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.junit.jupiter.api.Test;

/** Job 6: the checks fed by server events. */
class EventChecksTest extends PluginTest {

    @Test
    void oneFallDamageEventCountsOnceInTheRatio() throws Exception {
        start();
        Player player = join("Steve");
        // Seeds one undamaged fall of 5. The FALL damage event adds one damaged fall, so the ratio
        // is 1 of 2 = 0.5; counting the event twice would give a different ratio.
        data(player).registerFallDamage(false, 5);
        player.setFallDistance(5);

        server.getPluginManager().callEvent(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL));
        assertEquals(0.5, data(player).getFallDamageRatio());
    }

    @Test
    void threeHitsWithoutKnockbackOnAnAirbornePlayerFlagAntiKnockback() throws Exception {
        start();
        Player attacker = join("Alex");
        Player victim = join("Steve");
        // The victim stays airborne. Each hit plus two ticks should grow the no-knockback streak
        // by one, leaving AntiKnockback at 3 after the third hit.
        victim.setOnGround(false);
        for (int hit = 1; hit <= 3; hit++) {
            server.getPluginManager().callEvent(new EntityDamageByEntityEvent(attacker, victim));
            server.tick(2);
            assertEquals(hit, data(victim).getNoKbStreak());
        }
        assertEquals(3, data(victim).getViolations("AntiKnockback"));
    }

    @Test
    void inventoryOpenAndCloseAreTracked() throws Exception {
        start();
        Player player = join("Steve");
        // Open and close must each flip the flag, so a missed close would leave it true.
        server.getPluginManager().callEvent(new InventoryOpenEvent(player));
        assertTrue(data(player).isInventoryOpen());
        server.getPluginManager().callEvent(new InventoryCloseEvent(player));
        assertFalse(data(player).isInventoryOpen());
    }
}
