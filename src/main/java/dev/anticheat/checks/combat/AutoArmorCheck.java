/*
 * Flags armor pieces equipped faster than min-equip-ticks apart (default 2). The caller passes an
 * inventory packet; the item is read from its first item field, and anything that is not armor by
 * name is ignored. The current server tick is compared with the last equip tick stored in
 * PlayerData, which is then updated.
 */
package dev.anticheat.checks.combat;

import com.comphenix.protocol.events.PacketEvent;

import dev.anticheat.NeuralAntiCheat;
import dev.anticheat.checks.BaseCheck;
import dev.anticheat.data.PlayerData;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * AutoArmor Check.
 * Detects unrealistically fast armor equipping.
 */
public class AutoArmorCheck extends BaseCheck {

    public AutoArmorCheck(NeuralAntiCheat plugin) {
        super(plugin, "AutoArmor", "Combat");
    }

    public void checkPacket(Player player, PlayerData data, PacketEvent event) {
        if (!isEnabled("autoarmor")) return;

        ItemStack cursor = event.getPacket().getItemModifier().read(0);
        if (cursor == null || cursor.getType() == Material.AIR) return;
        
        Material type = cursor.getType();
        if (!isArmor(type)) return;

        long currentTick = plugin.getServer().getCurrentTick();
        long lastEquip = data.getLastArmorEquipTick();
        long minTicks = plugin.getNacConfig().getInt("checks.autoarmor.min-equip-ticks", 2);

        // A stored tick of 0 means no equip was seen yet; with min 2, an equip at tick 101 after
        // one at 100 gives 1 < 2 and adds weight 3.
        if (lastEquip > 0 && (currentTick - lastEquip) < minTicks) {
            flag(player, data, String.format("equip=%dtick (min=%d)", currentTick - lastEquip, minTicks), 3);
        }

        // Recorded even after a flag, so each equip is compared only with the one before.
        data.setLastArmorEquipTick(currentTick);
    }

    private boolean isArmor(Material m) {
        String n = m.name();
        // Matched by name suffix, so any material ending in these four suffixes counts.
        return n.endsWith("_HELMET") || n.endsWith("_CHESTPLATE") || n.endsWith("_LEGGINGS") || n.endsWith("_BOOTS");
    }
}
