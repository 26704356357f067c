// Stand-in for the Bukkit API: a menu as a player sees it open, with its title.
package org.bukkit.inventory;

public class InventoryView {

    private final Inventory topInventory;

    public InventoryView(final Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }

    public String getTitle() {
        return topInventory.title;
    }
}
