// Stand-in for a Minecraft server: loads a plug-in through its plugin.yml, ticks the scheduler
// and runs console lines, so that the plug-in's commands, menu and rides can be tried and tested.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private static final long MILLIS_PER_TICK = 50;

    private final Server server = new Server("world", "city", "creative");
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;

    public StandInServer() {
        Bukkit.setServer(server);
    }

    // Reads plugin.yml through the loader, creates its main class with that data folder and enables it.
    @SuppressWarnings("unchecked")
    public void load(final ClassLoader loader, final File dataFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = Objects.requireNonNull(loader.getResourceAsStream("plugin.yml"), "no plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder);
        plugin.onEnable();
    }

    public void tick() {
        server.getScheduler().tick();
    }

    // Runs one console line: join, op, tp, as, click, or else a command from the console.
    public void run(final String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "join" -> server.getOnlinePlayers().add(new Player(words[1], new Location(server.getWorld("world"), 0, 64, 0, 0, 0)));
            case "op" -> player(words[1]).setOp(true);
            case "tp" -> player(words[1]).teleport(new Location(
                    Objects.requireNonNull(server.getWorld(words[2]), "no world " + words[2]),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]),
                    words.length > 7 ? Float.parseFloat(words[6]) : 0, words.length > 7 ? Float.parseFloat(words[7]) : 0));
            case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
            default -> command(console, words);
        }
    }

    private Player player(final String name) {
        return Objects.requireNonNull(server.getPlayerExact(name), "no player " + name);
    }

    // A command that plugin.yml names goes to onCommand; when that returns false, the sender gets its usage.
    private void command(final CommandSender sender, final String[] words) {
        Map<String, Object> info = commands.get(words[0].toLowerCase());
        if (info == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!plugin.onCommand(sender, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(String.valueOf(info.get("usage")).replace("<command>", words[0]));
        }
    }

    // Fires a click on a slot of the player's open menu at the listeners; a slot past the menu holds no item.
    private void click(final Player player, final int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            console.sendMessage(player.getName() + " has no menu open");
            return;
        }
        Inventory menu = view.getTopInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, player, slot < menu.getSize() ? menu.getItem(slot) : null);
        server.getPluginManager().callEvent(event);
        console.sendMessage(player.getName() + " clicked slot " + slot + (event.isCancelled() ? ", cancelled" : ""));
    }

    // Starts the server with the plug-in jar in args[0]: 20 ticks a second, console lines between ticks,
    // until "stop" or the end of input once no task is left.
    public static void main(final String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        StandInServer host = new StandInServer();
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader());
        host.load(loader, new File("plugins", "WarpPlugin"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        AtomicBoolean ended = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            ended.set(true);
        });
        reader.setDaemon(true);
        reader.start();
        ticks:
        while (!(ended.get() && lines.isEmpty() && host.server.getScheduler().getPendingTasks().isEmpty())) {
            long next = System.currentTimeMillis() + MILLIS_PER_TICK;
            host.tick();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.trim().equals("stop")) {
                    break ticks;
                }
                try {
                    if (!line.isBlank()) {
                        host.run(line);
                    }
                } catch (RuntimeException e) {
                    System.out.println(e);
                }
            }
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        host.plugin.onDisable();
    }
}
