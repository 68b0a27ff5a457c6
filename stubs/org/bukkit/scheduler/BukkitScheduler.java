// A stand-in for Paper's API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        tasks.put(nextId, new Task(runnable, currentTick + Math.max(1, delay), period));
        return nextId++;
    }

    public int runTaskLater(JavaPlugin plugin, Runnable runnable, long delay) {
        return scheduleSyncRepeatingTask(plugin, runnable, delay, 0);
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /**
     * Paper has no public tick(), so tasks here run only when this is called, once per simulated
     * tick.
     */
    public void tick() {
        currentTick++;
        for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
            Task task = entry.getValue();
            long sinceFirst = currentTick - task.firstTick();
            if (sinceFirst < 0 || !tasks.containsKey(entry.getKey()) || task.period() > 0 && sinceFirst % task.period() != 0) {
                continue;
            }
            if (task.period() <= 0) {
                tasks.remove(entry.getKey());
            }
            task.runnable().run();
        }
    }

    private record Task(Runnable runnable, long firstTick, long period) {
    }
}
