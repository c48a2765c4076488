// Stand-in for the Paper API's Entity: state a test sets and the checks read.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final int entityId = NEXT_ID.incrementAndGet();
    private final UUID uniqueId = UUID.randomUUID();
    private volatile Location location;
    private volatile Vector velocity = new Vector(0, 0, 0);
    private volatile boolean onGround = true, inWater, inLava, insideVehicle;
    private volatile float fallDistance;

    public Entity(Location location) { this.location = location.clone(); }

    public int getEntityId()          { return entityId; }
    public UUID getUniqueId()         { return uniqueId; }
    public Location getLocation()     { return location.clone(); }
    public World getWorld()           { return location.getWorld(); }
    /**
     * Returns the stored vector itself, so changing it changes the entity's velocity; Paper
     * returns a new copy on each call.
     */
    public Vector getVelocity()       { return velocity; }
    public boolean isOnGround()       { return onGround; }
    public boolean isInWater()        { return inWater; }
    public boolean isInLava()         { return inLava; }
    public boolean isInsideVehicle()  { return insideVehicle; }
    public float getFallDistance()    { return fallDistance; }
    /** Every entity here is player-sized: 0.6 wide and 1.8 high, standing on its location. */
    public BoundingBox getBoundingBox() {
        return new BoundingBox(location.getX() - 0.3, location.getY(), location.getZ() - 0.3,
                location.getX() + 0.3, location.getY() + 1.8, location.getZ() + 0.3);
    }

    public void teleport(Location to)              { location = to.clone(); }
    public void setVelocity(Vector v)              { velocity = v; }
    public void setOnGround(boolean b)             { onGround = b; }
    public void setInWater(boolean b)              { inWater = b; }
    public void setInLava(boolean b)               { inLava = b; }
    public void setInsideVehicle(boolean b)        { insideVehicle = b; }
    public void setFallDistance(float distance)    { fallDistance = distance; }
}
