package dev.ralvavik.imagetoworld.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marker holder, so an inventory built with it can be recognised by checking its holder's type.
 */
public final class ImageGuiHolder implements InventoryHolder {
    @Override
    @NotNull
    public Inventory getInventory() {
        // Bu nesneye dokunulmaz, sadece bu nesneden oluşturulan Inventory kutusu nesnesi araya paslanarak denetim uygulanır.
        return null;
    }
}
