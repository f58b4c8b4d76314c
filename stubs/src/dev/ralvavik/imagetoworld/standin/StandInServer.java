// Stand-in host for the Paper server: starts the stand-in server (stubs/src/org/bukkit) in a folder,
// loads the plugin jar the way the server does and turns each typed line into an action of one player.
package dev.ralvavik.imagetoworld.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLocaleChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static final String ACTIONS = "/<command> [args] | tab /<command> [args] | click <slot> | use [x y z]"
            + " | place x y z | sneak | break x y z | stand x y z | move x y z yaw | locale <code> | block x y z | count"
            + " | inventory | stop";

    private final File folder;
    private final PrintStream out;
    private final Server server = new Server();
    private final Player player;
    private URLClassLoader loader;
    private JavaPlugin plugin;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        this.player = new Player("Steve", new Location(server.getWorld(), 0.5, 64, 0.5), out);
    }

    public Server getServer() {
        return server;
    }

    public Player getPlayer() {
        return player;
    }

    /** Enables the plugin in pluginFile (a jar, or a folder of classes), then lets the player join. */
    @SuppressWarnings("unchecked")
    public void start(File pluginFile) throws Exception {
        Bukkit.setServer(server);
        loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Map<String, Object>> commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        commands.forEach((command, properties) -> server.registerCommand(new PluginCommand(command, (String) properties.get("usage")),
                (List<String>) properties.getOrDefault("aliases", List.of())));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name), loader, out);
        out.println("[INFO] Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        server.addPlayer(player);
        out.println("[INFO] " + player.getName() + " joined the game");
        call(new PlayerJoinEvent(player));
    }

    /** Carries out one typed line as the player's action. */
    public void perform(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "tab" -> command(line.substring(line.indexOf('/') + 1), true);
                case "click" -> click(Integer.parseInt(words[1]));
                case "use" -> call(new PlayerInteractEvent(player, words.length > 1 ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR,
                        words.length > 1 ? block(words) : null, EquipmentSlot.HAND));
                case "place" -> place(block(words));
                case "sneak" -> {
                    player.setSneaking(!player.isSneaking());
                    out.println(player.isSneaking() ? "[sneaking]" : "[standing]");
                }
                case "break" -> {
                    BlockBreakEvent event = new BlockBreakEvent(block(words));
                    call(event);
                    // The block becomes air without drops, whereas a server also drops the block's
                    // items unless the event turns drops off.
                    if (!event.isCancelled()) event.getBlock().setType(Material.AIR, true);
                }
                case "stand" -> {
                    ArmorStand stand = new ArmorStand(new Location(server.getWorld(), number(words, 1), number(words, 2), number(words, 3)));
                    PlayerInteractAtEntityEvent event = new PlayerInteractAtEntityEvent(player, stand, EquipmentSlot.HAND);
                    call(event);
                    if (!event.isCancelled()) call(new PlayerInteractEntityEvent(player, stand, EquipmentSlot.HAND));
                }
                case "move" -> player.teleport(new Location(server.getWorld(), number(words, 1), number(words, 2), number(words, 3),
                        (float) number(words, 4)));
                case "locale" -> {
                    // As on the server, the event comes before the player's locale changes.
                    call(new PlayerLocaleChangeEvent(player));
                    player.setLocale(words[1].toLowerCase());
                }
                case "block" -> out.println("[block] " + block(words).getType());
                case "count" -> out.println("[blocks] " + server.getWorld().countBlocks());
                case "inventory" -> player.show(player.getInventory());
                default -> {
                    if (!words[0].startsWith("/")) throw new IllegalArgumentException(words[0]);
                    command(line.trim().substring(1), false);
                }
            }
        } catch (RuntimeException e) {
            out.println("Actions: " + ACTIONS);
        }
    }

    private void command(String text, boolean complete) {
        String[] parts = text.split(" ", -1);
        PluginCommand command = server.getCommand(parts[0]);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command == null) {
            player.sendMessage("Unknown command. Type \"/help\" for help.");
        } else if (complete) {
            out.println("[tab] " + String.join(" ", command.tabComplete(player, parts[0], args)));
        } else {
            out.println("[INFO] " + player.getName() + " issued server command: /" + text);
            command.execute(player, parts[0], args);
        }
    }

    private void click(int rawSlot) {
        if (player.getOpenInventory() == null) {
            out.println("No inventory is open.");
        } else {
            call(new InventoryClickEvent(player, player.getOpenInventory(), rawSlot));
        }
    }

    /**
     * Right-clicks the top of the block below with the held item. Unless that is cancelled, sets the item's
     * block, then undoes it if the place event is cancelled; else one item is used up.
     */
    private void place(Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() == Material.AIR) {
            out.println("Nothing in hand.");
            return;
        }
        PlayerInteractEvent click = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                block.getLocation().subtract(0, 1, 0).getBlock(), EquipmentSlot.HAND);
        call(click);
        if (click.isCancelled()) return;
        BlockState before = block.getState();
        block.setType(hand.getType(), true);
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand);
        call(event);
        if (event.isCancelled()) {
            before.update(true, true);
        } else if (hand.getAmount() > 1) {
            hand.setAmount(hand.getAmount() - 1);
        } else {
            // Clears hotbar slot 0 for the last item, whichever slot is held; a server empties the
            // slot the hand actually holds.
            player.getInventory().setItem(0, null);
        }
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private Block block(String[] words) {
        return server.getWorld().getBlockAt((int) Math.floor(number(words, 1)), (int) Math.floor(number(words, 2)),
                (int) Math.floor(number(words, 3)));
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    /** Lets ticks pass without waiting between them until every task is done, for at most a minute. */
    public void runUntilIdle() throws InterruptedException {
        BukkitScheduler scheduler = server.getScheduler();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!scheduler.isIdle() && System.currentTimeMillis() < deadline) {
            scheduler.tick();
            Thread.sleep(1);
        }
    }

    public void stop() throws IOException {
        out.println("[INFO] Disabling " + plugin.getName());
        plugin.onDisable();
        server.getScheduler().shutdown();
        loader.close();
    }

    /**
     * Starts the server in the current folder with the plugin jar given (or the one the build makes).
     * The main thread ticks 20 times a second and takes the next line once the last one's tasks are done.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        System.setOut(out);
        StandInServer host = new StandInServer(new File(System.getProperty("user.dir")), out);
        host.start(new File(args.length > 0 ? args[0] : "target/ImageToWorld-1.0.0.jar"));
        out.println("Type the actions of " + host.player.getName() + ": " + ACTIONS);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (IOException ignored) {
                // The end of input stops the server as "stop" does.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        BukkitScheduler scheduler = host.server.getScheduler();
        while (true) {
            scheduler.tick();
            String line = scheduler.isIdle() ? lines.poll() : null;
            if (line != null && line.trim().equals("stop")) break;
            if (line != null && !line.isBlank()) {
                out.println("> " + line.trim());
                host.perform(line);
            }
            Thread.sleep(50);
        }
        host.stop();
    }
}
