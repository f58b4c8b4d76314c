/*
 * Picks translated, colour-coded messages for a player's client locale. init reads the bundled
 * en_us and tr_tr YAML from the jar into one map. It then copies each one into the data folder's
 * lang directory if no copy exists there and loads those disk files into a second map. Lookups
 * first choose a locale through getLocaleString, then try the disk copy, the jar copy and finally
 * the jar's en_us. Both maps are static and shared, so init must run before any lookup, and
 * calling init again clears the earlier state.
 */
package dev.ralvavik.imagetoworld.utils;

import dev.ralvavik.imagetoworld.ImageToWorld;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Oyuncunun istemci diline (client locale) göre çeviri metinlerini seçer.
 * Hem plugins/ImageToWorld/lang/ klasöründeki dışarıdan eklenen/düzenlenen dosyaları (örn. tr_tr.yml)
 * hem de eklenti içine (JAR) eklenmiş varsayılan locale'leri (örn. en_us.yml, tr_tr.yml) destekler.
 */
public final class LanguageManager {

    private LanguageManager() {}

    private static final String DEFAULT_LOCALE = "en_us";
    /**
     * Disk-loaded configurations keyed by lowercase locale; they are checked before the jar
     * copies, so edits on the server take priority.
     */
    private static final Map<String, FileConfiguration> LANG_MAP = new HashMap<>();
    /**
     * Jar-bundled configurations; this is also the only map scanned for prefix matches in
     * getLocaleString.
     */
    private static final Map<String, FileConfiguration> JAR_LANG_MAP = new HashMap<>();
    
    private static ImageToWorld plugin;

    public static void init(ImageToWorld mainPlugin) {
        plugin = mainPlugin;
        // Clearing both maps lets init act as a reload without stale locales surviving.
        LANG_MAP.clear();
        JAR_LANG_MAP.clear();

        // 1. JAR dosyasının içinde varsayılan dilleri yükle
        List<String> locales = List.of("en_us", "tr_tr");
        for (String loc : locales) {
            InputStream stream = plugin.getResource("lang/" + loc + ".yml");
            // A missing resource gives a null stream, and that locale is simply absent from the
            // jar map.
            if (stream != null) {
                YamlConfiguration jarConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
                JAR_LANG_MAP.put(loc.toLowerCase(), jarConfig);
            }
        }

        // 2. Sunucuda bulunan ya da eklenecek (override edebileceğimiz) lang dosyalarını yükle
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        // Sunucuya öntanımlı gelen dilleri çıkart ve yükle
        for (String loc : locales) {
            saveAndLoadLang(loc, langFolder);
        }
    }

    /**
     * The bundled file is written only when no disk copy exists, so edited files are never
     * overwritten. Any exception from saveResource is swallowed, and the locale is then loaded
     * only if a file is actually present.
     */
    private static void saveAndLoadLang(String locale, File langFolder) {
        File file = new File(langFolder, locale + ".yml");
        if (!file.exists()) {
            try {
                plugin.saveResource("lang/" + locale + ".yml", false);
            } catch (Exception ignored) {
                // Dosya jar'da bulunamadıysa (ör. tr_tr) sorun değil, kullanıcı kendi tr_tr.yml eklerse Onu okuyacak.
            }
        }

        if (file.exists()) {
            YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
            LANG_MAP.put(locale.toLowerCase(), config);
        }
    }

    /**
     * Example: a client reporting "tr_TR" becomes "tr_tr" and matches directly, while "de_de" is
     * in neither map, its prefix "de" matches no jar key, and "en_us" is returned.
     */
    private static String getLocaleString(Player player) {
        if (player == null) return DEFAULT_LOCALE;
        
        String pLoc = player.getLocale().toLowerCase();
        
        // Eğer oyuncunun tam dili disk veya jarda yoksa, dil önekine göre eşleşmeye bak
        if (!LANG_MAP.containsKey(pLoc) && !JAR_LANG_MAP.containsKey(pLoc)) {
            // Only jar keys are scanned, so a locale that exists only on disk is reached by exact
            // match and never by prefix. If several jar keys share the prefix, HashMap iteration
            // order decides which one wins.
            String prefix = pLoc.split("_")[0];
            for (String key : JAR_LANG_MAP.keySet()) {
                if (key.startsWith(prefix)) {
                    return key;
                }
            }
            return DEFAULT_LOCALE;
        }
        return pLoc;
    }

    /**
     * Falls back to returning the key itself, so a missing translation yields the key text rather
     * than null; '&' colour codes are translated at every level.
     */
    public static String getMessage(Player player, String key) {
        String loc = getLocaleString(player);
        
        // Öncelik sıralaması sırasıyla: Diskteki oyuncu dili -> JAR içindeki oyuncu dili -> JAR içindeki en_us dili -> Key
        FileConfiguration diskConfig = LANG_MAP.get(loc);
        // A null value falls through to the next source instead of being returned.
        if (diskConfig != null && diskConfig.contains(key)) {
            String val = diskConfig.getString(key);
            if (val != null) return ChatColor.translateAlternateColorCodes('&', val);
        }

        FileConfiguration jarConfig = JAR_LANG_MAP.get(loc);
        if (jarConfig != null && jarConfig.contains(key)) {
            String val = jarConfig.getString(key);
            if (val != null) return ChatColor.translateAlternateColorCodes('&', val);
        }

        // Fallback to English (JAR) 
        FileConfiguration defJarConfig = JAR_LANG_MAP.get(DEFAULT_LOCALE);
        if (defJarConfig != null && defJarConfig.contains(key)) {
            String val = defJarConfig.getString(key);
            if (val != null) return ChatColor.translateAlternateColorCodes('&', val);
        }

        return key;
    }

    /**
     * Uses the same fallback order as getMessage, but an empty list counts as missing and sends
     * the lookup to the next level.
     */
    public static List<String> getMessageList(Player player, String key) {
        String loc = getLocaleString(player);
        
        FileConfiguration diskConfig = LANG_MAP.get(loc);
        if (diskConfig != null && diskConfig.contains(key)) {
            List<String> list = diskConfig.getStringList(key);
            if (!list.isEmpty()) return list.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).toList();
        }

        FileConfiguration jarConfig = JAR_LANG_MAP.get(loc);
        if (jarConfig != null && jarConfig.contains(key)) {
            List<String> list = jarConfig.getStringList(key);
            if (!list.isEmpty()) return list.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).toList();
        }

        FileConfiguration defJarConfig = JAR_LANG_MAP.get(DEFAULT_LOCALE);
        if (defJarConfig != null && defJarConfig.contains(key)) {
            List<String> list = defJarConfig.getStringList(key);
            if (!list.isEmpty()) return list.stream().map(s -> ChatColor.translateAlternateColorCodes('&', s)).toList();
        }

        // The final result is an empty immutable list, never null.
        return List.of();
    }
}
