// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Values by key, each kept with the type it was stored as. */
public final class PersistentDataContainer {
    private final Map<NamespacedKey, Map.Entry<PersistentDataType<?, ?>, Object>> values = new HashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, Map.entry(type, value));
    }

    public boolean has(NamespacedKey key, PersistentDataType<?, ?> type) {
        return values.containsKey(key) && values.get(key).getKey() == type;
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
