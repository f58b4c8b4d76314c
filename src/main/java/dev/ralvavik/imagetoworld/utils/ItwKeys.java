/*
 * Holds the plugin's two namespaced keys for marking the projector item and block; both stay null
 * until init builds them from the plugin instance.
 */
package dev.ralvavik.imagetoworld.utils;

import dev.ralvavik.imagetoworld.ImageToWorld;

import org.bukkit.NamespacedKey;

/**
 * ImageToWorld için NamespacedKey tanımları.
 * Projektör eşyası ve bloğunu işaretlemekte kullanılır.
 */
public final class ItwKeys {

    private ItwKeys() {}

    public static NamespacedKey PROJECTOR_ITEM;
    public static NamespacedKey PROJECTOR_BLOCK;

    /**
     * Must run before any code reads either key, since each field is null until then; calling it
     * again replaces both.
     */
    public static void init(ImageToWorld plugin) {
        PROJECTOR_ITEM = new NamespacedKey(plugin, "itw_projector_item");
        PROJECTOR_BLOCK = new NamespacedKey(plugin, "itw_projector_block");
    }
}
