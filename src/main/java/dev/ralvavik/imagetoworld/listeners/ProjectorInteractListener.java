/*
 * Opens the main image menu from three kinds of right-click. The first is using the projector item
 * held in the main hand. The second is clicking a block registered as a custom projector. The
 * third is clicking an armor stand in such a block or up to two blocks above it. Each path cancels
 * the event, stores a target location one block up in the player's ImageBuilderSettings, plays a
 * chest-open sound and calls ImageToWorldGui.openMenu. All handlers run at HIGHEST priority and do
 * not set ignoreCancelled, so they still run when an earlier handler cancelled the event.
 */
package dev.ralvavik.imagetoworld.listeners;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.ItemUtils;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class ProjectorInteractListener implements Listener {
    private final ImageToWorld plugin;

    public ProjectorInteractListener(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        // The off-hand copy of the event returns here. Holding the projector in the off hand is
        // never recognized, because only getItemInMainHand is checked.
        if (event.getHand() != EquipmentSlot.HAND) return;
        
        Player player = event.getPlayer();

        // Check if the player is holding the Projector item and right-clicking anywhere. While
        // sneaking the click goes on, so the item is placed as a projector block.
        if (!player.isSneaking() && (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) &&
            ItemUtils.isProjectorItem(player.getInventory().getItemInMainHand())) {
            
            // Cancelling stops the normal use or placement of the held item.
            event.setCancelled(true);
            ImageBuilderSettings settings = SettingsManager.getSettings(player);
            
            // For a block click, the target is the space just above the clicked block. A click
            // into air has no block, so the player's own location raised by one is used, keeping
            // its fractional coordinates and facing.
            if (event.getClickedBlock() != null) {
                settings.setTargetLocation(event.getClickedBlock().getLocation().clone().add(0, 1, 0));
            } else {
                settings.setTargetLocation(player.getLocation().clone().add(0, 1, 0));
            }
            
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
            ImageToWorldGui.openMenu(player);
            return;
        }

        // Check if right-clicking a custom projector block
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Reached by sneaking clicks, by clicks without the projector item, and by other
            // actions. Only a right-click on a registered projector block is handled, and anything
            // else is left to other handlers.
            Block clicked = event.getClickedBlock();
            if (clicked == null) return;
            
            Location loc = clicked.getLocation();
            // The lookup uses the block's own location, which has whole-number coordinates. The
            // target is again the space above that block.
            if (plugin.getProjectorManager().isCustomProjector(loc)) {
                event.setCancelled(true);
                ImageBuilderSettings settings = SettingsManager.getSettings(player);
                settings.setTargetLocation(loc.clone().add(0, 1, 0));
                
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        // Like the block click, this fires once per hand; only the main hand opens the menu.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // The stand's position is snapped to its block, and that block and the two below it are
        // checked. For example, a stand at y 65.3 checks blocks at 65, 64 and 63.
        if (event.getRightClicked() instanceof ArmorStand stand) {
            Location loc = stand.getLocation().getBlock().getLocation();
            Location below = loc.clone().subtract(0, 1, 0);
            Location below2 = loc.clone().subtract(0, 2, 0);
            
            if (plugin.getProjectorManager().isCustomProjector(loc) || 
                plugin.getProjectorManager().isCustomProjector(below) || 
                plugin.getProjectorManager().isCustomProjector(below2)) {
                
                event.setCancelled(true);
                Player player = event.getPlayer();
                ImageBuilderSettings settings = SettingsManager.getSettings(player);
                // The target is one above the stand's block, not above the projector, so it can be
                // up to three blocks above the projector block.
                settings.setTargetLocation(loc.clone().add(0, 1, 0));
                
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityInteractAt(PlayerInteractAtEntityEvent event) {
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Same check and result as onEntityInteract, written again for
        // PlayerInteractAtEntityEvent, which reports the exact point clicked on the stand.
        if (event.getRightClicked() instanceof ArmorStand stand) {
            Location loc = stand.getLocation().getBlock().getLocation();
            Location below = loc.clone().subtract(0, 1, 0);
            Location below2 = loc.clone().subtract(0, 2, 0);
            
            if (plugin.getProjectorManager().isCustomProjector(loc) || 
                plugin.getProjectorManager().isCustomProjector(below) || 
                plugin.getProjectorManager().isCustomProjector(below2)) {
                
                event.setCancelled(true);
                Player player = event.getPlayer();
                ImageBuilderSettings settings = SettingsManager.getSettings(player);
                settings.setTargetLocation(loc.clone().add(0, 1, 0));
                
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
        }
    }
}
