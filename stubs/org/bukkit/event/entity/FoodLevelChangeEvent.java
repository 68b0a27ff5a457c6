// A stand-in for Paper's API.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

/**
 * Carries no entity or food level, unlike Paper's event.
 */
public class FoodLevelChangeEvent extends Event {
}
