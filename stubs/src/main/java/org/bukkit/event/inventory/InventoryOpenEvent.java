// Stand-in for the Paper API's InventoryOpenEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class InventoryOpenEvent extends Event {
    private final HumanEntity player;

    /**
     * Carries no inventory, unlike Paper's.
     */
    public InventoryOpenEvent(HumanEntity player) { this.player = player; }

    public HumanEntity getPlayer() { return player; }
}
