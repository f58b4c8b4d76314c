// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.entity;

import org.bukkit.Location;

public final class ArmorStand extends Entity {
    public ArmorStand(Location location) {
        super(location);
    }
}
