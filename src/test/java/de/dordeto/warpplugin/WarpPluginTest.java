/*
 * Drives the warp plug-in end to end through a StandInServer. Each test writes config.yml into a
 * temporary data folder, enables the plug-in, sends console lines and advances ticks by hand. It
 * then checks the captured output, player locations, open menus and the file on disk. Players and
 * the console print to System.out, so captureOutput sends that into a buffer that run and ticks
 * clear and read.
 */
package de.dordeto.warpplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs the plug-in on the stand-in server from stubs/, loaded through its plugin.yml, with console
 * lines as a user types them and ticks counted by the test.
 */
class WarpPluginTest {

    /**
     * Four warps, two of each type; the tests expect 'lost', in the world nether, to fail to load,
     * yet it still serves as the bus warp a menu is opened from.
     */
    private static final String WARPS = "warps:\n"
            + "  home: {type: ubahn, world: world, x: 1.5, y: 64.0, z: 2.5, yaw: 90.0, pitch: 10.0}\n"
            + "  mall: {type: ubahn, world: city, x: 10.0, y: 70.0, z: 20.0, yaw: 0.0, pitch: 0.0}\n"
            + "  depot: {type: bus, world: world, x: -5.0, y: 65.0, z: 7.0, yaw: 0.0, pitch: 0.0}\n"
            + "  lost: {type: bus, world: nether, x: 0.0, y: 0.0, z: 0.0, yaw: 0.0, pitch: 0.0}\n";

    /**
     * JUnit gives each test a fresh folder, but a second enable within one test reuses it, so the
     * file the first start wrote is still there.
     */
    @TempDir
    private File dataFolder;
    /**
     * Kept so that restoreOutput can put the real stream back after each test.
     */
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void captureOutput() {
        // Autoflush makes each println reach the buffer at once, so out.toString sees it without a
        // flush.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(systemOut);
    }

    /**
     * A null config leaves the folder as it is, so a first start finds no config.yml; each call
     * builds a new server and loads the plug-in afresh.
     */
    private void enable(final String config) throws Exception {
        if (config != null) {
            Files.writeString(configFile().toPath(), config);
        }
        server = new StandInServer();
        server.load(getClass().getClassLoader(), dataFolder);
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }

    /**
     * Reads the file anew instead of the plug-in's config in memory, so assertions see only what
     * was written to disk.
     */
    private FileConfiguration saved() throws IOException {
        FileConfiguration config = new FileConfiguration();
        config.load(configFile());
        return config;
    }

    // Runs the console lines and returns what they printed.
    private String run(final String... lines) {
        // Clearing first makes the result hold only the output of these lines, not that of earlier
        // steps.
        out.reset();
        for (String line : lines) {
            server.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Each server tick advances the scheduler by one, so count ticks run every task that falls due
     * within them; returns what they printed.
     */
    private String ticks(final int count) {
        out.reset();
        for (int i = 0; i < count; i++) {
            server.tick();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Compared as text: world name, then x, y, z, yaw and pitch, for example "world 1.5 64.0 2.5
     * 90.0 10.0".
     */
    private String location(final String player) {
        return Bukkit.getPlayerExact(player).getLocation().toString();
    }

    // Anna stays in the interior for all but the last of the ticks, then stands at the destination.
    private void assertRide(final String interior, final int ticks, final String destination) {
        assertEquals(interior, location("Anna"));
        // Callers pass the ride's length less any ticks already spent, for example 300 - 5 after
        // the five ticks that checked for blindness.
        ticks(ticks - 1);
        assertEquals(interior, location("Anna"));
        ticks(1);
        assertEquals(destination, location("Anna"));
    }

    /**
     * Null while the player has no menu open.
     */
    private InventoryView menu(final String player) {
        return Bukkit.getPlayerExact(player).getOpenInventory();
    }

    @Test
    void firstStartWritesTheDefaultConfigAndALaterStartKeepsTheWarps() throws Exception {
        // With no config.yml yet, the plug-in copies its default, which holds only an empty warps
        // key.
        enable(null);
        assertEquals("warps:\n", Files.readString(configFile().toPath()));

        enable(WARPS);
        // The file written by the test stays byte for byte, so a later start neither rewrites nor
        // merges it.
        assertEquals(WARPS, Files.readString(configFile().toPath()));
        // An op's warp moves her at once, which shows the warps were read from that file.
        run("join Anna", "op Anna", "as Anna warp mall");
        assertEquals("city 10.0 70.0 20.0 0.0 0.0", location("Anna"));
    }

    @Test
    void setwarpSavesWhereAnOpStands() throws Exception {
        enable(null);
        // The type UBahn is saved as ubahn, so its case is folded, and the whole number 64 is read
        // back as 64.0.
        String said = run("join Anna", "op Anna", "tp Anna city 12.5 64 -3.5 90 10", "as Anna setwarp home UBahn");
        assertTrue(said.contains("[Anna] §2Warp 'home' wurde als ubahn Warp gesetzt!"));
        FileConfiguration saved = saved();
        assertEquals("ubahn", saved.getString("warps.home.type"));
        assertEquals("city", saved.getString("warps.home.world"));
        assertEquals(12.5, saved.getDouble("warps.home.x"));
        assertEquals(64.0, saved.getDouble("warps.home.y"));
        assertEquals(-3.5, saved.getDouble("warps.home.z"));
        assertEquals(90.0, saved.getDouble("warps.home.yaw"));
        assertEquals(10.0, saved.getDouble("warps.home.pitch"));
    }

    @Test
    void setwarpRefusesTheConsoleNonOpsWrongArgumentsAndTypes() throws Exception {
        enable(null);
        // Anna is op and Bob is not, so Bob's refusal comes from the permission check, and the two
        // lines sent to him are the whole output.
        run("join Anna", "op Anna", "join Bob");
        assertTrue(run("setwarp home ubahn").contains("nur von einem Spieler"));
        assertEquals("[Bob] §cKeine Berechtigung.\n[Bob] /setwarp <Name> <ubahn|bus>\n", run("as Bob setwarp home ubahn"));
        assertTrue(run("as Anna setwarp home").contains("§cBenutze: /setwarp"));
        assertTrue(run("as Anna setwarp home tram").contains("Ungültiger Typ"));
        // None of the refused commands changed the file, which still holds the default.
        assertEquals("warps:\n", Files.readString(configFile().toPath()));
    }

    @Test
    void delwarpRemovesTheWarpFromDiskAndReportsAnUnknownName() throws Exception {
        enable(WARPS);
        // Deleted from the console with no player online.
        assertTrue(run("delwarp home").contains("Warp 'home' wurde gelöscht!"));
        // Read from disk, so the removal was saved and the other warps were kept.
        assertFalse(saved().contains("warps.home"));
        assertTrue(saved().contains("warps.mall"));
        // The same name a second time is unknown.
        assertTrue(run("delwarp home").contains("Warp 'home' existiert nicht!"));
    }

    @Test
    void warpTakesAnOpToTheWarpAtOnceAndReportsUnknownAndUnloadedWarps() throws Exception {
        enable(WARPS);
        // The position from WARPS, yaw and pitch included.
        run("join Anna", "op Anna", "as Anna warp home");
        assertEquals("world 1.5 64.0 2.5 90.0 10.0", location("Anna"));
        assertTrue(run("as Anna warp nowhere").contains("Warp 'nowhere' existiert nicht!"));
        assertTrue(run("as Anna warp lost").contains("Fehler beim Laden des Warps 'lost'"));
        // A dot in the name nests the warp, so 'old' holds no world of its own.
        run("as Anna setwarp old.stop ubahn");
        assertTrue(run("as Anna warp old").contains("Fehler beim Laden des Warps 'old'"));
        // Neither failed warp moved her.
        assertEquals("world 1.5 64.0 2.5 90.0 10.0", location("Anna"));
    }

    @Test
    void warpOfAnotherPlayerRidesTheUBahnThroughCreative() throws Exception {
        enable(WARPS);
        // Sent from the console for a player who is not op, and instead of an instant teleport she
        // rides.
        run("join Anna", "warp Anna home");
        // Blindness comes on the fifth tick: four ticks show none, and the fifth gives it for 60
        // ticks.
        assertFalse(ticks(4).contains("BLINDNESS"));
        assertTrue(ticks(1).contains("* Anna is given BLINDNESS for 60 ticks at amplifier 20"));
        // Five ticks are spent, so 295 more finish the 300-tick ride started by the command.
        assertRide("creative -3966.0 72.0 -2903.0 -179.5 4.1", 300 - 5, "world 1.5 64.0 2.5 90.0 10.0");
        // Bob never joined.
        assertTrue(run("warp Bob home").contains("Spieler 'Bob' ist nicht online!"));
    }

    @Test
    void warpsOpensAMenuOfTheOtherWarpsOfThatType() throws Exception {
        enable(WARPS);
        // 'Ann' finds Anna though it is only the start of her name; the setwarp leaves an 'old'
        // section with no type of its own.
        run("join Anna", "op Anna", "as Anna setwarp old.stop ubahn", "warps home Ann");
        assertEquals("Zielauswahl: ubahn", menu("Anna").getTitle());
        Inventory inventory = menu("Anna").getTopInventory();
        // Only mall is an ubahn warp other than home, and 'old' is not listed, so one row of nine
        // is enough and slot 1 stays empty.
        assertEquals(9, inventory.getSize());
        assertEquals(Material.PAPER, inventory.getItem(0).getType());
        assertEquals("§6mall", inventory.getItem(0).getItemMeta().getDisplayName());
        assertNull(inventory.getItem(1));

        // 60 other bus warps fill a chest's 54 slots.
        StringBuilder many = new StringBuilder("warps:\n");
        // The loop runs 61 times, stop0 to stop60; the menu is opened from stop0, which leaves the
        // 60 others.
        for (int i = 0; i <= 60; i++) {
            many.append("  stop").append(i).append(": {type: bus, world: world, x: 0.0, y: 0.0, z: 0.0, yaw: 0.0, pitch: 0.0}\n");
        }
        enable(many.toString());
        run("join Anna", "warps stop0 Anna");
        // Six rows are the most, so stop1 to stop54 fill slots 0 to 53 in file order.
        assertEquals(54, menu("Anna").getTopInventory().getSize());
        assertEquals("§6stop54", menu("Anna").getTopInventory().getItem(53).getItemMeta().getDisplayName());
    }

    @Test
    void warpsIsForTheConsoleAndReportsUnknownWarpsAndOfflinePlayers() throws Exception {
        enable(WARPS);
        run("join Anna", "op Anna");
        // Anna is op, yet a player may not use it.
        assertTrue(run("as Anna warps home Anna").contains("nur von der Console"));
        // An unknown warp has no type, so the message names the type lookup.
        assertTrue(run("warps nowhere Anna").contains("WarpType für 'nowhere' ist null/nicht gesetzt!"));
        assertTrue(run("warps home Bob").contains("Der Spieler wurde nicht gefunden."));
        // None of the failed lines opened a menu for Anna.
        assertNull(menu("Anna"));
    }

    @Test
    void clickOnAPaperClosesTheMenuAndRidesTheUBahn() throws Exception {
        enable(WARPS);
        // home is ubahn, so the menu lists mall in slot 0.
        run("join Anna", "warps home Anna");
        assertTrue(run("click Anna 0").contains("Anna clicked slot 0, cancelled"));
        assertNull(menu("Anna"));
        assertFalse(ticks(4).contains("BLINDNESS"));
        assertTrue(ticks(1).contains("BLINDNESS"));
        // A ride picked from the menu lasts 200 ticks through another interior than the 300-tick
        // ride of the warp command.
        assertRide("city 384.5 82.0 -861.5 90.0 0.0", 200 - 5, "city 10.0 70.0 20.0 0.0 0.0");
    }

    @Test
    void clickOnABusPaperRidesTheBusAndAClickOnAnEmptySlotLeavesTheMenuOpen() throws Exception {
        enable(WARPS);
        // lost is a bus warp, so the menu lists depot, the only other bus warp, although lost
        // itself cannot be loaded.
        run("join Anna", "warps lost Anna");
        // Slot 3 is empty, and the click neither closes the menu nor starts a ride.
        run("click Anna 3");
        assertNotNull(menu("Anna"));
        ItemStack paper = menu("Anna").getTopInventory().getItem(0);
        assertEquals("§6depot", paper.getItemMeta().getDisplayName());
        run("click Anna 0");
        assertNull(menu("Anna"));
        // No ticks ran since the click, so the whole 400 ticks of the bus ride are counted here.
        assertRide("city -96.5 101.0 -277.5 -90.0 0.0", 400, "world -5.0 65.0 7.0 0.0 0.0");
    }
}
