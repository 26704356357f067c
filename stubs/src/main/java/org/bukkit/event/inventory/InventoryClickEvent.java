// Stand-in for the Bukkit API: a player's click on a slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {

    private final InventoryView view;
    private final Player whoClicked;
    private final ItemStack currentItem;
    private boolean cancelled;

    public InventoryClickEvent(final InventoryView view, final Player whoClicked, final ItemStack currentItem) {
        this.view = view;
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
    }

    public InventoryView getView() {
        return view;
    }

    // The item in the clicked slot, or null for an empty slot.
    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(final boolean value) {
        cancelled = value;
    }
}
