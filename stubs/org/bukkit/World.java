// A stand-in for Paper's API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    /** The non-air blocks, keyed by position. */
    public final Map<Block, Material> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    public final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    public long time;

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public <T> void setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(x, z);
    }

    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        // Drops exactly at the given spot, whereas Bukkit's dropItemNaturally adds a small random
        // offset.
        Item item = new Item(location.clone(), stack);
        entities.add(item);
        return item;
    }

    public record Chunk(int x, int z) {
        public boolean load() {
            return true;
        }
    }
}
