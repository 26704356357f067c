// Stand-in for the Bukkit API: an online player, who prints each message as "[<name>] <text>"
// and each teleport, potion effect and menu as "* <name> ...", so that a user can follow a ride.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public class Player implements CommandSender {

    private final String name;
    private Location location;
    private boolean op;
    private InventoryView openInventory;

    public Player(final String name, final Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    // Bukkit's default for a permission that no plug-in declares: ops have it, others don't.
    public boolean hasPermission(final String permission) {
        return op;
    }

    public void setOp(final boolean value) {
        op = value;
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(final Location to) {
        location = to;
        show("teleports to " + to);
        return true;
    }

    public boolean addPotionEffect(final PotionEffect effect) {
        show("is given " + effect);
        return true;
    }

    public InventoryView openInventory(final Inventory inventory) {
        openInventory = new InventoryView(inventory);
        StringBuilder text = new StringBuilder("opens menu \"" + openInventory.getTitle() + "\":");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                text.append(" ").append(slot).append("=").append(item.getItemMeta().getDisplayName());
            }
        }
        show(text.toString());
        return openInventory;
    }

    // The menu that the player has open, or null.
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        if (openInventory != null) {
            show("closes menu \"" + openInventory.getTitle() + "\"");
            openInventory = null;
        }
    }

    @Override
    public void sendMessage(final String message) {
        System.out.println("[" + name + "] " + message);
    }

    private void show(final String event) {
        System.out.println("* " + name + " " + event);
    }
}
