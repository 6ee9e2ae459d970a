// Stand-in for Bukkit's World: a border and the loaded chunks.
package org.bukkit;

import java.util.LinkedHashSet;
import java.util.Set;

public class World {
    private final WorldBorder border = new WorldBorder();
    private final Set<Chunk> loaded = new LinkedHashSet<>();

    public WorldBorder getWorldBorder() {
        return border;
    }

    /**
     * Returns the chunk unloaded, where Bukkit's getChunkAt loads it first.
     */
    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public Chunk[] getLoadedChunks() {
        return loaded.toArray(new Chunk[0]);
    }

    public record Chunk(World world, int x, int z) {
        public boolean load(boolean generate) {
            return world.loaded.add(this);
        }
    }
}
