/*
 * Keeps ProjectorManager's records in step with the world. A placement made with a marked
 * projector item records the placed block's location. Every broken block's location is removed,
 * whatever block it was. Records are only changed in memory here.
 */
package dev.ralvavik.imagetoworld.listeners;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.utils.ItemUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Yerleştirilen projektör eşyasının bloğunu kaydeder, kırılınca kaydı siler.
 */
public final class ProjectorPlacementListener implements Listener {
    private final ImageToWorld plugin;

    public ProjectorPlacementListener(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled, so only a placement or break that really happens changes the
     * records.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (ItemUtils.isProjectorItem(event.getItemInHand())) {
            // The key is the placed block's position, whatever item data the block itself keeps.
            plugin.getProjectorManager().addProjector(event.getBlockPlaced().getLocation());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // No projector check is needed: removing a location that was never recorded leaves the set
        // unchanged.
        plugin.getProjectorManager().removeProjector(event.getBlock().getLocation());
    }
}
