/*
 * Lists the image files in the plugin's "images" data subfolder and shows them as paintings in a
 * 54-slot paged chooser. Slots 0–44 hold up to 45 files for the current page, and the bottom row,
 * slots 45–53, holds glass, page arrows, and the folder, back and web buttons. The requested page
 * is clamped into range and stored in a LocalPickerHolder, so the inventory records which page it
 * shows. The title and the page and back labels come from LanguageManager for each player.
 */
package dev.ralvavik.imagetoworld.gui;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.utils.LanguageManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class LocalImagePickerGui {

    /**
     * Equals the five rows of nine slots above the bottom control row.
     */
    public static final int FILES_PER_PAGE = 45;

    private LocalImagePickerGui() {
    }

    public static void open(Player player, int page) {
        File imagesFolder = new File(ImageToWorld.getInstance().getDataFolder(), "images");
        // The folder is created on first use so that listFiles has a directory to read; the result
        // of mkdirs is not checked.
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }

        // Sadece resim dosyalarını filtrele
        File[] files = imagesFolder.listFiles((dir, name) -> {
            String lower = name.toLowerCase();
            return lower.endsWith(".png")
                    || lower.endsWith(".jpg")
                    || lower.endsWith(".jpeg")
                    || lower.endsWith(".webp")
                    || lower.endsWith(".bmp");
        });

        // listFiles returns null when the folder cannot be read, and an empty array keeps the
        // paging math below working.
        if (files == null) {
            files = new File[0];
        }

        // Math.max keeps at least one page: 0 files give 1 page, 45 give 1, and 46 give 2.
        int totalPages = (int) Math.max(1, Math.ceil((double) files.length / FILES_PER_PAGE));
        // Out-of-range requests are pulled back: page 0 becomes 1, and page 9 with 2 total becomes
        // 2.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        String titlePrefix = LanguageManager.getMessage(player, "gui_local_picker_title");
        // The holder gets the clamped page, not the one requested, and the title ends in
        // "page/total", such as "2/3".
        Inventory inv = Bukkit.createInventory(new LocalPickerHolder(page), 54, titlePrefix + page + "/" + totalPages);

        // For page 2 with 60 files, start is 45 and end is min(90, 60) = 60, so files 45–59 fill
        // slots 0–14.
        int startIndex = (page - 1) * FILES_PER_PAGE;
        int endIndex = Math.min(startIndex + FILES_PER_PAGE, files.length);

        for (int i = startIndex; i < endIndex; i++) {
            File f = files[i];
            ItemStack item = new ItemStack(Material.PAINTING);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + "📸 " + ChatColor.YELLOW + f.getName());
                // Integer division rounds down, so a file under 1024 bytes shows as 0 KB.
                long kb = f.length() / 1024;
                meta.setLore(List.of(
                        ChatColor.GRAY + "Dosya Boyutu: " + ChatColor.WHITE + kb + " KB",
                        "",
                        ChatColor.GREEN + "✔ Bu resmi seçmek için TIKLAYIN"
                ));
                item.setItemMeta(meta);
            }
            // Subtracting startIndex makes every page begin at slot 0.
            inv.setItem(i - startIndex, item);
        }

        // Klasörde resim yoksa bilgi kutusu
        if (files.length == 0) {
            ItemStack emptyItem = new ItemStack(Material.STRUCTURE_VOID);
            ItemMeta eMeta = emptyItem.getItemMeta();
            if (eMeta != null) {
                eMeta.setDisplayName(ChatColor.RED + "Henüz resim bulunmuyor!");
                eMeta.setLore(List.of(
                        ChatColor.GRAY + "Aşağıdaki 'Klasörü Aç' butonuna basarak",
                        ChatColor.GRAY + "bilgisayarınızdan resimleri bu klasöre atabilirsiniz."
                ));
                emptyItem.setItemMeta(eMeta);
            }
            // Slot 22 is in the middle of the file area, which is empty because no files matched.
            inv.setItem(22, emptyItem);
        }

        // Camlar
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        if (glassMeta != null) {
            glassMeta.setDisplayName(" ");
            glass.setItemMeta(glassMeta);
        }
        // The bottom row is filled with glass first, so the buttons placed after it at 45, 47, 49,
        // 51 and 53 replace single panes.
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, glass);
        }

        // Sayfa geçiş butonları
        if (page > 1) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta pMeta = prev.getItemMeta();
            if (pMeta != null) {
                // The previous arrow only appears after page 1, and {page} is replaced with the
                // target page, one below the current one.
                pMeta.setDisplayName(LanguageManager.getMessage(player, "gui_prev_page").replace("{page}", String.valueOf(page - 1)));
                prev.setItemMeta(pMeta);
            }
            inv.setItem(45, prev);
        }

        if (page < totalPages) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nMeta = next.getItemMeta();
            if (nMeta != null) {
                // The next arrow only appears before the last page, and its label names the page
                // one above the current one.
                nMeta.setDisplayName(LanguageManager.getMessage(player, "gui_next_page").replace("{page}", String.valueOf(page + 1)));
                next.setItemMeta(nMeta);
            }
            inv.setItem(53, next);
        }

        // 'Klasörü Aç' butonu
        ItemStack folderItem = new ItemStack(Material.CHEST);
        ItemMeta fMeta = folderItem.getItemMeta();
        if (fMeta != null) {
            fMeta.setDisplayName(ChatColor.AQUA + "📁 Bilgisayarda Resimler Klasörünü Aç");
            fMeta.setLore(List.of(
                    ChatColor.GRAY + "Tıkla: Bilgisayarında resimler klasörünü açar"
            ));
            folderItem.setItemMeta(fMeta);
        }
        inv.setItem(47, folderItem);

        // 'Geri Dön' butonu
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta bMeta = back.getItemMeta();
        if (bMeta != null) {
            bMeta.setDisplayName(LanguageManager.getMessage(player, "gui_back_to_menu"));
            back.setItemMeta(bMeta);
        }
        inv.setItem(49, back);

        // 'Web Üzerinden Yükle' butonu
        ItemStack webItem = new ItemStack(Material.ENDER_EYE);
        ItemMeta wMeta = webItem.getItemMeta();
        if (wMeta != null) {
            wMeta.setDisplayName(ChatColor.LIGHT_PURPLE + "🌐 Web Üzerinden Resim Yükle");
            wMeta.setLore(List.of(
                    ChatColor.GRAY + "Tıkla: Web yükleme bağlantısını sohbete yazar"
            ));
            webItem.setItemMeta(wMeta);
        }
        inv.setItem(51, webItem);

        player.openInventory(inv);
    }
}
