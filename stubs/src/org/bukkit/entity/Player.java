// Stand-in for the Paper server API (org.bukkit): only what ImageToWorld calls, no server behind it.
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** The player at the console: what the player would see is printed, colour codes removed. */
public final class Player extends Entity implements CommandSender, Audience {
    private final String name;
    /**
     * Each Player object gets a new random id, where a real player keeps the same id for the
     * account.
     */
    private final UUID id = UUID.randomUUID();
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private String locale = "en_us";
    private Inventory openInventory;
    private boolean sneaking;
    // The address the player joined with; the console player plays on this machine.
    private InetSocketAddress virtualHost = InetSocketAddress.createUnresolved("localhost", 25565);

    public Player(String name, Location location, PrintStream out) {
        super(location);
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public InetSocketAddress getVirtualHost() {
        return virtualHost;
    }

    public void setVirtualHost(InetSocketAddress virtualHost) {
        this.virtualHost = virtualHost;
    }

    public boolean isOnline() {
        return Bukkit.getServer() != null && Bukkit.getPlayer(id) == this;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[chat] " + ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(plainText(message));
    }

    private static String plainText(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent t ? t.content() : "");
        component.children().forEach(child -> text.append(plainText(child)));
        return text.toString();
    }

    /**
     * Only the sound is printed; location, volume and pitch are ignored, where Bukkit plays the
     * sound at that location with that volume and pitch.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        out.println("[sound] " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Null while no menu is open, whereas Bukkit then returns a view of the player's own
     * inventory.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        show(inventory);
    }

    public void closeInventory() {
        if (openInventory != null) out.println("[menu closed]");
        openInventory = null;
    }

    /** Prints the title, then each filled slot: number, material, name and lore. */
    public void show(Inventory inventory) {
        out.println("[menu] " + ChatColor.stripColor(inventory.getTitle()) + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getType());
            if (item.getAmount() != 1) line.append(" x").append(item.getAmount());
            if (meta.getDisplayName() != null) line.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.getLore() != null) meta.getLore().forEach(lore -> line.append(" | ").append(lore));
            out.println(ChatColor.stripColor(line.toString()));
        }
    }

    public Spigot spigot() {
        return spigot;
    }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            out.println(type == ChatMessageType.ACTION_BAR ? "[action bar] " + text : "[chat] " + text);
        }
    }
}
