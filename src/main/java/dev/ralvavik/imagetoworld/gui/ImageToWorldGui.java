/*
 * Builds and opens the 27-slot main builder menu for one player from that player's settings
 * object. Every slot is first filled with a blank glass pane, and then option items at slots 10–16
 * and a start item at slot 22 replace those panes, each showing the current setting value in its
 * lore. The inventory's holder is a new ImageGuiHolder. Opening the menu also writes to the
 * settings: it forces flat-ground orientation when the target width is 1024 or zero or below.
 */
package dev.ralvavik.imagetoworld.gui;

import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ImageToWorldGui {

    /**
     * Private constructor, since the class only offers static methods.
     */
    private ImageToWorldGui() {}

    public static void openMenu(Player player) {
        ImageBuilderSettings settings = SettingsManager.getSettings(player);

        // 1024px ve 1:1 Orijinal (0 ve altı) modları için Yatay Zemin (Döşeme/Halı) modunu zorunlu tut
        int width = settings.getTargetWidth();
        boolean isLockedToGround = (width == 1024 || width <= 0);

        // The orientation is overwritten on every open, before any item is drawn, so the stored
        // setting and the item at slot 15 always agree.
        if (isLockedToGround) {
            settings.setOrientation(ImageBuilderSettings.Orientation.FLAT_GROUND);
        }

        // Three rows of nine give 27 slots, so every slot index used below must stay under 27.
        Inventory inv = Bukkit.createInventory(new ImageGuiHolder(), 27, ChatColor.DARK_GRAY + "✨ ImageToWorld Builder Arayüzü");

        // Ayraç Camlar
        ItemStack glass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // The glass has to go in before the buttons: each later setItem replaces one pane, and
        // running this loop last would cover every button.
        for (int i = 0; i < 27; i++) inv.setItem(i, glass);

        // 1. Cihazından Resim Yükle (Web)
        inv.setItem(10, createItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "📸 Cihazından Resim Yükle (Web)",
                ChatColor.GRAY + "Telefon veya bilgisayarınızdaki",
                ChatColor.GRAY + "fotoğrafı yüklemek için tıklayın.",
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Yükleme bağlantısını sohbete yazar"));

        // 2. Sunucu Galerisinden Resim Seç
        File selectedFile = settings.getSelectedFile();
        // A null file means nothing has been chosen yet, so the lore shows a placeholder label
        // instead of a name.
        String fileName = (selectedFile != null) ? selectedFile.getName() : "Yok (Seçilmedi)";
        inv.setItem(11, createItem(Material.ITEM_FRAME, ChatColor.YELLOW + "📁 Sunucu Resim Galerisi",
                ChatColor.GRAY + "Seçili Resim: " + ChatColor.GREEN + fileName,
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Kayıtlı resimleri listeler"));

        // 3. Çözünürlük Ayarı
        String sizeText;
        // The checks run in this order, so any width of zero or below is "original". For example,
        // 1024 gets its own label and 256 shows as "256px".
        if (width <= 0) sizeText = "1:1 Orijinal (Sıfır Kayıp)";
        else if (width == 1024) sizeText = "1024px (Ultra HD)";
        else sizeText = width + "px";
        inv.setItem(12, createItem(Material.SEA_LANTERN, ChatColor.AQUA + "📐 Hedef Resim Çözünürlüğü",
                ChatColor.GRAY + "Seçili Boyut: " + ChatColor.GREEN + sizeText,
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Boyutu değiştir",
                ChatColor.DARK_GRAY + "(32 → 64 → 128 → 256 → 512 → 1024 → Orijinal)"));

        // 4. Blok Paleti Seçimi
        inv.setItem(13, createItem(Material.PAINTING, ChatColor.GOLD + "🎨 Blok Materyal Paleti",
                ChatColor.GRAY + "Seçili Palet: " + ChatColor.GREEN + settings.getPaletteMode().getDisplayName(),
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Paleti değiştir",
                ChatColor.DARK_GRAY + "(Tüm Bloklar → Beton → Seramik → Yün → Doğal → Siyah-Beyaz)"));

        // 5. Dithering (Ton Geçişleri)
        boolean dith = settings.isDithering();
        inv.setItem(14, createItem(Material.AMETHYST_SHARD, ChatColor.LIGHT_PURPLE + "✨ Ton Geçişleri (CIEDE2000 Dithering)",
                ChatColor.GRAY + "Durum: " + (dith ? ChatColor.GREEN + "AÇIK (Yumuşak Geçişler)" : ChatColor.RED + "KAPALI (Düz Bloklar)"),
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Ton geçişini aç/kapat"));

        // 6. Yön Seçimi
        if (isLockedToGround) {
            // When locked, slot 15 holds a chain item with no click prompt, instead of the
            // armor-stand toggle shown otherwise.
            inv.setItem(15, createItem(Material.CHAIN, ChatColor.GOLD + "🧭 İnşa Yönü: " + ChatColor.YELLOW + "Yatay Zemin (Kilitli)",
                    ChatColor.GRAY + "1024px ve Orijinal modunda",
                    ChatColor.GRAY + "gökyüzü tavan sınırına (380 blok) takılmaması için",
                    ChatColor.GREEN + "YATAY ZEMİN " + ChatColor.GRAY + "olarak kilitlidir.",
                    "",
                    ChatColor.RED + "🔒 Değiştirilemez (Piksel Kırpılmasını Önler)"));
        } else {
            inv.setItem(15, createItem(Material.ARMOR_STAND, ChatColor.GOLD + "🧭 İnşa Yönü",
                    ChatColor.GRAY + "Seçili Yön: " + ChatColor.GREEN + settings.getOrientation().getDisplayName(),
                    "",
                    ChatColor.YELLOW + "Tıkla: " + ChatColor.WHITE + "Dikey Duvar / Yatay Zemin"));
        }

        // 7. Son İnşa Edilen Resmi Sil
        inv.setItem(16, createItem(Material.BARRIER, ChatColor.RED + "🗑️ Son Resmi Sil (Geri Al)",
                ChatColor.GRAY + "Son inşa ettiğiniz piksel resmi",
                ChatColor.GRAY + "dünyadan tamamen temizler.",
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.RED + "Yapıyı geri al / sil"));

        // 8. İnşa Et / Başlat (Alt Sıra Orta Kutu)
        inv.setItem(22, createItem(Material.BEACON, ChatColor.GREEN + "▶️ Resim İnşasını Başlat",
                ChatColor.GRAY + "Seçilen fotoğrafı dünyada inşa et.",
                "",
                ChatColor.YELLOW + "Tıkla: " + ChatColor.GREEN + "Piksel tablo inşasını başlat"));

        player.openInventory(inv);
    }

    /**
     * The meta can be null, and then the item comes back with no name or lore. Lore is only set
     * when at least one line is passed, and List.of rejects null elements, so every lore argument
     * must be non-null.
     */
    private static ItemStack createItem(Material material, String displayName, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            if (lore != null && lore.length > 0) {
                meta.setLore(List.of(lore));
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
