/*
 * Tests AutoArmor with armour items carried in window-click packets. It tests FastBow with a
 * use-item packet followed by a shoot-bow event a chosen number of ticks later.
 */
package dev.anticheat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.PacketType;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 5: AutoArmor from window clicks, FastBow from the use-item packet and the shot. */
class ItemChecksTest extends PluginTest {

    @Test
    void twoArmorClicksWithinTheMinimumTicksFlagAutoArmor() throws Exception {
        start();
        Player player = join("Steve");
        server.tick(1);
        // Two armour clicks sent in the same tick fall inside the minimum gap and are expected to
        // flag AutoArmor at 3.
        for (Material armor : new Material[]{Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE}) {
            send(player, PacketType.Play.Client.WINDOW_CLICK, p -> p.getItemModifier().write(0, new ItemStack(armor)));
        }
        assertTrue(await(() -> data(player).getViolations("AutoArmor") == 3));
    }

    @Test
    void aBowShotSoonAfterTheDrawFlagsFastBowAndALateOneDoesNot() throws Exception {
        start();
        Player player = join("Steve");
        server.tick(1);
        send(player, PacketType.Play.Client.USE_ITEM, p -> {});
        // Ten ticks between draw and shot flag nothing, while a three-tick draw raises FastBow to
        // 3.
        server.tick(10);
        server.getPluginManager().callEvent(new EntityShootBowEvent(player));
        assertEquals(0, data(player).getViolations("FastBow"));

        send(player, PacketType.Play.Client.USE_ITEM, p -> {});
        server.tick(3);
        server.getPluginManager().callEvent(new EntityShootBowEvent(player));
        assertEquals(3, data(player).getViolations("FastBow"));
    }
}
