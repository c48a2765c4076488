// Stand-in for the Paper API's LivingEntity.
package org.bukkit.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private volatile boolean gliding, climbing;

    public LivingEntity(Location location) { super(location); }

    /** The location 1.62 blocks above the feet, a player's eye height. */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public PotionEffect getPotionEffect(PotionEffectType type)  { return effects.get(type); }
    public boolean hasPotionEffect(PotionEffectType type)       { return effects.containsKey(type); }
    public void addPotionEffect(PotionEffect effect)            { effects.put(effect.getType(), effect); }
    public boolean isGliding()              { return gliding; }
    public boolean isClimbing()             { return climbing; }
    public void setGliding(boolean b)       { gliding = b; }
    public void setClimbing(boolean b)      { climbing = b; }
}
