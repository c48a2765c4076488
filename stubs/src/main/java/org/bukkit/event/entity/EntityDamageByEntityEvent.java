// Stand-in for the Paper API's EntityDamageByEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        // Cause fixed at ENTITY_ATTACK; Paper's varies.
        super(damagee, DamageCause.ENTITY_ATTACK);
        this.damager = damager;
    }

    public Entity getDamager() { return damager; }
}
