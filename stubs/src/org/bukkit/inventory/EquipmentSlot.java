// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
