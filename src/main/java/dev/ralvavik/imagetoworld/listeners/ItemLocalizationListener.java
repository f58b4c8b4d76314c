/*
 * Relabels each marked projector stack in a player's inventory in that player's language. This
 * happens on join and, one tick later, after a client language change. Each match gets the meta of
 * a freshly built projector item.
 */
package dev.ralvavik.imagetoworld.listeners;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.utils.ItemUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Oyuncunun envanterindeki projektör eşyalarının adını ve açıklamasını oyuncunun diline çevirir.
 */
public final class ItemLocalizationListener implements Listener {
    /**
     * Used only as the owner of the scheduled rename task.
     */
    private final ImageToWorld plugin;

    public ItemLocalizationListener(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        localizeProjectors(event.getPlayer());
    }

    @EventHandler
    public void onLocaleChange(PlayerLocaleChangeEvent event) {
        // The event fires before the player's locale changes, so the items are renamed a tick later.
        Player player = event.getPlayer();
        // runTask with no delay queues the rename for the next server tick on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> localizeProjectors(player));
    }

    private void localizeProjectors(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (ItemUtils.isProjectorItem(contents[i])) {
                // Only the meta is taken over, so the stack keeps its amount while its name, lore
                // and mark are replaced; a new item is built for each match.
                contents[i].setItemMeta(ItemUtils.createProjectorItem(player).getItemMeta());
                // Storing the changed stack back at the same index makes the change reach the
                // inventory whether or not getContents handed out copies.
                player.getInventory().setItem(i, contents[i]);
            }
        }
    }
}
