// A stand-in for Paper's API.
package org.bukkit;

public record GameRule<T>(String name) {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle");
}
