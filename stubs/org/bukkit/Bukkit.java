// A stand-in for Paper's API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    static Server server;

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bossBar = new BossBar(title);
        server.bossBars.add(bossBar);
        return bossBar;
    }

    public static List<World> getWorlds() {
        return List.of(server.world);
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    /**
     * Returns a mutable copy, whereas Bukkit returns an unmodifiable view of the online players.
     */
    public static List<Player> getOnlinePlayers() {
        return new ArrayList<>(server.players);
    }

    public static ScoreboardManager getScoreboardManager() {
        // Creates a new manager on every call, whereas Bukkit returns the server's single manager.
        return new ScoreboardManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static void broadcast(Component message) {
        server.console.sendMessage(message);
        for (Player player : server.players) {
            player.sendMessage(message);
        }
    }

    public static Player getPlayer(UUID uniqueId) {
        for (Player player : server.players) {
            if (player.getUniqueId().equals(uniqueId)) {
                return player;
            }
        }
        return null;
    }
}
