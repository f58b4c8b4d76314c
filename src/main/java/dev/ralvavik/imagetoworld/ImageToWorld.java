/*
 * Plugin entry point for a Bukkit server. On enable it creates the data folder, sets up keys and
 * language files, loads the projector store, starts the web upload server, and then registers the
 * command and five event listeners. On disable it saves projectors and stops the server. A static
 * instance gives other classes access to the running plugin.
 */
package dev.ralvavik.imagetoworld;

import dev.ralvavik.imagetoworld.commands.ImageToWorldCommand;
import dev.ralvavik.imagetoworld.listeners.ImageMenuListener;
import dev.ralvavik.imagetoworld.listeners.ItemLocalizationListener;
import dev.ralvavik.imagetoworld.listeners.LocalImagePickerListener;
import dev.ralvavik.imagetoworld.listeners.ProjectorInteractListener;
import dev.ralvavik.imagetoworld.listeners.ProjectorPlacementListener;
import dev.ralvavik.imagetoworld.picker.WebUploadServer;
import dev.ralvavik.imagetoworld.utils.ItwKeys;
import dev.ralvavik.imagetoworld.utils.LanguageManager;
import dev.ralvavik.imagetoworld.utils.ProjectorManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Görselleri asenkron işleyerek Minecraft dünyasında bloklar halinde inşa eder.
 */
public final class ImageToWorld extends JavaPlugin {

    private static ImageToWorld instance;
    private ProjectorManager projectorManager;

    @Override
    public void onEnable() {
        // Set before anything else, so getInstance returns this plugin to code scheduled later,
        // such as the async build tasks.
        instance = this;

        // Dosya klasörlerini oluştur
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }

        // Eklenti anahtarlarını hazırla
        ItwKeys.init(this);

        // Dil dosyalarını yükle
        LanguageManager.init(this);

        // Yansıtıcı veritabanını yönet
        this.projectorManager = new ProjectorManager(this);
        // Loaded before any listener is registered, so handlers see saved projectors from the
        // first event.
        this.projectorManager.load();

        // Web yükleme sunucusunu başlat
        WebUploadServer.start(this);

        // Komut ve Olay Yönlendiricileri
        ImageToWorldCommand commandExecutor = new ImageToWorldCommand(this);
        PluginCommand imageToWorldCommand = getCommand("imagetoworld");
        // getCommand returns null when the command is not declared in plugin.yml; the plugin then
        // runs without it instead of failing.
        if (imageToWorldCommand != null) {
            imageToWorldCommand.setExecutor(commandExecutor);
            imageToWorldCommand.setTabCompleter(commandExecutor);
        }

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new ProjectorPlacementListener(this), this);
        pm.registerEvents(new ProjectorInteractListener(this), this);
        pm.registerEvents(new ImageMenuListener(this), this);
        pm.registerEvents(new LocalImagePickerListener(this), this);
        pm.registerEvents(new ItemLocalizationListener(this), this);

        getLogger().info("ImageToWorld v1.0.0 başarıyla etkinleştirildi. (Geliştirici: exampledev)");
    }

    @Override
    public void onDisable() {
        // Null if enabling stopped before the manager was created, so saving is skipped.
        if (this.projectorManager != null) {
            this.projectorManager.save();
        }
        WebUploadServer.stop();
        getLogger().info("ImageToWorld devre dışı bırakıldı.");
    }

    /**
     * Null until onEnable has run.
     */
    public static ImageToWorld getInstance() {
        return instance;
    }

    public ProjectorManager getProjectorManager() {
        return projectorManager;
    }
}
