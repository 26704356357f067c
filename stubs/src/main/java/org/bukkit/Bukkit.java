// Stand-in for the Bukkit API: the static entry to the stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(final Server value) {
        server = value;
    }

    public static World getWorld(final String name) {
        return server.getWorld(name);
    }

    public static Player getPlayer(final String name) {
        return server.getPlayer(name);
    }

    public static Player getPlayerExact(final String name) {
        return server.getPlayerExact(name);
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    // As on a server, a menu is a chest of one to six rows of nine slots.
    public static Inventory createInventory(final InventoryHolder holder, final int size, final String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("size must be a multiple of 9 between 9 and 54");
        }
        return new Inventory(size, title);
    }
}
