/*
 * Handles clicks in the main image menu, meaning any inventory whose holder is an ImageGuiHolder,
 * and turns a few fixed slots into actions on the clicking player's ImageBuilderSettings. The
 * settings object comes from SettingsManager. The width, palette, dithering and orientation
 * buttons change one value, play a sound and reopen the menu through ImageToWorldGui.openMenu so
 * it shows the new state. Width and orientation are coupled: a width of 1024, or a non-positive
 * width meaning original size, forces FLAT_GROUND, and the orientation button refuses to change
 * while such a width is set. Slots 16 and 22 hand off to AsyncImageBuilder for undo and build.
 */
package dev.ralvavik.imagetoworld.listeners;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.builder.AsyncImageBuilder;
import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;
import dev.ralvavik.imagetoworld.gui.ImageGuiHolder;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.gui.LocalImagePickerGui;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.picker.WebUploadServer;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class ImageMenuListener implements Listener {
    private final ImageToWorld plugin;

    public ImageMenuListener(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof ImageGuiHolder)) return;

        // The click is cancelled before the slot check, so it is cancelled even when the slot is
        // out of range. Raw slots 0–26 are the top 27 positions. Anything else, such as the
        // player's own inventory or -999 for a click outside the window, is ignored after
        // cancelling.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= 27) return;

        // Fetched once before the switch, and every case below reads or changes this same object.
        ImageBuilderSettings settings = SettingsManager.getSettings(player);

        switch (slot) {
            case 10 -> {
                player.closeInventory();
                WebUploadServer.sendUploadLinkToPlayer(player);
            }
            case 11 -> {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
                LocalImagePickerGui.open(player, 1);
            }
            case 12 -> {
                // Cycles 32 → 64 → 128 → 256 → 512 → 1024 → -1 (original) and back to 32. Any
                // width not in the list falls to the default 32, for example 100 or -1.
                int current = settings.getTargetWidth();
                int next = switch (current) {
                    case 32 -> 64;
                    case 64 -> 128;
                    case 128 -> 256;
                    case 256 -> 512;
                    case 512 -> 1024;
                    case 1024 -> -1; // Set to Original
                    default -> 32;
                };
                // The width is stored before the lock check, so the width and the forced
                // orientation are both set before the menu reopens. For example, 512 → 1024
                // triggers the lock, and so does the next press (1024 → -1), while -1 → 32 leaves
                // orientation as it was.
                settings.setTargetWidth(next);
                
                // SAFETY CONSTRAINT: If 1024 or Original is chosen, force Orientation to FLAT_GROUND automatically
                if (next == 1024 || next <= 0) {
                    settings.setOrientation(ImageBuilderSettings.Orientation.FLAT_GROUND);
                    player.sendMessage(ChatColor.GOLD + "⚠️ 1024px / Orijinal modunda resmin gökyüzü tavanına takılıp kırpılmaması için yön otomatik olarak " + ChatColor.YELLOW + "YATAY ZEMİN" + ChatColor.GOLD + "'e kilitlendi.");
                }
                
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
            case 13 -> {
                var cur = settings.getPaletteMode();
                // Exhaustive switch over all six palette modes, advancing one step and wrapping
                // from MONOCHROME back to ALL. An enum constant added without a case here would
                // stop this switch expression from compiling.
                var nxt = switch (cur) {
                    case ALL -> BlockColorRegistry.PaletteMode.CONCRETE;
                    case CONCRETE -> BlockColorRegistry.PaletteMode.TERRACOTTA;
                    case TERRACOTTA -> BlockColorRegistry.PaletteMode.WOOL;
                    case WOOL -> BlockColorRegistry.PaletteMode.NATURAL;
                    case NATURAL -> BlockColorRegistry.PaletteMode.MONOCHROME;
                    case MONOCHROME -> BlockColorRegistry.PaletteMode.ALL;
                };
                settings.setPaletteMode(nxt);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
            case 14 -> {
                settings.setDithering(!settings.isDithering());
                // The pitch is read after the toggle, so 1.5 means dithering is now on and 0.8
                // means it is now off.
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, settings.isDithering() ? 1.5f : 0.8f);
                ImageToWorldGui.openMenu(player);
            }
            case 15 -> {
                int w = settings.getTargetWidth();
                // Safety check: Lock vertical/standing options for 1024px or Original mode
                if (w == 1024 || w <= 0) {
                    // Uses the same lock condition as the width button. The early return skips
                    // openMenu, so the menu stays open unchanged and the orientation is kept.
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.8f);
                    player.sendMessage(ChatColor.RED + "🔒 1024px ve Orijinal çözünürlüklerde dikey gökyüzü sınırı aşıldığı için yön YATAY ZEMİN olarak kilitlidir!");
                    return;
                }
                var o = settings.getOrientation();
                // STANDING_WALL switches to FLAT_GROUND, and any other orientation switches to
                // STANDING_WALL.
                settings.setOrientation(o == ImageBuilderSettings.Orientation.STANDING_WALL ?
                        ImageBuilderSettings.Orientation.FLAT_GROUND :
                        ImageBuilderSettings.Orientation.STANDING_WALL);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
                ImageToWorldGui.openMenu(player);
            }
            case 16 -> {
                // undo returns whether a previous build was found and removed. The menu closes in
                // both cases.
                boolean ok = AsyncImageBuilder.undo(player);
                if (ok) {
                    player.sendMessage(ChatColor.YELLOW + "Geri alma tamamlandı. Son inşa edilen piksel tablo kaldırıldı.");
                } else {
                    player.sendMessage(ChatColor.RED + "Geri alınacak geçmiş inşa bulunamadı.");
                }
                player.closeInventory();
            }
            case 22 -> {
                // The inventory closes before the build starts, and the build gets the same
                // settings object the other buttons edit.
                player.closeInventory();
                AsyncImageBuilder.build(player, settings);
            }
        }
    }
}
