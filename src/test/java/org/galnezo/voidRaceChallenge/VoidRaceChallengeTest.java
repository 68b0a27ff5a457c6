/*
 * Exercises the plugin named in plugin.yml end to end against the stub server. Each test gets a
 * new Server, and the @BeforeEach step loads the plugin and takes the boss bar it created. Tests
 * then join players, dispatch command lines (mostly as the console), fire Bukkit events straight
 * into the plugin manager and advance the scheduler tick by tick. Assertions read only the stubs'
 * public state: world blocks and entities, the bar, each player's scoreboard and the lines shown
 * to players. Twenty ticks count as one second of race time throughout.
 */
package org.galnezo.voidRaceChallenge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoidRaceChallengeTest {

    /**
     * JUnit builds a new test instance, and so a new Server, for every test. The Server
     * constructor repoints the static Bukkit.server, so the plugin's static Bukkit calls reach
     * this one.
     */
    private final Server server = new Server();
    private final World world = server.world;
    /**
     * This is where the tests expect waiting and joining players to stand. x 0.5 and z -19.5 floor
     * to block (0, 150, -20), so the player stands at that block's centre.
     */
    private final Location lobby = at(0.5, 150, -19.5);
    private BossBar bar;

    @BeforeEach
    void enable() throws Exception {
        // Loading before every test means the lobby blocks already exist when a test starts, which
        // is why block counts begin at 25.
        server.load();
        // The plugin must create at least one bar while loading, and the first one registered is
        // the race bar the tests check.
        bar = server.bossBars.get(0);
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    /**
     * One BukkitScheduler.tick call stands for one game tick, so 20 calls make one second of race
     * time.
     */
    private void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            server.scheduler.tick();
        }
    }

    /**
     * The stub console always reports op, so it passes any op requirement. A refused line is
     * printed to standard output instead of reaching a player.
     */
    private void console(String line) {
        server.dispatch(server.console, line);
    }

    /**
     * Returns the event itself so the test can read what the listeners changed, such as the cancel
     * flag or the respawn location.
     */
    private <E extends Event> E call(E event) {
        server.pluginManager.callEvent(event);
        return event;
    }

    /**
     * Reads the named objective from the player's own scoreboard, so that objective must already
     * be set there.
     */
    private Map<String, Integer> board(Player player, String name) {
        return player.scoreboard.objectives.get(name).scores;
    }

    /**
     * Unset positions read as AIR, since the stub world stores only non-air blocks.
     */
    private Material block(int x, int y, int z) {
        return at(x, y, z).getBlock().getType();
    }

    @Test
    void enableBuildsTheLobbyStageAndShowsTheWaitingPlayers() throws Exception {
        // Loading alone builds 25 lobby blocks, the base that later block counts add to.
        assertEquals(25, world.blocks.size());
        assertEquals(Material.BEDROCK, block(-2, 149, -22));
        // Constructing a second Server repoints Bukkit.server. So alice and Bob are online before
        // this plugin loads, and load must list them.
        Server other = new Server();
        Player alice = other.join("alice");
        other.join("Bob");
        other.load();
        // Waiting scores run down in join order: with two waiting, the first joiner gets 2 and the
        // second gets 1.
        assertEquals(Map.of("alice", 2, "Bob", 1), board(alice, "waiting"));
    }

    @Test
    void startClearsTheWorldAndPutsEachPlayerOnItsLane() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        alice.inventory.contents.add(new ItemStack(Material.STONE, 1));
        // A loose entity and a dropped item that start must remove while keeping the players.
        world.entities.add(new Entity(at(0, 100, 0)));
        world.dropItemNaturally(at(0, 100, 0), new ItemStack(Material.STONE, 1));
        console("voidrace start");
        assertEquals(List.of(alice, bob), world.getEntities());
        assertEquals(false, world.gameRules.get(GameRule.DO_DAYLIGHT_CYCLE));
        assertEquals(1000, world.time);
        // Start adds 9 blocks for each of 20 lanes even with only two runners: 25 + 20 * 9 = 205.
        assertEquals(25 + 20 * 9, world.blocks.size());
        // Runner n spawns at x 20n + 0.5, y 101.1, z 0.5. Alice (lane 0) is at x 0.5 and Bob (lane
        // 1) at x 20.5.
        assertEquals(at(0.5, 101.1, 0.5), alice.getLocation());
        assertEquals(at(20.5, 101.1, 0.5), bob.getLocation());
        assertTrue(alice.inventory.contents.isEmpty());
        assertTrue(bob.scoreboard.objectives.containsKey("distance"));
        assertEquals(List.of(alice, bob), bar.players);
        assertTrue(bar.visible);
        // A second start while a race runs must change nothing, so the moved runner stays put.
        alice.teleport(at(5.5, 101.1, 5.5));
        console("voidrace start");
        assertEquals(at(5.5, 101.1, 5.5), alice.getLocation());
    }

    @Test
    void theTwentyFirstPlayerWaitsInTheLobby() {
        for (int number = 1; number <= 21; number++) {
            server.join("Player" + number);
        }
        console("voidrace start");
        // Index 20 is Player21. Only twenty lanes exist, so the twenty-first runner is sent to the
        // lobby.
        Player last = server.players.get(20);
        assertEquals(lobby, last.getLocation());
        assertEquals(GameMode.ADVENTURE, last.gameMode);
        assertTrue(last.shown.contains("Eine Void Race Challenge läuft bereits. Bitte warte in der Lobby auf die nächste Runde."));
        // The waiting board lists only players left out of the race, here just Player21 with score
        // 1.
        assertEquals(Map.of("Player21", 1), board(last, "waiting"));
    }

    @Test
    void theRaceKeepsRunnersInTheirLaneAndCountsTheirGreatestDistanceOnTheGround() {
        Player alice = server.join("Alice");
        console("voidrace start");
        // x 12.5 lies past lane 0's border at x 10, which the particles checked below mark. Five
        // ticks later the runner is at 10.5.
        alice.teleport(at(12.5, 101.1, 0.5));
        ticks(5);
        assertEquals(at(10.5, 101.1, 0.5), alice.getLocation());
        assertTrue(alice.particles.contains(at(-10, 100.5, 2.5)) && alice.particles.contains(at(10, 100.5, 2.5)));
        // Stone under z 30 gives the runner ground to stand on there.
        at(0, 100, 30).getBlock().setType(Material.STONE);
        // No block lies under z -30.5, behind the start, so this position adds no distance.
        alice.teleport(at(0.5, 101, -30.5));
        ticks(5);
        assertTrue(board(alice, "distance").isEmpty());
        // Standing on the stone at z 30.5 scores 30.5 - 0.5 = 30 blocks. Returning to the spawn
        // afterwards keeps that best value.
        alice.teleport(at(0.5, 101, 30.5));
        ticks(5);
        alice.teleport(at(0.5, 101.1, 0.5));
        ticks(5);
        assertEquals(30, board(alice, "distance").get("Alice"));
    }

    @Test
    void theRaceCountsDownDropsItemsAndEndsWithTheFarthestRunnerAsWinner() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        // Sets up a one-minute race that drops items every 5 seconds.
        console("voidrace duration 1");
        console("voidrace interval 5");
        console("voidrace start");
        // Stone in Bob's lane lets him stand at z 7.5, 7 blocks ahead of his spawn, so he wins
        // while Alice stays at 0.
        at(20, 100, 7).getBlock().setType(Material.STONE);
        bob.teleport(at(20.5, 101, 7.5));
        ticks(20);
        // After the first second the title still shows the full 01:00.
        assertEquals("🏁 Zeit: 01:00 | Intervall: 5s", bar.title);
        assertEquals(1.0, bar.progress);
        // Two players plus one item each.
        assertEquals(4, world.getEntities().size());
        ticks(20 * 59);
        // After 60 seconds each runner has 12 items, one per 5 seconds: 2 + 2 * 12 = 26 entities.
        assertEquals(2 + 2 * 12, world.getEntities().size());
        // Every dropped item must be one of the four allowed materials.
        for (Entity entity : world.getEntities()) {
            assertTrue(entity instanceof Player || Set.of(Material.STONE, Material.BEDROCK, Material.WATER_BUCKET,
                    Material.PIG_SPAWN_EGG).contains(((Item) entity).itemStack.type()));
        }
        // One more second ends the race. The bar is hidden and emptied, and both runners go back
        // on the waiting board.
        ticks(20);
        assertFalse(bar.visible);
        assertTrue(bar.players.isEmpty());
        assertEquals(Map.of("Alice", 2, "Bob", 1), board(alice, "waiting"));
        assertTrue(alice.shown.contains("title: 🏆 GEWINNER 🏆 / Bob hat gewonnen!"));
        // Only the winner hears the sound.
        assertEquals(List.of(Sound.UI_TOAST_CHALLENGE_COMPLETE), bob.sounds);
        // A new start clears the last race's distances.
        console("voidrace start");
        assertTrue(board(bob, "distance").isEmpty());
    }

    @Test
    void resetClearsTheLanesButKeepsThePlatforms() {
        Player alice = server.join("Alice");
        console("voidrace start");
        // Places four stones: three on lane 0 at z 300, 320 and 400, and one at (30, 60, -25).
        at(0, 100, 300).getBlock().setType(Material.STONE);
        at(0, 100, 320).getBlock().setType(Material.STONE);
        at(0, 100, 400).getBlock().setType(Material.STONE);
        at(30, 60, -25).getBlock().setType(Material.STONE);
        alice.teleport(at(0.5, 101, 300.5));
        alice.inventory.contents.add(new ItemStack(Material.STONE, 1));
        ticks(5);
        console("voidrace reset");
        assertEquals(Material.STONE, block(0, 100, 400));
        // Only the stone at z 400 survives the reset next to the 205 lane and lobby blocks, so 206
        // remain.
        assertEquals(25 + 20 * 9 + 1, world.blocks.size());
        // Reset returns runners to the lobby in survival mode with empty inventories and shows
        // them nothing.
        assertEquals(lobby, alice.getLocation());
        assertEquals(GameMode.SURVIVAL, alice.gameMode);
        assertTrue(alice.inventory.contents.isEmpty());
        assertFalse(bar.visible);
        assertEquals(List.of(), alice.shown);
        console("voidrace start");
        assertTrue(board(alice, "distance").isEmpty());
    }

    @Test
    void intervalSetsTheDropInterval() {
        server.join("Alice");
        // Sets a 7-second interval with the default 60-minute race.
        console("voidrace interval 7");
        console("voidrace start");
        ticks(40);
        // After two seconds the title reads 59:59 and no item has dropped yet. The first item
        // appears in the third second.
        assertEquals("🏁 Zeit: 59:59 | Intervall: 7s", bar.title);
        assertEquals(1, world.getEntities().size());
        ticks(20);
        assertEquals(2, world.getEntities().size());
    }

    @Test
    void durationSetsTheRaceLengthAndTheTimeLeft() {
        server.join("Alice");
        console("voidrace start");
        ticks(20);
        // The defaults are 60 minutes and 10 seconds.
        assertEquals("🏁 Zeit: 60:00 | Intervall: 10s", bar.title);
        // Changing the duration mid-race resets the time left, so one second later the title reads
        // 02:00.
        console("voidrace duration 2");
        ticks(20);
        assertEquals("🏁 Zeit: 02:00 | Intervall: 10s", bar.title);
    }

    @Test
    void keepInventoryIsBroadcastAndWrittenIntoTheWorldAtTheNextStart() {
        Player alice = server.join("Alice");
        // The new value is announced at once but reaches the world's game rule only when a race
        // starts; until then the rule stays unset.
        console("voidrace keepinventory false");
        assertTrue(alice.shown.contains("KeepInventory wurde auf AUS gesetzt!"));
        assertEquals(null, world.gameRules.get(GameRule.KEEP_INVENTORY));
        console("voidrace start");
        assertEquals(false, world.gameRules.get(GameRule.KEEP_INVENTORY));
    }

    @Test
    void onlyOpsAndTheConsoleMayRunVoidraceAndBadArgumentsChangeNothing() {
        Player alice = server.join("Alice");
        // Alice is not op, so the requirement hides the node and the stub dispatcher sends her its
        // unknown-command line.
        server.dispatch(alice, "voidrace start");
        assertEquals(List.of("Unknown or incomplete command: voidrace start"), alice.shown);
        // These console lines are all rejected: an interval of 0, a missing interval and a
        // non-boolean. Their errors go to the console, so Alice still has one line.
        console("voidrace interval 0");
        console("voidrace interval");
        console("voidrace keepinventory maybe");
        assertEquals(1, alice.shown.size());
        // Once op she may start, and the title shows the interval is still the default 10s.
        alice.op = true;
        server.dispatch(alice, "voidrace start");
        ticks(20);
        assertEquals("🏁 Zeit: 60:00 | Intervall: 10s", bar.title);
    }

    @Test
    void joinAndQuitDuringARace() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        // Before a race, joiners are placed in the lobby in survival mode.
        assertEquals(GameMode.SURVIVAL, alice.gameMode);
        assertEquals(lobby, alice.getLocation());
        console("voidrace start");
        // Joining mid-race makes Carol a waiting player in adventure mode.
        Player carol = server.join("Carol");
        assertEquals(GameMode.ADVENTURE, carol.gameMode);
        assertEquals(Map.of("Carol", 1), board(carol, "waiting"));
        server.quit(carol);
        // With nobody waiting, the board shows a placeholder line with score 1.
        assertEquals(Map.of("No waiting players", 1), board(carol, "waiting"));
        // A runner who quits leaves the bar. Only Bob's lane then gets an item, 0.4 above his
        // spawn at y 101.5.
        server.quit(alice);
        assertEquals(List.of(bob), bar.players);
        ticks(20);
        assertEquals(List.of(at(20.5, 101.5, 0.5)), world.getEntities().stream()
                .filter(entity -> entity instanceof Item).map(Entity::getLocation).toList());
    }

    @Test
    void aVoidFallTakesTheRunnerBackToItsLaneWithShortProtection() {
        Player alice = server.join("Alice");
        console("voidrace start");
        alice.inventory.contents.add(new ItemStack(Material.STONE, 1));
        // With keepinventory at its default, the void fall keeps the one stone.
        call(new EntityDamageEvent(alice, DamageCause.VOID));
        assertEquals(1, alice.inventory.contents.size());
        console("voidrace keepinventory false");
        // Far below lane 0, the void hit is cancelled and the runner is put back at the lane
        // spawn.
        alice.teleport(at(0.5, -70, 40.5));
        assertTrue(call(new EntityDamageEvent(alice, DamageCause.VOID)).isCancelled());
        assertEquals(at(0.5, 101.1, 0.5), alice.getLocation());
        assertTrue(alice.inventory.contents.isEmpty());
        assertTrue(alice.shown.contains("Dein Inventar ging im Void verloren!"));
        // Fall damage stays cancelled for 59 ticks and is allowed at tick 60, so the protection
        // lasts 60 ticks, or 3 seconds.
        ticks(59);
        assertTrue(call(new EntityDamageEvent(alice, DamageCause.FALL)).isCancelled());
        ticks(1);
        assertFalse(call(new EntityDamageEvent(alice, DamageCause.FALL)).isCancelled());
        // A waiting player who falls into the void goes to the lobby instead.
        Player carol = server.join("Carol");
        call(new EntityDamageEvent(carol, DamageCause.VOID));
        assertEquals(lobby, carol.getLocation());
    }

    @Test
    void onlyRunnersBuildAndOnlyInsideTheirLane() {
        Player alice = server.join("Alice");
        console("voidrace start");
        Player carol = server.join("Carol");
        // Carol is waiting, so she may not place blocks.
        assertTrue(call(new BlockPlaceEvent(at(1, 101, 5).getBlock(), carol)).isCancelled());
        // x 11 is outside lane 0, whose edges are x -10 and 10.
        assertTrue(call(new BlockPlaceEvent(at(11, 101, 5).getBlock(), alice)).isCancelled());
        assertTrue(call(new BlockBreakEvent(carol)).isCancelled());
        assertFalse(call(new BlockBreakEvent(alice)).isCancelled());
        // x -10 is still inside lane 0, and a height of 140 is allowed.
        assertFalse(call(new BlockPlaceEvent(at(-10, 140, 5).getBlock(), alice)).isCancelled());
        // The block is set directly so reset has a runner's block at the lane edge to clear.
        at(-10, 140, 5).getBlock().setType(Material.STONE);
        console("voidrace reset");
        assertEquals(Material.AIR, block(-10, 140, 5));
    }

    @Test
    void portalsHungerAndRespawnsAreHeldOnlyDuringARace() {
        Player alice = server.join("Alice");
        console("voidrace start");
        // While a race runs, portals and hunger are blocked. A runner's respawn location is left
        // as the event gave it, and a waiting player respawns in the lobby.
        assertTrue(call(new PlayerPortalEvent(alice)).isCancelled());
        assertTrue(call(new FoodLevelChangeEvent()).isCancelled());
        assertEquals(at(0, 64, 0), call(new PlayerRespawnEvent(alice, at(0, 64, 0))).respawnLocation);
        assertEquals(lobby, call(new PlayerRespawnEvent(server.join("Carol"), at(0, 64, 0))).respawnLocation);
        // After onDisable the events still reach the plugin's listeners, which then cancel nothing
        // and send even Alice to the lobby.
        server.stop();
        assertFalse(call(new PlayerPortalEvent(alice)).isCancelled());
        assertFalse(call(new FoodLevelChangeEvent()).isCancelled());
        assertEquals(lobby, call(new PlayerRespawnEvent(alice, at(0, 64, 0))).respawnLocation);
    }

    @Test
    void disablingStopsTheRace() {
        Player alice = server.join("Alice");
        console("voidrace start");
        // Disabling mid-race hides the bar without showing anything and returns the runner to the
        // waiting board.
        server.stop();
        ticks(20);
        assertFalse(bar.visible);
        assertEquals(List.of(), alice.shown);
        assertEquals(Map.of("Alice", 1), board(alice, "waiting"));
    }
}
