/*
 * Base of the server tests. Before each test it starts a StandInServer in a new temporary folder
 * with the compiled plugin classes, capturing everything printed in memory, and stops it
 * afterwards. Helpers type player actions and return only the new output. Others read the player's
 * settings, open menu and world blocks, and write gallery images.
 */
package dev.ralvavik.imagetoworld;

import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.standin.StandInServer;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin from target/classes in the stand-in server, in a new folder for each test. */
abstract class ServerTest {
    /**
     * Fully opaque ARGB colours.
     */
    static final int RED = 0xFF8E2020;
    static final int BLUE = 0xFF2C2E8F;

    @TempDir
    File folder;
    StandInServer host;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Length of the output already returned, so each perform returns only newer text.
     */
    private int read;

    @BeforeEach
    void start() throws Exception {
        // An autoflushing UTF-8 stream puts every printed line into the buffer at once.
        host = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        host.start(new File("target/classes"));
    }

    @AfterEach
    void stop() throws Exception {
        host.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Performs each line as the player, lets its tasks finish, and returns what was printed since the last call. */
    String perform(String... lines) throws InterruptedException {
        for (String line : lines) {
            host.perform(line);
            // Finishing one line's tasks before the next lets each line see the effects of the one
            // before.
            host.runUntilIdle();
        }
        // Also runs when no lines are given, so an empty perform still drains pending tasks.
        host.runUntilIdle();
        String all = output.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    Player player() {
        return host.getPlayer();
    }

    ImageBuilderSettings settings() {
        return SettingsManager.getSettings(player());
    }

    Inventory menu() {
        return player().getOpenInventory();
    }

    Material block(int x, int y, int z) {
        return host.getServer().getWorld().getType(x, y, z);
    }

    File dataFolder() {
        return new File(folder, "plugins/ImageToWorld");
    }

    /** Writes a PNG to the gallery folder, each pixel's ARGB given by its x and y. */
    File image(String name, int width, int height, IntBinaryOperator argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, argb.applyAsInt(x, y));
        }
        File file = new File(dataFolder(), "images/" + name);
        // Creates the images folder on first use.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }
}
