// Stand-in for the Bukkit API: a menu of slots, each empty (null) or holding an item.
package org.bukkit.inventory;

public class Inventory {

    private final ItemStack[] items;
    final String title;

    public Inventory(final int size, final String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(final int slot) {
        return items[slot];
    }

    // Each item goes into the first free slot; an item that finds none is left out.
    public void addItem(final ItemStack... added) {
        for (ItemStack item : added) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = item;
                    break;
                }
            }
        }
    }
}
