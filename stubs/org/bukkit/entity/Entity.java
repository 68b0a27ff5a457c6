// A stand-in for Paper's API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {

    protected Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public void remove() {
        location.getWorld().entities.remove(this);
    }
}
