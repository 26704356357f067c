// Stand-in for the Bukkit API: an item of a type, with its name and lore.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta itemMeta = new ItemMeta();

    public ItemStack(final Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        return itemMeta;
    }

    public boolean setItemMeta(final ItemMeta meta) {
        itemMeta = meta;
        return true;
    }
}
