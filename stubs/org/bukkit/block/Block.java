// A stand-in for Paper's API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World world, int x, int y, int z) {

    public Material getType() {
        return world.blocks.getOrDefault(this, Material.AIR);
    }

    public void setType(Material type) {
        setType(type, true);
    }

    /**
     * applyPhysics is ignored, and no physics updates happen.
     */
    public void setType(Material type, boolean applyPhysics) {
        if (type.isAir()) {
            world.blocks.remove(this);
        } else {
            world.blocks.put(this, type);
        }
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
