// A stand-in for Paper's API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender {

    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    public boolean op;
    public GameMode gameMode = GameMode.SURVIVAL;
    public Scoreboard scoreboard;
    public final PlayerInventory inventory = new PlayerInventory();
    public final List<String> shown = new ArrayList<>();
    public final List<Location> particles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public boolean isOnGround() {
        // Paper's isOnGround reports the flag sent by the client, but this stub instead checks
        // whether the block one below is not air.
        return location.clone().add(0, -1, 0).getBlock().getType() != Material.AIR;
    }

    public boolean teleport(Location target) {
        // This always succeeds, unlike Paper, where teleport can return false.
        location = target.clone();
        return true;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
        particles.add(new Location(location.getWorld(), x, y, z));
    }

    @Override
    public void sendMessage(Component message) {
        // Any component that is not a TextComponent throws here, though Paper accepts every
        // component.
        show(((TextComponent) message).content());
    }

    public void showTitle(Title title) {
        show("title: " + ((TextComponent) title.title()).content() + " / " + ((TextComponent) title.subtitle()).content());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public void show(String line) {
        shown.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
