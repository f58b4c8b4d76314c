/*
 * Holder for the local picker inventory that keeps the already-clamped page number the inventory
 * was opened on, read back through getPage.
 */
package dev.ralvavik.imagetoworld.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class LocalPickerHolder implements InventoryHolder {

    private final int page;

    public LocalPickerHolder(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return null;
    }
}
