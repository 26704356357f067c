package de.dordeto.warpplugin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

// Ihre Klasse muss Listener implementieren, um Event-Handler registrieren zu können.
public class WarpGUIListener implements Listener {

    /* Konstanten für game-balancing */
    private static final int NUMBER_OF_TICKS_FOR_A_SECCOND = 20;
    /**
     * Potion amplifiers are zero-based, so 20 gives effect level 21.
     */
    private static final int AMPLIFIER_BLINDNESS_EFFECT = 20;

    private static final double BUS_INNEN_X = -96.5;
    private static final double BUS_INNEN_Y = 101.0;
    private static final double BUS_INNEN_Z = -277.5;
    private static final float BUS_INNEN_YAW = -90f;
    private static final float BUS_INNEN_PITCH = 0.0f;

    /**
     * Blindness starts 5 ticks (a quarter second at 20 ticks per second) after the player lands in
     * the interior.
     */
    private static final int DELAYED_TICKS = 5;

    private static final double UBAHN_INNEN_X = 384.5;
    private static final double UBAHN_INNEN_Y = 82.0;
    private static final double UBAHN_INNEN_Z = -861.5;
    private static final float UBAHN_INNEN_YAW = 90f;
    private static final float UBAHN_INNEN_PITCH = 0.0f;

    private static final long SHORT_DELAY_IN_TICKS = 4;
    /**
     * Used in seconds and converted in delayedTeleport: 10 s * 20 = 200 ticks for the U-Bahn, and
     * twice that (400 ticks) for the bus.
     */
    private static final long DURATION_UBAHN_DRIVE = 10; // in seccond
    /**
     * In ticks: 60 / 20 = 3 seconds, which is much shorter than either ride.
     */
    private static final int DURATION_BLINDNESS_EFFECT = 60;

    private final WarpPlugin plugin;

    // Konstruktor, der die Hauptklasse des Plugins erhält.
    public WarpGUIListener(WarpPlugin pluginInstance) {
        this.plugin = pluginInstance;
    }

    /**
     * Drives the destination menu. Stops on the title, then the item, name and config type, and
     * only then closes the inventory. A warp with no type therefore leaves the menu open with the
     * click cancelled.
     */
    @EventHandler
    public final void onInventoryClick(final InventoryClickEvent event) {
        // 1. Fokus: Inventar-Check
        // Wir prüfen NUR, ob der Spieler sein eigenes GUI-Design (unseren Titel) benutzt.
        if (!event.getView().getTitle().startsWith("Zielauswahl")) {
            return;
        }

        // 2. Aktion verhindern (Items bewegen ist schlecht!)
        event.setCancelled(true);

        // This is null when the click is outside any slot. Empty slots and non-paper items are
        // ignored as well.
        ItemStack clickedItem = event.getCurrentItem();

        // Sicherheit: Haben wir auf ein Item geklickt? Ist es ein Papier?
        if (clickedItem == null || clickedItem.getType() != Material.PAPER) {
            return;
        }
        ItemMeta meta = clickedItem.getItemMeta();

        // Wichtig: Wir prüfen, ob das Item überhaupt einen Namen hat!
        if (meta == null || !meta.hasDisplayName()) {
            return;
        }
        // openWarpGUI prefixes each name with a colour code, for example "§6uhlandstrasse".
        // Stripping it gives back "uhlandstrasse", which is the config key under "warps".
        String warpName = ChatColor.stripColor(meta.getDisplayName());
        String warpType = plugin.getConfig().getString("warps." + warpName + ".type");

        // Sicherheits-Check: Was, wenn die Config kaputt ist? Dann darf nix passieren.
        if (warpType == null) {
            return;
        }
        // The cast assumes that only players click in inventories.
        Player player = (Player) event.getWhoClicked();

        // 4. Aufräumen: Inventar zumachen, damit der Spieler den Übergang/Fahrt genießen kann
        player.closeInventory();

        // 5. Teleport planen
        Location warpLocation = plugin.getWarpLocation(warpName);

        // Sicherheit: Gibt es das Ziel noch? Oder ist die Welt weg?
        if (warpLocation == null) {
            // The inventory is already closed at this point, so the player gets only this message.
            player.sendMessage("§cWarp '" + warpName + "' konnte nicht gefunden werden.");
            return;
        }

        // 6. Die Routing-Entscheidung nach Warp-Typ
        // Any other type, such as "default", closes the menu and does nothing else.
        if ("ubahn".equals(warpType)) {
            handleUbahnTeleport(player, warpLocation);
        }
        else if ("bus".equals(warpType)) {
            handleBusTeleport(player, warpLocation);
        }
    }

    /**
     * Behandelt die U-Bahn-Fahrt zu einem Zielort.
     * Der Spieler wird zur U-Bahn teleportiert, erhält einen Blindness-Effekt
     * und wird nach einer bestimmten Zeit zum Ziel gebracht.
     *
     * @param target       Der Spieler, der teleportiert wird.
     * @param warpLocation Die Zielposition des Warps.
     */
    public final void handleUbahnTeleport(final Player target, final Location warpLocation) {
        // Teleportiere den Spieler zum Innenraum der U-Bahn
        World tempWorld = Bukkit.getWorld("city");
        // The interior is fixed in the world "city", wherever the destination lies.
        Location tempLoc = new Location(tempWorld, UBAHN_INNEN_X, UBAHN_INNEN_Y, UBAHN_INNEN_Z, UBAHN_INNEN_YAW, UBAHN_INNEN_PITCH);
        target.teleport(tempLoc);
        // Anwendung des Blindness-Effekts auf den Spieler
        delayedBlindnessEffect(target);
        // Nach Ablauf der Fahrtdauer den Spieler zum Zielort teleportieren
        delayedTeleport(target, warpLocation, DURATION_UBAHN_DRIVE);
    }

    /**
     * Behandelt die Bus-Fahrt zu einem Zielort.
     * Der Spieler wird zum Bus teleportiert, erhält einen Blindness-Effekt
     * und wird nach einer bestimmten Zeit zum Ziel gebracht.
     *
     * @param target       Der Spieler, der teleportiert wird.
     * @param warpLocation Die Zielposition des Warps.
     */
    public final void handleBusTeleport(final Player target, final Location warpLocation) {
        // Teleportiere den Spieler zum Innenraum des Busses
        World tempWorld = Bukkit.getWorld("city");
        Location tempLoc = new Location(tempWorld, BUS_INNEN_X, BUS_INNEN_Y, BUS_INNEN_Z, BUS_INNEN_YAW, BUS_INNEN_PITCH);
        target.teleport(tempLoc);
        // Anwendung des Blindness-Effekts auf den Spieler
        delayedBlindnessEffect(target);
        // Nach Ablauf der Fahrtdauer (doppelt so lang wie U-Bahn) den Spieler zum Zielort teleportieren
        delayedTeleport(target, warpLocation, DURATION_UBAHN_DRIVE*2);
    }

    /**
     * Wendet den Blindness-Effekt auf den Spieler an.
     *
     * @param target       Der Spieler, der den Blindness-Effekt erhält.
     */
    public final void delayedBlindnessEffect(final Player target) {
        // Wendet den Blindness-Effekt nach kurzer Verzögerung an
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            public void run() {
                // This runs on the main thread DELAYED_TICKS after scheduling, so the effect
                // applies after the teleport into the interior has taken effect.
                target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, DURATION_BLINDNESS_EFFECT, AMPLIFIER_BLINDNESS_EFFECT));
            }
        }, DELAYED_TICKS);
    }

    /**
     * Teleportiert den Spieler nach einer bestimmten Zeit zu einer Zielposition.
     * Sendet dem Spieler zudem eine Nachricht über die bevorstehende Ankunft.
     *
     * @param target Der Spieler, der teleportiert wird.
     * @param warpLocation Die Zielposition des Warps.
     * @param seccondsUntilTeleport Anzahl der verbleibenden Sekunden bis zum Teleport.
     */
    public final void delayedTeleport(final Player target, final Location warpLocation, final Long seccondsUntilTeleport) {
        // Teleportiere den Spieler nach der angegebenen Wartezeit zur Zielposition
        Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
            // The captured player and location are used as they are when the task fires.
            public void run() {
                target.teleport(warpLocation);
            }
        }, (NUMBER_OF_TICKS_FOR_A_SECCOND * seccondsUntilTeleport));

        // Informiere den Spieler über den Ablauf und die bevorstehende Ankunft
        target.sendMessage("§2Du bist auf dem Weg zu deiner Zielstation. In wenigen Augenblicken wird diese erreicht!");
    }
}
