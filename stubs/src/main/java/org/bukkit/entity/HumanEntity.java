// Stand-in for the Paper API's HumanEntity.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    private volatile GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(Location location) { super(location); }

    public GameMode getGameMode()         { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
}
