/*
 * Checks the colour engine directly, without a server. BlockColorRegistry's CIEDE2000 difference
 * is compared with reference pairs, and its palette matching is tested. ImageProcessor.process is
 * tested for resizing, the transparency cut-off and dithering. Synthetic grey ramps from the image
 * helper feed it.
 */
package dev.ralvavik.imagetoworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;
import dev.ralvavik.imagetoworld.colors.BlockColorRegistry.PaletteMode;
import dev.ralvavik.imagetoworld.engine.ImageProcessor;
import dev.ralvavik.imagetoworld.engine.ImageProcessor.ProcessedImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Colour matching and image processing. */
class EngineTest {

    @Test
    void deltaE2000MatchesPublishedTestPairs() {
        // Each row holds L, a and b of two colours, then the expected difference, checked to four
        // decimals.
        double[][] pairs = {
                {50, 2.6772, -79.7751, 50, 0, -82.7485, 2.0425},
                {50, 0, 0, 50, -1, 2, 2.3669},
                {50, 2.49, -0.001, 50, -2.49, 0.0009, 7.1792},
                {50, 2.49, -0.001, 50, -2.49, 0.0011, 7.2195},
                {50, 2.5, 0, 73, 25, -18, 27.1492},
                {60.2574, -34.0099, 36.2677, 60.4626, -34.1751, 39.4387, 1.2644},
        };
        for (double[] p : pairs) {
            // Arrays.toString of the row names the failing pair in the message.
            assertEquals(p[6], BlockColorRegistry.calculateDeltaE2000(p[0], p[1], p[2], p[3], p[4], p[5]), 1e-4, Arrays.toString(p));
        }
    }

    @Test
    void bestMatchKeepsToThePaletteAndGivesABlockItsOwnColour() {
        for (PaletteMode mode : List.of(PaletteMode.CONCRETE, PaletteMode.TERRACOTTA, PaletteMode.WOOL)) {
            // A strong red in each single-family mode must give a block whose material name
            // contains the mode name, so CONCRETE yields some _CONCRETE block.
            assertTrue(BlockColorRegistry.findBestMatch(new Color(250, 10, 10), mode).material().name().contains(mode.name()));
        }
        for (BlockColorRegistry.BlockColorEntry entry : BlockColorRegistry.getEntries()) {
            // Every entry matched against its own colour in ALL mode must return an entry with
            // exactly that colour, a distance of zero.
            assertEquals(entry.color(), BlockColorRegistry.findBestMatch(entry.color(), PaletteMode.ALL).color(), entry.material().name());
        }
    }

    private static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            // A grey ramp across x with full alpha: x*255/width is the grey level, and multiplying
            // by 0x010101 copies it into red, green and blue. For width 100, x 50 gives 127, so
            // 0xFF7F7F7F.
            for (int y = 0; y < height; y++) image.setRGB(x, y, 0xFF000000 | (x * 255 / width) * 0x010101);
        }
        return image;
    }

    @Test
    void resizeKeepsTheAspectRatioWithAtLeastOneRow() {
        // 100x50 scaled to width 10 keeps the 2:1 ratio: 10*50/100 = 5 rows.
        ProcessedImage half = ImageProcessor.process(image(100, 50), 10, PaletteMode.ALL, false);
        assertEquals(List.of(10, 5), List.of(half.width(), half.height()));
        // 4000x10 at width 100 would give 100*10/4000 = 0.25 rows, so one row is the floor.
        ProcessedImage thin = ImageProcessor.process(image(4000, 10), 100, PaletteMode.ALL, false);
        assertEquals(List.of(100, 1), List.of(thin.width(), thin.height()));
    }

    @Test
    void widthBelowOneKeepsTheOriginalSize() {
        // A width of -1 asks for no resizing, so 7x3 stays 7x3.
        ProcessedImage original = ImageProcessor.process(image(7, 3), -1, PaletteMode.ALL, false);
        assertEquals(List.of(7, 3), List.of(original.width(), original.height()));
    }

    @Test
    void nearlyTransparentPixelsBecomeAir() {
        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // Alpha 0x3F (63) must become air while 0x40 (64) becomes a block, which puts the cut-off
        // between them.
        image.setRGB(0, 0, 0x3FFF0000);
        image.setRGB(1, 0, 0x40FF0000);
        Material[] row = ImageProcessor.process(image, 2, PaletteMode.ALL, false).grid()[0];
        assertEquals(Material.AIR, row[0]);
        assertNotEquals(Material.AIR, row[1]);
    }

    @Test
    void ditheringChangesTheGridOfAGradient() {
        BufferedImage gradient = image(64, 8);
        // The same 64x8 ramp is processed with dithering off and on; the two grids must differ
        // somewhere.
        Material[][] plain = ImageProcessor.process(gradient, 64, PaletteMode.MONOCHROME, false).grid();
        Material[][] dithered = ImageProcessor.process(gradient, 64, PaletteMode.MONOCHROME, true).grid();
        assertFalse(Arrays.deepEquals(plain, dithered));
    }
}
