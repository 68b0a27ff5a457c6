// A stand-in for Paper's API.
package org.bukkit;

public enum GameMode { SURVIVAL, ADVENTURE }
