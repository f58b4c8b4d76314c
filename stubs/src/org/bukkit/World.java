// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

/** Stores the blocks that are not air, from height -64 up to 319. */
public final class World {
    private record Position(int x, int y, int z) {}

    private final String name;
    private final Map<Position, Material> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    /** A block outside the height range is not set, as in a real world. */
    public void setType(int x, int y, int z, Material type) {
        if (y < getMinHeight() || y >= getMaxHeight()) return;
        if (type == Material.AIR) blocks.remove(new Position(x, y, z));
        else blocks.put(new Position(x, y, z), type);
    }

    /** How many blocks of each material stand in the world, air left out. */
    public Map<Material, Integer> countBlocks() {
        Map<Material, Integer> counts = new EnumMap<>(Material.class);
        blocks.values().forEach(type -> counts.merge(type, 1, Integer::sum));
        return counts;
    }
}
