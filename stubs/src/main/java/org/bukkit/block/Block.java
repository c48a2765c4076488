// Stand-in for the Paper API's Block: one position of a world, its type kept by the world.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public Material getType()          { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y, z + face.getModZ());
    }
}
