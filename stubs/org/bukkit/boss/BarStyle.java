// A stand-in for Paper's API.
package org.bukkit.boss;

public enum BarStyle { SOLID }
