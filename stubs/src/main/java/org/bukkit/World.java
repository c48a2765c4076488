// Stand-in for the Paper API's World: block types by position (air where none was set) and entities.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
    private final Map<List<Integer>, Material> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    public List<Entity> getEntities() { return List.copyOf(entities); }

    public void addEntity(Entity entity)    { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }
}
