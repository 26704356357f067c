package de.dordeto.warpplugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handles the setwarp, delwarp, warp and warps commands and stores warps under "warps.<name>" in
 * config.yml. It also runs the delayed U-Bahn ride used by /warp <player> <name>.
 */
public class WarpPlugin extends JavaPlugin {

    // Konstanten für die U-Bahn-Station
    /**
     * This interior is in the world "creative", which is separate from the coordinates the GUI
     * listener uses.
     */
    private static final double UBAHN_INNEN_X = -3966.0;
    private static final double UBAHN_INNEN_Y = 72.0;
    private static final double UBAHN_INNEN_Z = -2903.0;
    private static final float UBAHN_INNEN_YAW = -179.5F;
    private static final float UBAHN_INNEN_PITCH = 4.1F;

    // Konstanten für den Blindheitseffekt
    private static final int DURATION_BLINDNESS_EFFECT = 60;
    private static final int AMPLIFIER_BLINDNESS_EFFECT = 20;

    // Konstante für die Anzahl an Slots pro Reihe
    private static final int SLOTS_PER_ROW = 9;

    private static final int DELAYED_TICKS = 5;

    private static final int NUMBER_OF_TICKS_FOR_A_SECCOND = 20;

    /**
     * In seconds: 15 * 20 = 300 ticks before the second teleport.
     */
    private static final int TIME_TO_TELEPORT = 15;

    @Override
    public final void onEnable() {
        // Plugin-Startup-Logic
        // 1. Erstelle den Plugin-Ordner, falls er nicht existiert
        if (!getDataFolder().exists()) {
            // The folder must exist before config.yml can be written into it.
            getDataFolder().mkdirs();
        }

        // 2. Sichere die Standard-Konfiguration
        File configFile = new File(getDataFolder(), "config.yml");
        if (!configFile.exists()) {
            getLogger().info("Erstelle Standard-Konfigurationsdatei...");
            // The bundled default is copied only when no file exists, so existing warps are never
            // overwritten.
            saveDefaultConfig();
        } else {
            getLogger().info("Lade vorhandene Konfigurationsdatei...");
        }

        // 3. Registriere Listener
        this.getServer().getPluginManager().registerEvents(new WarpGUIListener(this), this);

        getLogger().info("WarpPlugin für Minecraft 1.21 wurde aktiviert!");
    }

    @Override
    public final void onDisable() {
        // Plugin shutdown logic
        getLogger().info("WarpPlugin wurde deaktiviert!");
    }

    @Override
    public final boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lowercased, so the comparisons below do not depend on case.
        String cmdName = command.getName().toLowerCase();

        // Setzt einen Warppunkt an der Standposition des Spielers
        if (cmdName.equals("setwarp")) {
            // Prüft, ob der Sender ein Spieler ist, da nur Spieler einen Warp an ihrer aktuellen Position setzen können
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // Prüft, ob der Spieler die Berechtigung hat, Warps zu setzen
                // Erfordert die Berechtigung 'fl.warps.create'
                if (!player.hasPermission("fl.warps.create")) {
                    player.sendMessage("§cKeine Berechtigung.");
                    // Returning false makes Bukkit also show the usage text from plugin.yml after
                    // this message.
                    return false; // Der Befehl wurde wegen fehlender Berechtigung abgebrochen.
                }
                // Prüft, ob die richtige Anzahl an Argumenten (Name und Typ) übergeben wurde
                if (args.length != 2) {
                    player.sendMessage("§cBenutze: /setwarp <Name> <Typ (ubahn/bus)>");
                    return true; // Fehlende Argumente, aber der Befehl wurde erkannt
                }
                String warpName = args[0]; // Name, unter dem der Warp gespeichert werden soll (z.B. "uhlandstrasse")
                // Types are stored in lowercase, and the GUI and listener compare against
                // lowercase literals.
                String warpType = args[1].toLowerCase(); // Typ des Warps (z.B. "ubahn" oder "bus")
                // Validiert den angegebenen Warp-Typ. Nur "ubahn" und "bus" sind erlaubte Typen.
                if (!warpType.equals("ubahn") && !warpType.equals("bus")) {
                    player.sendMessage("§cUngültiger Typ. Verwende 'ubahn' oder 'bus'.");
                    return true; // Ungültiger Typ, aber der Befehl wurde erkannt
                }
                // Holt die aktuelle Standposition des Spielers
                Location loc = player.getLocation();
                // Holt die Welt, in der sich der Spieler befindet
                String worldName = Objects.requireNonNull(loc.getWorld()).getName();

                // Speichert die Warp-Daten in der config.yml
                // Der Schlüssel "warps.<dein_warp_name>" gruppiert alle Warps unter einem allgemeinen "warps" Knoten
                // Setting an existing name again overwrites each field, so the old warp is
                // replaced.
                getConfig().set("warps." + warpName + ".type", warpType); // Speichert den Typ (z.B. "bus")
                getConfig().set("warps." + warpName + ".world", worldName); // Speichert die Welt (z.B. "new")
                getConfig().set("warps." + warpName + ".x", loc.getX()); // Speichert die X-Koordinate
                getConfig().set("warps." + warpName + ".y", loc.getY()); // Speichert die Y-Koordinate
                getConfig().set("warps." + warpName + ".z", loc.getZ()); // Speichert die Z-Koordinate
                // Yaw and pitch are floats. getWarpLocation reads them back with getDouble and
                // casts them down.
                getConfig().set("warps." + warpName + ".yaw", loc.getYaw());   // Speichert den Yaw (Blickrichtung horizontal)
                getConfig().set("warps." + warpName + ".pitch", loc.getPitch()); // Speichert den Pitch (Blickrichtung vertikal)

                // Written immediately, so the warp survives a restart without waiting for
                // shutdown.
                saveConfig(); // Speichert die Konfiguration auf der Festplatte
                // Bestätigt dem Spieler, dass der Warp erfolgreich gesetzt wurde
                player.sendMessage("§2Warp '" + warpName + "' wurde als " + warpType + " Warp gesetzt!");
                return true; // Befehl erfolgreich verarbeitet
            } else {
                // Wenn der Sender keine Spieler-Entität ist (z. B. die Konsole)
                sender.sendMessage("§cDieser Befehl kann nur von einem Spieler ausgeführt werden.");
                return true; // Befehl erfolgreich verarbeitet, auch wenn er nicht ausgeführt wurde
            }
        }

        // Löscht einen existierenden Warp
        if (cmdName.equals("delwarp")) {
            // Berechtigungsprüfung, falls der Sender ein Spieler ist.
            // Konsolenbefehle (ConsoleCommandSender) sind normalerweise privilegiert.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                // Only players are checked, so the console and other non-player senders can always
                // delete.
                if (!player.hasPermission("fl.warps.delete")) {
                    player.sendMessage("§cKeine Berechtigung.");
                    return false; // Der Befehl wurde wegen fehlender Berechtigung abgebrochen.
                }
            }

            // Prüft, ob genau ein Argument (der Name des Warps) übergeben wurde
            if (args.length != 1) {
                sender.sendMessage("§cBenutze: /delwarp <Name>");
                return true; // Fehlendes Argument, aber der Befehl wurde erkannt
            }
            String warpName = args[0]; // Name des Warps, der gelöscht werden soll

            // Prüft, ob der Warp in der Konfiguration unter dem "warps" Knoten überhaupt existiert
            if (getConfig().contains("warps." + warpName)) {
                // Löscht den gesamten Konfigurationspfad für den spezifischen Warp-Namen
                getConfig().set("warps." + warpName, null);
                saveConfig(); // Speichert die Änderung in der config.yml
                // Bestätigt dem Sender, dass der Warp erfolgreich gelöscht wurde
                sender.sendMessage("§2Warp '" + warpName + "' wurde gelöscht!");
            } else {
                // Informiert den Sender, dass der Warp nicht gefunden wurde
                sender.sendMessage("§cWarp '" + warpName + "' existiert nicht!");
            }
            return true; // Befehl erfolgreich verarbeitet
        }

        // Handles the basic warp (self) and the warp of another player
        if (cmdName.equals("warp")) {
            // 1. Unterscheidung: Spieler warpt sich selbst oder jemand anderes wird gewarpt?
            // Ein Args.length von 1 ist das der "ursprüngliche" Warp Aufruf
            if (args.length == 1 && sender instanceof Player player) {
                // Logik: /warp <warp_name> (Spieler warpt sich selbst)
                if (!player.hasPermission("fl.warps.use")) {
                    player.sendMessage("§cKeine Berechtigung.");
                    return false;
                }
                // Ruft die dedizierte Methode auf, um die Teleportationslogik zu kapseln.
                return teleportPlayer(player, args[0], sender); // args[0] ist der Warp-Name
            } else if (args.length == 2) {
                // Logik: /warp <spielername> <warp_name> (Jemand anderes wird gewarpt)

                // Da jemand anderes gewarpt wird, muss der *ausführende* Spieler die Berechtigung fl.warps.other haben.
                if (sender instanceof Player) {
                    // Non-player senders such as the console skip this check.
                    Player executor = (Player) sender;
                    if (!executor.hasPermission("fl.warps.other")) {
                        executor.sendMessage("§cKeine Berechtigung.");
                        return false;
                    }
                }
                // Ruft die dedizierte Methode auf, um die Teleportationslogik für andere Spieler zu kapseln.
                return teleportOtherPlayer(sender, args[0], args[1]); // args[0] ist Spielername, args[1] ist Warp-Name
            } else {
                // Fehlerfall: Falsche Anzahl von Argumenten ODER unzureichende Berechtigung
                if (sender instanceof Player && ((Player) sender).hasPermission("fl.warps.use") || !(sender instanceof Player)) {
                    sender.sendMessage("§cBenutze: /warp <Name> oder /warp <Spieler> <Warpname>");
                } else {
                    sender.sendMessage("§cKeine Berechtigung.");
                }
                return true;
            }
        }

        // Öffnet das Warp-GUI für einen Spieler (nur über die Console)
        if (cmdName.equals("warps")) {
            // Prüfe, ob der Sender die Console ist
            if (!(sender instanceof ConsoleCommandSender)) {
                sender.sendMessage("§cDieser Befehl kann nur von der Console ausgeführt werden.");
                return true;
            }

            // Wir erwarten 2 Argumente: [0]=WarpName, [1]=Spieler
            if (args.length == 2) {
                String warpName = args[0];
                // getPlayer also matches a partial name, unlike getPlayerExact in
                // teleportOtherPlayer.
                Player player = Bukkit.getPlayer(args[1]);

                // Sicherstellen, dass der Spieler online ist (für GUI/sendMessage notwendig!)
                if (player == null) {
                    sender.sendMessage("§cDer Spieler wurde nicht gefunden.");
                    return false;
                }

                // getWarpType returns "default" for a warp with no type, which the check below
                // then rejects.
                String warpType = getWarpType(warpName);
                // Safety Check: prüfe auf null
                if (warpType == null) {
                    sender.sendMessage("§cWarpType für '" + warpName + "' ist null/nicht gesetzt!");
                    return false;
                }
                
                // Prüfe, ob der Warp-Typ gültig ist
                if (!warpType.equals("ubahn") && !warpType.equals("bus")) {
                    sender.sendMessage("§cUngültiger Warp-Typ. Verwende 'ubahn' oder 'bus'.");
                    return false;
                }

                // Öffne das Inventar für den Spieler mit dem gewünschten Warp-Typ
                openWarpGUI(player, warpName, warpType);

                return true;
            }

            // Fehlermeldung und "Return true", wenn nicht genau 2 Argumente übergeben wurden.
            sender.sendMessage("§cBenutze: /warps <WarpName> <Spieler>");
            return true;
        }

        // Unbekannter Befehl oder Befehl, der nicht behandelt wird
        return false;
    }

    /**
     * Teleportiert den 'player' zu einem benannten Warp.
     * Diese Methode ist für /warp <Warp_Name> gedacht.
     *
     * @param player Der Spieler, der teleportiert werden soll (der Ausführende).
     * @param warpName Der Name des zu suchenden Warps.
     * @param sender Der ursprüngliche Befehls-Sender (für Bestätigungsnachrichten).
     * @return true, wenn der Befehl verarbeitet wurde.
     */
    private boolean teleportPlayer(Player player, String warpName, CommandSender sender) {
        // Prüft, ob ein Warp mit dem angegebenen Namen unter dem "warps" Schlüssel existiert
        if (!getConfig().contains("warps." + warpName)) {
            sender.sendMessage("§cWarp '" + warpName + "' existiert nicht!");
            return true; // Befehl verarbeitet, aber Warp nicht gefunden
        }

        // Holt die Zielposition mithilfe der Helfermethode getWarpLocation
        Location warpLocation = getWarpLocation(warpName);
        if (warpLocation == null) {
            // Fehlermeldung, wenn die Location nicht korrekt aus der Config geladen werden konnte
            sender.sendMessage("§cFehler beim Laden des Warps '" + warpName + "'.");
            return true; // Befehl verarbeitet, aber Warp-Laden fehlgeschlagen
        }

        // Führt den Teleport durch
        player.teleport(warpLocation);
        // Meldung an den Spieler bei Selbst-Warp
        sender.sendMessage("§2Du wurdest zu Warp '" + warpName + "' teleportiert!");
        return true;
    }

    /**
     * Teleportiert einen **anderen** Spieler zu einem benannten Warp von seinem
     * Standort aus (z.B. die U-Bahn).
     * Diese Methode ist für /warp <SpielerName> <Warp_Name> gedacht.
     *
     * @param sender Der Befehl-Sender (kann Console oder Spieler sein).
     * @param playerName Der Name des Spielers, der teleportiert werden soll.
     * @param warpName Der Name des zu suchenden Warps.
     * @return true, wenn der Befehl verarbeitet wurde.
     */
    public final boolean teleportOtherPlayer(CommandSender sender, String playerName, String warpName) {
        // Versucht, das Ziel-Spieler-Objekt zu holen
        Player target = Bukkit.getPlayerExact(playerName);

        // Prüft, ob der Ziel-Spieler online ist
        if (target == null) {
            sender.sendMessage("§cSpieler '" + playerName + "' ist nicht online!");
            return true; // Befehl verarbeitet, aber Ziel-Spieler nicht gefunden
        }

        // Prüft, ob der Warp unter dem "warps" Schlüssel existiert
        if (!getConfig().contains("warps." + warpName)) {
            sender.sendMessage("§cWarp '" + warpName + "' existiert nicht!");
            return true; // Befehl verarbeitet, aber Warp nicht gefunden
        }

        // Holt die Zielposition
        Location warpLocation = getWarpLocation(warpName);
        if (warpLocation == null) {
            sender.sendMessage("§cFehler beim Laden des Warps '" + warpName + "'.");
            return true;
        }

        // Aufruf der speziellen Teleport-Logik für das U-Bahn-Szenario (erst Teleport zur U-Bahn)
        handleUbahnTeleport(target, warpLocation);

        return true;
    }

    /**
     * Behandelt die U-Bahn-Fahrt zu einem Zielort.
     * Der Spieler wird zur U-Bahn teleportiert, erhält einen Blindness-Effekt
     * und wird nach einer bestimmten Zeit zum Ziel gebracht.
     *
     * @param target Der Spieler, der teleportiert wird.
     * @param warpLocation Die Zielposition des Warps.
     */
    public final void handleUbahnTeleport(final Player target, final Location warpLocation) {
        // Teleportiere den Spieler zum Innenraum der U-Bahn
        World tempWorld = Bukkit.getWorld("creative");
        Location tempLoc = new Location(tempWorld, UBAHN_INNEN_X, UBAHN_INNEN_Y, UBAHN_INNEN_Z, UBAHN_INNEN_YAW, UBAHN_INNEN_PITCH);
        target.teleport(tempLoc);

        // Anwendung des Blindness-Effekts auf den Spieler
        delayedBlindnessEffect(target);
        // Nach Ablauf der Fahrtdauer den Spieler zum Zielort teleportieren
        delayedTeleport(target, warpLocation);
    }

    /**
     * Wendet den Blindness-Effekt auf den Spieler an.
     *
     * @param target Der Spieler, der den Blindness-Effekt erhält.
     */
    public final void delayedBlindnessEffect(final Player target) {
        // Wendet den Blindness-Effekt nach kurzer Verzögerung an
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            public void run() {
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
     */
    public final void delayedTeleport(final Player target, final Location warpLocation) {
        // Teleportiere den Spieler nach der angegebenen Wartezeit zur Zielposition
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            public void run() {
                target.teleport(warpLocation);
            }
        }, (NUMBER_OF_TICKS_FOR_A_SECCOND * TIME_TO_TELEPORT));

        // Informiere den Spieler über den Ablauf und die bevorstehende Ankunft
        target.sendMessage("§2Du bist auf dem Weg zu deiner Zielstation. In wenigen Augenblicken wird diese erreicht!");
    }

    public void openWarpGUI(Player player, String excludeWarpName, String warpType) {
        // Wir suchen aus der Config alle Warps mit dem gewünschten Typ (z.B. "bus")
        if (getConfig().getConfigurationSection("warps") == null) {
            player.sendMessage("§cEs sind keine Warps gesetzt.");
            return;
        }

        List<String> warpNames = new ArrayList<>();
        for (String warpName : getConfig().getConfigurationSection("warps").getKeys(false)) {
            // The exclusion ignores case, but the type must match exactly. Types saved by setwarp
            // are always lowercase. A warp with no type matches none.
            if (!warpName.equalsIgnoreCase(excludeWarpName) && warpType.equals(getConfig().getString("warps." + warpName + ".type"))) {
                warpNames.add(warpName);
            }
        }

        if (warpNames.isEmpty()) {
            player.sendMessage("§cEs gibt keine " + warpType + " Warps zum Anzeigen.");
            return;
        }

        // 2. Inventar erstellen (Größe Vielfaches von 9, z.B. 27 oder 54)
        // A chest holds at most 6 rows, so warps beyond its 54 slots are left out.
        int rows = Math.min((int) Math.ceil(warpNames.size() / (double) SLOTS_PER_ROW), 6);
        // WarpGUIListener recognises the menu by the "Zielauswahl" prefix of this title.
        Inventory inv = Bukkit.createInventory(null, rows * SLOTS_PER_ROW, "Zielauswahl: " + warpType);

        // 3. Items hinzufügen (ein Papier pro Warp)
        for (String warpName : warpNames) {
            ItemStack paper = new ItemStack(Material.PAPER);
            ItemMeta meta = paper.getItemMeta();
            // The listener strips this colour to get back the config key, so the name must stay
            // otherwise unchanged.
            meta.setDisplayName(ChatColor.GOLD + warpName);
            meta.setLore(Arrays.asList(ChatColor.GRAY + "Klicke, um zu teleportieren"));
            paper.setItemMeta(meta);
            // Each item goes into the first free slot, in the order of the config keys.
            inv.addItem(paper);
        }
        player.openInventory(inv);
    }

    /**
     * Hilfsmethode, um den Warp-Typ (z.B. "bus", "ubahn") sicher
     * aus der config.yml unter dem "warps" Knoten zu holen.
     *
     * @param warpName Der Name des Warps (z.B. "uhlandstrasse").
     * @return Der Warp-Typ als String (z.B. "bus"), "default", wenn kein Typ gesetzt ist,
     * oder null, wenn der Warp nicht existiert.
     */
    public final String getWarpType(String warpName) {
        // Konstruiere den vollständigen Schlüssel für den Warp (z.B. "warps.uhlandstrasse")
        String warpPath = "warps." + warpName;

        // 1. Prüfe, ob der Warp-Pfad überhaupt existiert
        if (!getConfig().contains(warpPath)) {
            getLogger().warning("Warp '" + warpName + "' existiert nicht in der Konfiguration.");
            return null;
        }

        // 2. Hole den Typ. Dieses Mal ist es ein 3-Level-Pfad, also nutzen wir den 'warpPath' als Basis.
        String warpType = getConfig().getString(warpPath + ".type");

        // 3. Sicherheits-Check: Ist der gefundene Wert null?
        if (warpType == null) {
            // Warnmeldung, wenn der Typ leer ist
            getLogger().warning("WarpType für Warp '" + warpName + "' ist null oder nicht gesetzt. Setze Standardwert.");
            // Setze einen Standardwert fest, um NullPointerExceptions beim nachfolgenden .equals() zu vermeiden
            warpType = "default";
        }

        return warpType;
    }

    /**
     * Holt die Position (Location) eines Warps basierend auf seinem Namen
     * aus der config.yml unter dem "warps" Knoten.
     *
     * @param warpName Der Name des Warps (z.B. "uhlandstrasse").
     * @return Das Location-Objekt des Warps oder null, wenn der Warp nicht existiert
     * oder die Weltdaten fehlerhaft sind.
     */
    public final Location getWarpLocation(String warpName) {
        // Konstruiere den vollständigen Schlüssel für den Warp (z.B. "warps.uhlandstrasse")
        String warpPath = "warps." + warpName;

        // 1. Prüfe, ob der Warp-Pfad überhaupt existiert
        if (!getConfig().contains(warpPath)) {
            return null;
        }

        // 2. Hole den Namen der Welt aus dem tief verschachtelten Pfad
        String worldName = getConfig().getString(warpPath + ".world");
        // The world must be loaded. An unloaded or missing world returns null instead of a
        // location.
        World world = worldName == null ? null : Bukkit.getWorld(worldName);

        // 3. Sicherheits-Check: Ist die Welt gefunden?
        if (world == null) {
            getLogger().warning("Die Welt für den Warp '" + warpName + "' konnte nicht gefunden werden.");
            return null;
        }

        // 4. Hole die Koordinaten und Blickrichtung (Yaw und Pitch)
        // WICHTIG: Nutze getDouble für Koordinaten und einen Cast auf (float) für Rotation
        double x = getConfig().getDouble(warpPath + ".x");
        double y = getConfig().getDouble(warpPath + ".y");
        double z = getConfig().getDouble(warpPath + ".z");
        float yaw = (float) getConfig().getDouble(warpPath + ".yaw");
        float pitch = (float) getConfig().getDouble(warpPath + ".pitch");

        // Erstelle das Location-Objekt und gib es zurück
        return new Location(world, x, y, z, yaw, pitch);
    }
}
