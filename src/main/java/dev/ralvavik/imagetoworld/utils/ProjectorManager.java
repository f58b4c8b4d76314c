/*
 * Keeps projector block locations as "world;x;y;z" strings in one set. load fills it from the
 * projectors list in projectors.yml. save writes the whole set back. add, remove and lookup only
 * touch memory, so a change reaches the file only when save is next called.
 */
package dev.ralvavik.imagetoworld.utils;

import dev.ralvavik.imagetoworld.ImageToWorld;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Yerleştirilmiş projektör bloklarını dünya ve blok koordinatlarıyla tutar.
 * Kayıtlar projectors.yml dosyasında saklanır, böylece sunucu yeniden başlasa da çalışırlar.
 */
public final class ProjectorManager {

    private final ImageToWorld plugin;
    private final File file;
    // Entries look like "world;10;64;-3".
    private final Set<String> projectors = new HashSet<>();

    public ProjectorManager(ImageToWorld plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "projectors.yml");
    }

    public void load() {
        // Clearing first makes load replace rather than merge; without a file the set simply ends
        // empty.
        projectors.clear();
        if (file.exists()) {
            projectors.addAll(YamlConfiguration.loadConfiguration(file).getStringList("projectors"));
        }
    }

    public void save() {
        YamlConfiguration config = new YamlConfiguration();
        // The set is copied into a list so it is written as a YAML list; its order follows HashSet
        // iteration and carries no meaning.
        config.set("projectors", new ArrayList<>(projectors));
        try {
            config.save(file);
        } catch (IOException e) {
            // A failed write is only logged, and the in-memory set stays as it was, so a later
            // save can still succeed.
            plugin.getLogger().warning("Projektörler kaydedilemedi: " + e.getMessage());
        }
    }

    public void addProjector(Location loc) {
        projectors.add(toKey(loc));
    }

    public void removeProjector(Location loc) {
        projectors.remove(toKey(loc));
    }

    public boolean isCustomProjector(Location loc) {
        return projectors.contains(toKey(loc));
    }

    private static String toKey(Location loc) {
        // Floored block coordinates make every point inside one block share a key: x 10.0 and 10.9
        // both give 10, and -0.5 gives -1. A location without a world throws here.
        return loc.getWorld().getName() + ";" + loc.getBlockX() + ";" + loc.getBlockY() + ";" + loc.getBlockZ();
    }
}
