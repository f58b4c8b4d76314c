package dev.ralvavik.imagetoworld.utils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Projektör eşyasını oluşturur ve tanır.
 */
public final class ItemUtils {

    private ItemUtils() {}

    /**
     * A placeable beacon named and described in the player's language and marked with
     * ItwKeys.PROJECTOR_ITEM, so renaming it does not change what it is.
     */
    public static ItemStack createProjectorItem(Player player) {
        ItemStack item = new ItemStack(Material.BEACON);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(LanguageManager.getMessage(player, "item_projector_name"));
            meta.setLore(LanguageManager.getMessageList(player, "item_projector_lore"));
            meta.getPersistentDataContainer().set(ItwKeys.PROJECTOR_ITEM, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    public static boolean isProjectorItem(ItemStack item) {
        // Only the mark counts, not the material or the name.
        ItemMeta meta = item == null ? null : item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(ItwKeys.PROJECTOR_ITEM, PersistentDataType.BYTE);
    }
}
