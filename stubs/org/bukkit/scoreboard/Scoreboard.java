// A stand-in for Paper's API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Scoreboard {

    public final Map<String, Objective> objectives = new HashMap<>();

    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objective objective = new Objective(displayName);
        // A duplicate name replaces the old objective here, but Paper throws
        // IllegalArgumentException.
        objectives.put(name, objective);
        return objective;
    }

    public void resetScores(String entry) {
        for (Objective objective : objectives.values()) {
            objective.scores.remove(entry);
        }
    }

    public Set<String> getEntries() {
        Set<String> entries = new HashSet<>();
        for (Objective objective : objectives.values()) {
            entries.addAll(objective.scores.keySet());
        }
        return entries;
    }
}
