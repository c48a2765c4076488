// Stand-in for the Paper API's EntityShootBowEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

public class EntityShootBowEvent extends Event {
    private final LivingEntity entity;

    /**
     * Only the shooter, unlike Paper's.
     */
    public EntityShootBowEvent(LivingEntity entity) { this.entity = entity; }

    public LivingEntity getEntity() { return entity; }
}
