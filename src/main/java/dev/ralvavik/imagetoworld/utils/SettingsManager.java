/*
 * Keeps one ImageBuilderSettings per player UUID in a static map, creates it lazily on the first
 * getSettings call, and keeps it until removeSettings drops it.
 */
package dev.ralvavik.imagetoworld.utils;

import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Oyuncu başına ImageBuilderSettings nesnesini bellekte tutan statik yönetici.
 * Ayarlar, oyuncu için kaldırılana kadar korunur.
 */
public final class SettingsManager {

    private SettingsManager() {}

    private static final Map<UUID, ImageBuilderSettings> SETTINGS_MAP = new HashMap<>();

    public static ImageBuilderSettings getSettings(Player player) {
        // Keyed by UUID rather than Player, so the same settings object comes back after a
        // reconnect until it is removed.
        return SETTINGS_MAP.computeIfAbsent(player.getUniqueId(), id -> new ImageBuilderSettings());
    }

    public static void removeSettings(Player player) {
        SETTINGS_MAP.remove(player.getUniqueId());
    }
}
