// A stand-in for Paper's API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Holds no from or to location, unlike Paper's event.
 */
public class PlayerPortalEvent extends PlayerEvent {

    public PlayerPortalEvent(Player player) {
        super(player);
    }
}
