// A stand-in for the Paper server: loads the plugin as Paper does and runs it.
package org.bukkit;

import com.mojang.brigadier.tree.CommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    public final World world = new World();
    public final List<Player> players = new ArrayList<>();
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final List<BossBar> bossBars = new ArrayList<>();
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    private final CommandNode<CommandSourceStack> commandRoot = new CommandNode<>(null, null);
    private JavaPlugin plugin;

    public Server() {
        Bukkit.server = this;
    }

    /** Loads the plugin as Paper does: plugin.yml's main class, onEnable, the COMMANDS lifecycle event. */
    public void load() throws Exception {
        // Only the main: line of plugin.yml is read, and onLoad is never called; Paper calls
        // onLoad before onEnable.
        String pluginYml = new String(Server.class.getResourceAsStream("/plugin.yml").readAllBytes(), StandardCharsets.UTF_8);
        String main = pluginYml.lines().filter(line -> line.startsWith("main:")).findFirst().orElseThrow().substring(5).trim();
        plugin = (JavaPlugin) Class.forName(main).getConstructor().newInstance();
        plugin.onEnable();
        plugin.getLifecycleManager().fire(new LifecycleEvents.CommandsEvent(new Commands(commandRoot)));
    }

    public Player join(String name) {
        // Every player joins at the fixed spot (0.5, 64, 0.5), whereas a real server uses the
        // player's saved position or the world spawn.
        Player player = new Player(name, new Location(world, 0.5, 64, 0.5));
        players.add(player);
        world.entities.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.remove();
    }

    /** Runs a command line for the sender; a refused one tells the sender what is wrong. */
    public void dispatch(CommandSender sender, String line) {
        try {
            commandRoot.execute(line, new CommandSourceStack(sender));
        } catch (IllegalArgumentException exception) {
            sender.sendMessage(Component.text(exception.getMessage()));
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Joins the players named as arguments, then runs 20 ticks a second and each console line until stop. */
    public static void main(String[] arguments) throws Exception {
        Server server = new Server();
        server.load();
        for (String name : arguments) {
            server.join(name);
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            while (input.ready()) {
                String line = input.readLine();
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                server.dispatch(server.console, line);
            }
            server.scheduler.tick();
            Thread.sleep(50);
        }
    }
}
