// A stand-in for Paper's API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {

    public final Component displayName;
    public final Map<String, Integer> scores = new HashMap<>();
    public DisplaySlot displaySlot;

    public Objective(Component displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }
}
