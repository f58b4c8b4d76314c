/*
 * Handles clicks in the paged local image picker, meaning inventories held by a LocalPickerHolder,
 * which lists image files from the plugin's images folder. The holder carries the current page.
 * Fixed slots move between pages, open the folder on the host, return to the main menu, or send a
 * web upload link. Other slots below FILES_PER_PAGE select a file, which is stored on the player's
 * ImageBuilderSettings before the main menu reopens.
 */
package dev.ralvavik.imagetoworld.listeners;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.gui.LocalImagePickerGui;
import dev.ralvavik.imagetoworld.gui.LocalPickerHolder;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.picker.WebUploadServer;
import dev.ralvavik.imagetoworld.utils.LanguageManager;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public final class LocalImagePickerListener implements Listener {
    private final ImageToWorld plugin;

    public LocalImagePickerListener(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLocalPickerClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof LocalPickerHolder holder)) return;

        event.setCancelled(true);
        int slot = event.getRawSlot();
        // 54 is a six-row chest. Raw slots outside 0–53 are the player's own inventory or outside
        // the window, so they are cancelled above but otherwise ignored.
        if (slot < 0 || slot >= 54) return;

        int page = holder.getPage();

        if (slot == 45) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
            // Page numbers are 1-based, as the index formula below shows. page - 1 and page + 1
            // are passed on without any range check in this listener.
            LocalImagePickerGui.open(player, page - 1);
            return;
        }

        if (slot == 53) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.2f);
            LocalImagePickerGui.open(player, page + 1);
            return;
        }

        if (slot == 47) {
            // The folder is created if it is missing before its path is given to explorer.exe. If
            // the process fails to start, the exception is caught below and its message is sent to
            // the player.
            File folder = new File(plugin.getDataFolder(), "images");
            if (!folder.exists()) folder.mkdirs();
            try {
                new ProcessBuilder("explorer.exe", folder.getAbsolutePath()).start();
                player.sendMessage(ChatColor.AQUA + "📁 Bilgisayarınızda Resimler klasörü açıldı: " + ChatColor.WHITE + folder.getAbsolutePath());
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.5f);
            } catch (Exception e) {
                player.sendMessage(ChatColor.RED + "Klasör açılamadı: " + e.getMessage());
            }
            return;
        }

        if (slot == 49) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.7f, 1.0f);
            ImageToWorldGui.openMenu(player);
            return;
        }

        if (slot == 51) {
            player.closeInventory();
            // Builds the link inline with createUploadUrlForPlayer, while the main menu's upload
            // button uses sendUploadLinkToPlayer.
            player.sendMessage(ChatColor.LIGHT_PURPLE + "✨ ImageToWorld Web Yükleme Paneli: " + ChatColor.YELLOW + WebUploadServer.createUploadUrlForPlayer(player));
            player.sendMessage(ChatColor.GRAY + "Tarayıcınızdan bu adrese girip istediğiniz resmi sürükleyip bırakabilirsiniz!");
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
            return;
        }

        // Reached only when no navigation slot above matched, so those slots win even if they are
        // below FILES_PER_PAGE.
        if (slot >= 0 && slot < LocalImagePickerGui.FILES_PER_PAGE) {
            File imagesFolder = new File(plugin.getDataFolder(), "images");
            // The folder is listed again on each click with a case-insensitive extension filter.
            // The clicked slot selects whatever file sits at that position in this new listing.
            File[] files = imagesFolder.listFiles((dir, name) -> {
                name = name.toLowerCase();
                return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp") || name.endsWith(".bmp");
            });
            
            // listFiles returns null when the folder is missing or unreadable, and then the click
            // does nothing.
            if (files != null) {
                // Pages are 1-based. With FILES_PER_PAGE = N, slot 3 on page 2 is index N + 3.
                // Slots past the last file fail the range check and do nothing.
                int index = (page - 1) * LocalImagePickerGui.FILES_PER_PAGE + slot;
                if (index >= 0 && index < files.length) {
                    File selected = files[index];
                    ImageBuilderSettings settings = SettingsManager.getSettings(player);
                    settings.setSelectedFile(selected);
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.4f);
                    // The {file} placeholder in the localized template is replaced with the bare
                    // file name, not the full path.
                    String msg = LanguageManager.getMessage(player, "msg_file_selected").replace("{file}", selected.getName());
                    player.sendMessage(msg);
                    ImageToWorldGui.openMenu(player);
                }
            }
        }
    }
}
