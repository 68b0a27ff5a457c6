/*
 * Runs a timed race in which each online player gets a bedrock lane at y 100, spaced 20 blocks
 * apart in X, and is scored by the largest Z distance from that lane at which they stood on
 * ground. An operator-only /voidrace command starts, resets and tunes the round. startChallenge
 * builds the lanes, assigns players and schedules a repeating task that clamps players to their
 * lane, draws borders, updates scores, and once per second drops random items and counts down.
 * Event handlers adjust void falls, portals, hunger, block placing and breaking, joins and
 * respawns depending on whether a round is running. playerSpawnMap marks who takes part, and
 * lobbyWaiters holds late joiners shown on the waiting sidebar.
 */
package org.galnezo.voidRaceChallenge;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public final class VoidRaceChallenge extends JavaPlugin implements Listener {

    /**
     * True only between startChallenge and stopChallenge; the tick task and most event handlers
     * check it first.
     */
    private boolean active = false;
    /**
     * Round length in seconds; the duration command stores minutes times 60, so the default is one
     * hour.
     */
    private int durationSetting = 3600;
    /**
     * Seconds remaining, decremented once per second by the tick task and shown on the boss bar.
     */
    private int timeLeft = 3600;
    /**
     * Seconds between item drops, compared against timeLeft with modulo, so a drop happens
     * whenever timeLeft is a multiple of it.
     */
    private int itemInterval = 10;
    /**
     * Applied as the KEEP_INVENTORY game rule at start, and read directly by the void handler, so
     * changing it mid-round affects void falls at once.
     */
    private boolean keepInventorySetting = true;
    /**
     * Scheduler id of the repeating round task, with -1 meaning none is scheduled.
     */
    private int taskId = -1;
    /**
     * Game ticks counted in steps of 5, so it reaches 20 on every fourth run of the 5-tick task,
     * which is one second.
     */
    private long tickCounter = 0;

    /**
     * Maps each participant to the platform centre of their lane; a key here is what makes a
     * player a participant.
     */
    private final Map<UUID, Location> playerSpawnMap = new HashMap<>();
    /**
     * Centres of all generated lane platforms, kept after a round so reset and the protection
     * check can still use them.
     */
    private final List<Location> allLanes = new ArrayList<>();
    /**
     * Players shielded from all non-void damage for 3 seconds after a void teleport.
     */
    private final Set<UUID> protectionCooldown = new HashSet<>();
    /**
     * Players who joined or overflowed while a round was running; only they appear on the waiting
     * sidebar during a round.
     */
    private final Set<UUID> lobbyWaiters = new HashSet<>();
    /**
     * Locations of blocks players placed in their lane during a round, removed again on the next
     * start or reset.
     */
    private final Set<Location> placedBlocks = new HashSet<>();

    private Scoreboard scoreboard;
    private Objective distanceObjective;
    private Scoreboard waitingScoreboard;
    private Objective waitingObjective;
    private BossBar timerBar;
    private Location lobbyLocation;

    /**
     * Lane centres sit at x = 0, 20, 40 and so on, so a lane spanning 10 blocks either side just
     * touches its neighbour.
     */
    private static final int LANE_GAP = 20;
    /**
     * Half-width of a lane in blocks, used for clamping, block placement, border particles and
     * reset clearing.
     */
    private static final int X_BOUNDARY = 10;
    private static final int TOTAL_LANES = 20;
    /**
     * Extra Z blocks cleared beyond the furthest recorded distance of a lane, and behind the
     * platform down to z = -25.
     */
    private static final int CLEANUP_MARGIN = 25;

    @Override
    public void onEnable() {
        // Scoreboards are created before any player is given the waiting board below.
        setupScoreboard();
        timerBar = Bukkit.createBossBar("🏁 Void Race", BarColor.WHITE, BarStyle.SOLID);
        timerBar.setVisible(false);

        // Everything, including lobby and lanes, is built in the first loaded world.
        World world = Bukkit.getWorlds().get(0);
        // Lobby stands at x 0, y 150, z -20; the bedrock floor sits one block below at y 149.
        lobbyLocation = new Location(world, 0, 150, -20);

        // Stabile Lobby-Bühne aus Bedrock
        for (int x = -2; x <= 2; x++) {
            // A 5 by 5 floor from -2 to 2 on both axes, matching the radius 2 used by
            // isProtectedPlatformBlock.
            for (int z = -2; z <= 2; z++) {
                lobbyLocation.clone().add(x, -1, z).getBlock().setType(Material.BEDROCK);
            }
        }

        Bukkit.getPluginManager().registerEvents(this, this);
        registerCommands();
        // Gives players already online when the plugin enables the waiting sidebar, since no join
        // event fires for them.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(waitingScoreboard);
        }
        updateWaitingScoreboard();
    }

    private void setupScoreboard() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        scoreboard = manager.getNewScoreboard();
        distanceObjective = scoreboard.registerNewObjective("distance", Criteria.DUMMY,
                Component.text("--- MAX DISTANZ ---", NamedTextColor.GOLD, TextDecoration.BOLD));
        distanceObjective.setDisplaySlot(DisplaySlot.SIDEBAR);

        waitingScoreboard = manager.getNewScoreboard();
        waitingObjective = waitingScoreboard.registerNewObjective("waiting", Criteria.DUMMY,
                Component.text("--- WAITING ---", NamedTextColor.AQUA, TextDecoration.BOLD));
        waitingObjective.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    private void registerCommands() {
        // Paper registers Brigadier commands through the COMMANDS lifecycle event; the requires
        // clause limits every subcommand to operators and the console.
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            Commands commands = event.registrar();

            commands.register(
                    Commands.literal("voidrace")
                            .requires(source -> source.getSender().isOp() || source.getSender() instanceof ConsoleCommandSender)
                            .then(Commands.literal("start").executes(ctx -> { startChallenge(); return 1; }))
                            .then(Commands.literal("reset")
                                    .executes(ctx -> {
                                        // Reset also stops a running round through
                                        // stopChallenge(false), so no winner is announced.
                                        resetWorld();
                                        return 1;
                                    }))
                            .then(Commands.literal("interval")
                                    .then(Commands.argument("sekunden", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                // The argument type rejects values below 1, so the
                                                // modulo in the tick task never divides by zero.
                                                itemInterval = IntegerArgumentType.getInteger(ctx, "sekunden");
                                                return 1;
                                            })))
                            .then(Commands.literal("duration")
                                    .then(Commands.argument("minuten", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                // Minutes are turned into seconds, for example 5
                                                // becomes 300.
                                                durationSetting = IntegerArgumentType.getInteger(ctx, "minuten") * 60;
                                                // timeLeft is overwritten too, so using this during
                                                // a round restarts the countdown at the new length.
                                                timeLeft = durationSetting;
                                                return 1;
                                            })))
                            .then(Commands.literal("keepinventory")
                                    .then(Commands.argument("enabled", BoolArgumentType.bool())
                                            .executes(ctx -> {
                                                keepInventorySetting = BoolArgumentType.getBool(ctx, "enabled");
                                                String status = keepInventorySetting ? "AN" : "AUS";
                                                Bukkit.broadcast(Component.text("KeepInventory wurde auf " + status + " gesetzt!", NamedTextColor.YELLOW));
                                                return 1;
                                            })))
                            .build(),
                    "VoidRace Steuerung"
            );
        });
    }

    /**
     * Removes item entities only from the first world.
     */
    private void clearDroppedItems() {
        World world = Bukkit.getWorlds().get(0);
        for (Entity entity : world.getEntities()) {
            if (entity instanceof Item) {
                entity.remove();
            }
        }
    }

    /**
     * Removes every entity except players in every world, including mobs and dropped items.
     */
    private void clearNonPlayerEntities() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (!(entity instanceof Player)) {
                    entity.remove();
                }
            }
        }
    }

    /**
     * Prepares the world, lanes and players for a round, then starts the 5-tick loop that drives
     * it; does nothing if a round is already running.
     */
    private void startChallenge() {
        if (active) return;
        // Leftovers are cleared before lanes are rebuilt, and tracked blocks are removed while
        // allLanes still holds the old lanes, so their platforms stay protected.
        clearDroppedItems();
        clearNonPlayerEntities();
        clearTrackedPlacedBlocks();
        placedBlocks.clear();
        lobbyWaiters.clear();
        updateWaitingScoreboard();
        // Wipes every distance score so the previous round's results cannot decide the new winner.
        for (String entry : scoreboard.getEntries()) {
            scoreboard.resetScores(entry);
        }
        timeLeft = durationSetting;
        tickCounter = 0;
        active = true;
        playerSpawnMap.clear();
        allLanes.clear();

        World world = Bukkit.getWorlds().get(0);

        // KeepInventory & Tag/Nacht Einstellungen konfigurieren
        for (World w : Bukkit.getWorlds()) {
            // Daylight cycle is turned off and time fixed at 1000 in every world so all rounds
            // play in the same morning light.
            w.setGameRule(GameRule.KEEP_INVENTORY, keepInventorySetting);
            w.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
            w.setTime(1000);
        }

        // 20 Bahnen generieren
        for (int i = 0; i < TOTAL_LANES; i++) {
            // Lane i is centred at x = i * 20, y 100, z 0, so lane 3 sits at x 60, each with a 3
            // by 3 bedrock platform.
            Location loc = new Location(world, i * LANE_GAP, 100, 0);
            createPlatform(loc, 1);
            allLanes.add(loc);
        }

        // Everyone first gets the race scoreboard, an empty inventory and survival mode; players
        // without a lane are then moved back to the lobby by assignPlayersToLanes.
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.setScoreboard(scoreboard);
            p.getInventory().clear();
            p.setGameMode(GameMode.SURVIVAL);
            timerBar.addPlayer(p);
        }

        assignPlayersToLanes();
        timerBar.setVisible(true);

        // Runs every 5 ticks, four times a second; clamping, borders and scores update at that
        // rate, while the countdown part runs only when tickCounter reaches 20.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            // Guards against a run that is still queued after stopChallenge clears the flag.
            if (!active) return;
            checkBoundaries();
            visualizeBorders();
            updateMaxDistances();

            tickCounter += 5;
            if (tickCounter >= 20) {
                tickCounter = 0;
                // Checked before the decrement, so a round set to 60 seconds shows 60 down to 1,
                // then stops one second after reaching 0.
                if (timeLeft <= 0) {
                    stopChallenge(true);
                    return;
                }
                // With an interval of 10 and 3600 seconds, drops happen at 3600, 3590 and so on,
                // including the very first second.
                if (timeLeft % itemInterval == 0) dropItemsAtSpawns();
                updateTimerBar();
                timeLeft--;
            }
        }, 0L, 5L);
    }

    /**
     * Pairs online players with lanes by position in the online list, up to 20 players; anyone
     * beyond that waits in the lobby.
     */
    private void assignPlayersToLanes() {
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());

        for (int i = 0; i < players.size() && i < allLanes.size(); i++) {
            Player p = players.get(i);
            Location spawn = allLanes.get(i);
            playerSpawnMap.put(p.getUniqueId(), spawn);
            // Players are placed at the block centre one block above the platform, 0.5 in X and Z
            // and 1.1 up, so they land on it.
            p.teleport(spawn.clone().add(0.5, 1.1, 0.5));
        }

        // Starts at the lane count, so with 23 players the last 3 become lobby waiters in
        // adventure mode.
        for (int i = allLanes.size(); i < players.size(); i++) {
            parkPlayerInLobby(players.get(i), true);
        }
    }

    /**
     * Fills a square of bedrock of side 2 * radius + 1 in the horizontal plane of center; radius 1
     * gives 3 by 3.
     */
    private void createPlatform(Location center, int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                center.clone().add(x, 0, z).getBlock().setType(Material.BEDROCK);
            }
        }
    }

    /**
     * Keeps each participant's best distance as the absolute Z offset from their spawn, counted
     * only while standing on a block.
     */
    private void updateMaxDistances() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Location spawn = playerSpawnMap.get(p.getUniqueId());
            // Requiring ground contact means a jump or fall over far blocks does not count.
            if (spawn != null && p.isOnGround()) {
                // Truncated toward zero, so standing at z -37.8 from a spawn at z 0 scores 37;
                // both directions along Z count.
                int currentDist = (int) Math.abs(p.getLocation().getZ() - spawn.getZ());
                Score score = distanceObjective.getScore(p.getName());
                if (currentDist > score.getScore()) {
                    score.setScore(currentDist);
                }
            }
        }
    }

    /**
     * Ends the round, cancels the tick task, hides the boss bar and gives everyone the waiting
     * sidebar; finished selects whether a winner title is shown.
     */
    private void stopChallenge(boolean finished) {
        active = false;
        // The -1 sentinel keeps repeated calls, such as reset followed by disable, from cancelling
        // a second time.
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        timerBar.setVisible(false);
        timerBar.removeAll();
        // Clearing waiters while active is false makes the waiting sidebar list every online
        // player.
        lobbyWaiters.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.setScoreboard(waitingScoreboard);
        }
        updateWaitingScoreboard();

        if (finished) {
            // Distance scores are left intact here, so the winner is read from the round that just
            // ended.
            Player winner = getWinner();
            String winnerName = winner != null ? winner.getName() : "Niemand";
            Title winnerTitle = Title.title(Component.text("🏆 GEWINNER 🏆", NamedTextColor.GOLD, TextDecoration.BOLD),
                    Component.text(winnerName + " hat gewonnen!", NamedTextColor.YELLOW),
                    Title.Times.times(Duration.ofSeconds(1), Duration.ofSeconds(10), Duration.ofSeconds(1)));
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.showTitle(winnerTitle);
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        }
    }

    /**
     * Picks the online player with the highest distance score; because the comparison is strict,
     * the first player met keeps a tie, and null comes back only when nobody is online.
     */
    private Player getWinner() {
        Player top = null;
        int maxDist = -1;
        for (Player p : Bukkit.getOnlinePlayers()) {
            int score = distanceObjective.getScore(p.getName()).getScore();
            if (score > maxDist) {
                maxDist = score;
                top = p;
            }
        }
        return top;
    }

    /**
     * Stops any round, sends everyone to the lobby in survival mode, and clears the lane area of
     * every lane back to its bare platform.
     */
    private void resetWorld() {
        stopChallenge(false);
        clearDroppedItems();
        clearNonPlayerEntities();
        timeLeft = durationSetting;
        // Must run before the loop below, because parkPlayerInLobby drops players from
        // playerSpawnMap and their scores are reset there too.
        Map<Location, Integer> cleanupDistances = getLaneCleanupDistances();

        for (Player p : Bukkit.getOnlinePlayers()) {
            p.getInventory().clear();
            scoreboard.resetScores(p.getName());
            parkPlayerInLobby(p, false);
        }

        // Tracked blocks are removed first, which also covers blocks outside the cleared box.
        clearTrackedPlacedBlocks();

        for (Location spawn : allLanes) {
            World world = spawn.getWorld();
            // The box spans the lane from centre - 10 to centre + 10, matching X_BOUNDARY.
            int minX = (int) spawn.getX() - X_BOUNDARY;
            int maxX = (int) spawn.getX() + X_BOUNDARY;
            int maxDistance = cleanupDistances.getOrDefault(spawn, 0);
            int minZ = -CLEANUP_MARGIN;
            // At least 300 blocks are cleared; a lane whose best distance was 400 is cleared up to
            // z 425.
            int maxZ = Math.max(300, maxDistance + CLEANUP_MARGIN);

            // Chunks in the box are loaded first so getBlock reads and writes real blocks in areas
            // no player is near.
            loadChunks(world, minX, maxX, minZ, maxZ);

            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Only heights 60 to 129 are cleared, around the lane height of 100.
                    for (int y = 60; y < 130; y++) {
                        Location loc = new Location(world, x, y, z);
                        Material type = loc.getBlock().getType();
                        // Every non-air block is removed except bedrock that belongs to a lane
                        // platform or the lobby floor.
                        if (type != Material.AIR && !(type == Material.BEDROCK && isProtectedPlatformBlock(loc))) {
                            // The false flag skips physics updates, so neighbouring blocks do not
                            // react to the mass removal.
                            loc.getBlock().setType(Material.AIR, false);
                        }
                    }
                }
            }
        }

        // A second entity sweep removes items and entities that appeared while blocks were being
        // cleared.
        clearNonPlayerEntities();
        placedBlocks.clear();

        playerSpawnMap.clear();
        lobbyWaiters.clear();
    }

    /**
     * Builds, for each lane, the highest distance score among the online players assigned to it;
     * offline players are skipped.
     */
    private Map<Location, Integer> getLaneCleanupDistances() {
        Map<Location, Integer> distances = new HashMap<>();
        for (Map.Entry<UUID, Location> entry : playerSpawnMap.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player == null) {
                continue;
            }

            int score = distanceObjective.getScore(player.getName()).getScore();
            // Merging with max keeps the larger of two scores mapped to one lane.
            distances.merge(entry.getValue(), score, Math::max);
        }
        return distances;
    }

    /**
     * Loads every chunk that overlaps the block box, including both edge chunks.
     */
    private void loadChunks(World world, int minX, int maxX, int minZ, int maxZ) {
        // Shifting right by 4 divides by 16 rounding down, so block -25 falls in chunk -2 and
        // block 325 in chunk 20.
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                world.getChunkAt(chunkX, chunkZ).load();
            }
        }
    }

    /**
     * Turns each tracked placed block back to air unless it is part of a platform; the set itself
     * is cleared by the callers.
     */
    private void clearTrackedPlacedBlocks() {
        for (Location blockLocation : placedBlocks) {
            World world = blockLocation.getWorld();
            if (world == null) {
                continue;
            }

            // The chunk is loaded first so the block can be changed even when no player is nearby.
            world.getChunkAt(blockLocation).load();
            if (!isProtectedPlatformBlock(blockLocation)) {
                blockLocation.getBlock().setType(Material.AIR, false);
            }
        }
    }

    /**
     * Recognises the 5 by 5 lobby floor and the 3 by 3 lane platforms, so cleanup never removes
     * the blocks players stand on to start.
     */
    private boolean isProtectedPlatformBlock(Location blockLocation) {
        // The lobby floor lies one block below lobbyLocation, hence the downward offset.
        if (lobbyLocation != null && isWithinPlatform(blockLocation, lobbyLocation.clone().add(0, -1, 0), 2)) {
            return true;
        }

        for (Location spawn : allLanes) {
            if (isWithinPlatform(blockLocation, spawn, 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True when the block is in the same world, on exactly the centre's Y level, and within radius
     * on both X and Z.
     */
    private boolean isWithinPlatform(Location blockLocation, Location center, int radius) {
        if (blockLocation.getWorld() == null || center.getWorld() == null || !blockLocation.getWorld().equals(center.getWorld())) {
            return false;
        }

        // Uses the largest axis offset, giving a square: with radius 1 the block at x+1, z-1
        // counts, and x+2 does not.
        return blockLocation.getBlockY() == center.getBlockY()
                && Math.abs(blockLocation.getBlockX() - center.getBlockX()) <= radius
                && Math.abs(blockLocation.getBlockZ() - center.getBlockZ()) <= radius;
    }

    /**
     * Draws red dust at both X edges of each occupied lane, shown only to players near that lane.
     */
    private void visualizeBorders() {
        for (Location spawn : getActiveLaneSpawns()) {
            double minX = spawn.getX() - X_BOUNDARY;
            double maxX = spawn.getX() + X_BOUNDARY;
            // Player.spawnParticle shows the particles to that player only, so each one sees just
            // nearby borders.
            for (Player p : Bukkit.getOnlinePlayers()) {
                double currentZ = p.getLocation().getZ();
                // Within 30 blocks in X of a lane centre, players also see the borders of the
                // lanes next to theirs.
                if (Math.abs(p.getLocation().getX() - spawn.getX()) < 30) {
                    // Six dust points per edge at Z offsets -10, -6, -2, 2, 6 and 10 around the
                    // player, at platform height 100.5, so the border follows them along Z.
                    for (int z = -10; z <= 10; z += 4) {
                        p.spawnParticle(Particle.DUST, minX, 100.5, currentZ + z, 1, new Particle.DustOptions(Color.RED, 1.0f));
                        p.spawnParticle(Particle.DUST, maxX, 100.5, currentZ + z, 1, new Particle.DustOptions(Color.RED, 1.0f));
                    }
                }
            }
        }
    }

    /**
     * Blocks portal use during a round so players cannot leave the race world.
     */
    @EventHandler
    public void onPortal(PlayerPortalEvent event) {
        if (active) {
            event.setCancelled(true);
        }
    }

    /**
     * Hunger does not change during a round.
     */
    @EventHandler
    public void onHunger(FoodLevelChangeEvent event) {
        if (active) {
            event.setCancelled(true);
        }
    }

    /**
     * A player joining mid-round waits in the lobby in adventure mode; otherwise they arrive in
     * survival mode.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        parkPlayerInLobby(event.getPlayer(), active);
    }

    /**
     * Dropping the player from playerSpawnMap also removes their lane from item drops and borders;
     * if they rejoin during the round they only wait in the lobby.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        playerSpawnMap.remove(player.getUniqueId());
        lobbyWaiters.remove(player.getUniqueId());
        protectionCooldown.remove(player.getUniqueId());
        timerBar.removePlayer(player);
        updateWaitingScoreboard();
    }

    /**
     * Participants keep the normal respawn point during a round; everyone else, and everyone
     * outside a round, respawns on the lobby floor.
     */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        if (!active || !isParticipant(event.getPlayer())) {
            event.setRespawnLocation(lobbyLocation.clone().add(0.5, 0, 0.5));
        }
    }

    /**
     * Moves a player to the lobby and drops any lane assignment; the flag chooses between waiting
     * for the running round in adventure mode, or plain survival.
     */
    private void parkPlayerInLobby(Player player, boolean waitingForActiveChallenge) {
        playerSpawnMap.remove(player.getUniqueId());
        protectionCooldown.remove(player.getUniqueId());
        timerBar.removePlayer(player);
        player.setScoreboard(waitingScoreboard);
        player.setGameMode(waitingForActiveChallenge ? GameMode.ADVENTURE : GameMode.SURVIVAL);
        player.teleport(lobbyLocation.clone().add(0.5, 0, 0.5));

        // Only waiters are recorded, so updateWaitingScoreboard lists them during a round.
        if (waitingForActiveChallenge) {
            lobbyWaiters.add(player.getUniqueId());
            player.sendMessage(Component.text("Eine Void Race Challenge läuft bereits. Bitte warte in der Lobby auf die nächste Runde.", NamedTextColor.YELLOW));
        } else {
            lobbyWaiters.remove(player.getUniqueId());
        }

        updateWaitingScoreboard();
    }

    /**
     * Rebuilds the waiting sidebar from scratch, listing every online player when idle or only
     * lobby waiters during a round.
     */
    private void updateWaitingScoreboard() {
        // The fields are null until setupScoreboard has run.
        if (waitingScoreboard == null || waitingObjective == null) {
            return;
        }

        // Entries are copied first because resetScores changes the set being iterated.
        for (String entry : new HashSet<>(waitingScoreboard.getEntries())) {
            waitingScoreboard.resetScores(entry);
        }

        List<Player> waitingPlayers = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!active || lobbyWaiters.contains(player.getUniqueId())) {
                waitingPlayers.add(player);
            }
        }
        // Names sort case-insensitively, so ben falls between Anna and Carl.
        waitingPlayers.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));

        // A placeholder line keeps the sidebar from showing only its title.
        if (waitingPlayers.isEmpty()) {
            waitingObjective.getScore("No waiting players").setScore(1);
            return;
        }

        // Scores count down from the list size, so with Anna, ben and Carl they get 3, 2 and 1 and
        // the sidebar, which sorts high to low, shows them alphabetically.
        int score = waitingPlayers.size();
        for (Player player : waitingPlayers) {
            waitingObjective.getScore(player.getName()).setScore(score--);
        }
    }

    private boolean isParticipant(Player player) {
        return playerSpawnMap.containsKey(player.getUniqueId());
    }

    /**
     * Occupied lane centres, without duplicates and in the map's iteration order; empty lanes get
     * no items and no borders.
     */
    private Collection<Location> getActiveLaneSpawns() {
        return new LinkedHashSet<>(playerSpawnMap.values());
    }

    /**
     * Pulls any participant who has moved more than 10 blocks in X from their lane's block centre
     * back onto the edge, keeping their Y, Z and facing.
     */
    private void checkBoundaries() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            Location spawn = playerSpawnMap.get(p.getUniqueId());
            if (spawn == null) continue;
            // Measured from the block centre, spawn X + 0.5, where players are first placed.
            double diffX = p.getLocation().getX() - (spawn.getX() + 0.5);
            if (Math.abs(diffX) > X_BOUNDARY) {
                Location loc = p.getLocation();
                // For a lane at x 40 the centre is 40.5; a player at 51.2 is 10.7 off and goes
                // back to 50.5.
                loc.setX(spawn.getX() + 0.5 + (diffX > 0 ? X_BOUNDARY : -X_BOUNDARY));
                p.teleport(loc);
            }
        }
    }

    /**
     * During a round only participants may place blocks, and only within 10 blocks in X of their
     * lane; allowed blocks are tracked for later removal.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Outside a round placing is neither limited nor tracked.
        if (!active) return;
        Location spawn = playerSpawnMap.get(event.getPlayer().getUniqueId());
        if (spawn == null) {
            event.setCancelled(true);
            return;
        }
        // Compares the block's corner X with the lane centre X, so for a lane at x 40 blocks from
        // 30 to 50 are allowed.
        if (Math.abs(event.getBlock().getLocation().getX() - spawn.getX()) > X_BOUNDARY) {
            event.setCancelled(true);
        } else {
            // Koordinate zur Liste der gebauten Blöcke im aktuellen Spiel hinzufügen
            placedBlocks.add(event.getBlock().getLocation());
        }
    }

    /**
     * During a round only participants may break blocks, anywhere; lobby waiters cannot.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (active && !isParticipant(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Drops one random item above each occupied lane, choosing materials by repeated random picks
     * until one passes the filter.
     */
    private void dropItemsAtSpawns() {
        Material[] materials = Material.values();
        // A new Random is made for each call and shared by all lanes in that call.
        Random random = new Random();

        // Players sharing a lane would still get one item, since lanes are deduplicated.
        for (Location loc : getActiveLaneSpawns()) {
            Material mat;
            boolean isValid;

            // Picks keep repeating until a material passes: it must be an obtainable item and not
            // air, it must be a block unless its name mentions buckets or spawn eggs, and it must
            // avoid the excluded names and legacy entries.
            do {
                mat = materials[random.nextInt(materials.length)];
                String name = mat.name();

                // 1. Ausnahmen definieren
                boolean isWhitelisted = name.contains("BUCKET") || name.contains("SPAWN_EGG");

                // 2. Blacklist
                boolean isBlacklisted = name.contains("DOOR") ||
                        name.contains("CORAL_FAN") ||
                        name.contains("COMMAND_BLOCK") ||
                        name.contains("STRUCTURE") ||
                        mat == Material.TALL_GRASS ||
                        mat == Material.FERN ||
                        name.endsWith("_PLANT") ||
                        name.contains("FLOWER_POT");

                // 3. Prüfung
                isValid = mat.isItem()           // Muss ein Item sein
                        && !mat.isAir()          // Darf nicht Luft sein
                        && (mat.isBlock() || isWhitelisted)
                        && !isBlacklisted
                        && !name.contains("LEGACY");
            } while (!isValid);

            // Spawne das Item über dem Spawn-Punkt
            loc.getWorld().dropItemNaturally(loc.clone().add(0.5, 1.5, 0.5), new ItemStack(mat, 1));
        }
    }

    /**
     * Shows the remaining share of the round as bar progress, clamped to 0..1, and the time as
     * minutes and seconds, with 3599 seconds reading 59:59.
     */
    private void updateTimerBar() {
        timerBar.setProgress(Math.max(0, Math.min(1.0, (double) timeLeft / durationSetting)));
        timerBar.setTitle(String.format("🏁 Zeit: %02d:%02d | Intervall: %ds", timeLeft / 60, timeLeft % 60, itemInterval));
    }

    /**
     * Void damage to any player is cancelled and turned into a teleport; other damage is cancelled
     * only during the 3-second protection after such a teleport.
     */
    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player p) {

            // 1. VOID LOGIK
            if (event.getCause() == EntityDamageEvent.DamageCause.VOID) {
                // Schaden verhindern
                event.setCancelled(true);
                // Non-participants, and everyone outside a round, are caught and sent to the lobby
                // floor instead of their lane.
                boolean participant = isParticipant(p);

                // Inventar löschen (nur während ein Spiel läuft, wenn KeepInventory AUS ist)
                if (active && participant && !keepInventorySetting) {
                    // Inventory loss on a void fall applies only to participants during a round
                    // with keepInventorySetting off.
                    p.getInventory().clear();
                    p.sendMessage(Component.text("Dein Inventar ging im Void verloren!", NamedTextColor.RED));
                }

                // Teleport zum Spawn oder Lobby
                Location target = active && participant
                        ? playerSpawnMap.get(p.getUniqueId()).clone().add(0.5, 1.1, 0.5)
                        : lobbyLocation.clone().add(0.5, 0, 0.5);
                // Participants return to the block centre above their lane platform, using the
                // same 0.5 and 1.1 offsets as the initial placement.
                p.teleport(target);

                // Instant-Death Schutz (3 Sek. Unbesiegbar)
                if (active && participant) {
                    protectionCooldown.add(p.getUniqueId());
                    // 60 ticks is 3 seconds; each void fall schedules its own removal.
                    Bukkit.getScheduler().runTaskLater(this, () -> protectionCooldown.remove(p.getUniqueId()), 60L);
                }
            }

            // 2. SCHADENSSCHUTZ (Instant-Death)
            else {
                // Blocks fall and other damage taken right after landing back on the platform.
                if (protectionCooldown.contains(p.getUniqueId())) {
                    // Verhindert jeden weiteren Schaden kurz nach dem Void-Teleport
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Disabling ends any round without a winner title, cancelling the task and hiding the boss
     * bar.
     */
    @Override
    public void onDisable() {
        stopChallenge(false);
    }
}
