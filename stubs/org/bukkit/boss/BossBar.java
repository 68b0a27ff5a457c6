// A stand-in for Paper's API.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {

    public final List<Player> players = new ArrayList<>();
    public String title;
    public boolean visible = true;
    public double progress = 1;

    public BossBar(String title) {
        this.title = title;
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) {
            for (Player player : players) {
                player.show("bar: " + title);
            }
        }
        this.title = title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * There is no range check here; Bukkit rejects progress outside 0.0 to 1.0.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void addPlayer(Player player) {
        if (!players.contains(player)) {
            players.add(player);
        }
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    public void removeAll() {
        players.clear();
    }
}
