// A stand-in for Paper's API.
package org.bukkit;

public enum Particle {
    DUST;

    public record DustOptions(Color color, float size) {
    }
}
