// A stand-in for Paper's API.
package org.bukkit.scoreboard;

public enum Criteria { DUMMY }
