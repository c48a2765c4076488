// Stand-in for the Paper API's InventoryCloseEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class InventoryCloseEvent extends Event {
    private final HumanEntity player;

    /**
     * Carries no inventory, unlike Paper's.
     */
    public InventoryCloseEvent(HumanEntity player) { this.player = player; }

    public HumanEntity getPlayer() { return player; }
}
