// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** One world, the online players, the commands read from plugin.yml, the events and the scheduler. */
public final class Server {
    private final World world = new World("world");
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    public World getWorld() {
        return world;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** Registers the command under its name and each alias. */
    public void registerCommand(PluginCommand command, List<String> aliases) {
        commands.put(command.getName(), command);
        aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
    }

    public PluginCommand getCommand(String nameOrAlias) {
        return commands.get(nameOrAlias.toLowerCase());
    }
}
