// Stand-in for the Bukkit API: the loaded worlds, the online players, the plugin manager and the scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public Server(final String... worldNames) {
        for (String name : worldNames) {
            worlds.put(name, new World(name));
        }
    }

    // As on a server, a world has a name, so a null name is refused.
    public World getWorld(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("name cannot be null");
        }
        return worlds.get(name);
    }

    // The live list: the stand-in server adds a player who joins.
    public List<Player> getOnlinePlayers() {
        return players;
    }

    public Player getPlayerExact(final String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    // The shortest name that starts with the given one, ignoring case: an exact name wins.
    public Player getPlayer(final String name) {
        Player found = null;
        for (Player player : players) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
