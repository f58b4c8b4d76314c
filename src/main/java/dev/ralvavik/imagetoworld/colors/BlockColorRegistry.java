/*
 * Builds a fixed palette of Minecraft block materials, each tied to an sRGB color and that color's
 * precomputed CIE L*a*b* values, and finds the palette block nearest to a given pixel color. The
 * static initializer fills ENTRIES through add(), which runs rgbToLab once per block at class
 * load. findBestMatch converts the pixel once, filters entries by matchesPalette, scores each
 * remaining entry with calculateDeltaE2000 and keeps the lowest score. Entry order matters: ties
 * go to the earlier entry, and the first entry is the fallback result.
 */
package dev.ralvavik.imagetoworld.colors;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/**
 * Holds the registry of vanilla Minecraft blocks with their base RGB values,
 * and provides color math (CIEDE2000 & CIE Lab color spaces) to find the
 * closest mapping for any image pixel.
 */
public final class BlockColorRegistry {

    /**
     * Selects which subset of ENTRIES findBestMatch may return. The subset is decided in
     * matchesPalette from the material's enum name, while the display name is only a bilingual
     * label.
     */
    public enum PaletteMode {
        ALL("All Blocks / Tüm Bloklar"),
        CONCRETE("Concrete Only / Sadece Beton"),
        TERRACOTTA("Terracotta Only / Sadece Seramik"),
        WOOL("Wool Only / Sadece Yün"),
        NATURAL("Wood & Stone / Ahşap & Taş"),
        MONOCHROME("Monochromatic / Siyah-Beyaz");

        private final String displayName;

        PaletteMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Represents a block in the palette, coupled with its sRGB representation,
     * and its precomputed L*a*b* values.
     */
    public record BlockColorEntry(Material material, Color color, double l, double a, double b) {}

    /**
     * Filled only by the static initializer, in insertion order. That order decides ties in
     * findBestMatch and which entry serves as the fallback.
     */
    private static final List<BlockColorEntry> ENTRIES = new ArrayList<>();

    static {
        // Concrete (16 blocks)
        add(Material.WHITE_CONCRETE, 207, 213, 214);
        add(Material.ORANGE_CONCRETE, 224, 97, 0);
        add(Material.MAGENTA_CONCRETE, 169, 48, 159);
        add(Material.LIGHT_BLUE_CONCRETE, 36, 137, 199);
        add(Material.YELLOW_CONCRETE, 241, 175, 21);
        add(Material.LIME_CONCRETE, 94, 169, 24);
        add(Material.PINK_CONCRETE, 214, 101, 143);
        add(Material.GRAY_CONCRETE, 54, 57, 61);
        add(Material.LIGHT_GRAY_CONCRETE, 125, 125, 115);
        add(Material.CYAN_CONCRETE, 21, 119, 136);
        add(Material.PURPLE_CONCRETE, 100, 32, 156);
        add(Material.BLUE_CONCRETE, 44, 46, 143);
        add(Material.BROWN_CONCRETE, 96, 59, 31);
        add(Material.GREEN_CONCRETE, 73, 91, 36);
        add(Material.RED_CONCRETE, 142, 32, 32);
        add(Material.BLACK_CONCRETE, 8, 10, 15);

        // Terracotta (17 blocks)
        add(Material.TERRACOTTA, 150, 92, 66);
        add(Material.WHITE_TERRACOTTA, 209, 178, 161);
        add(Material.ORANGE_TERRACOTTA, 161, 83, 37);
        add(Material.MAGENTA_TERRACOTTA, 149, 88, 108);
        add(Material.LIGHT_BLUE_TERRACOTTA, 113, 108, 137);
        add(Material.YELLOW_TERRACOTTA, 186, 133, 35);
        add(Material.LIME_TERRACOTTA, 103, 117, 52);
        add(Material.PINK_TERRACOTTA, 161, 78, 78);
        add(Material.GRAY_TERRACOTTA, 57, 42, 35);
        add(Material.LIGHT_GRAY_TERRACOTTA, 135, 106, 97);
        add(Material.CYAN_TERRACOTTA, 86, 91, 91);
        add(Material.PURPLE_TERRACOTTA, 118, 70, 86);
        add(Material.BLUE_TERRACOTTA, 74, 59, 91);
        add(Material.BROWN_TERRACOTTA, 77, 51, 35);
        add(Material.GREEN_TERRACOTTA, 76, 83, 42);
        add(Material.RED_TERRACOTTA, 143, 61, 46);
        add(Material.BLACK_TERRACOTTA, 37, 22, 16);

        // Wool (16 blocks)
        add(Material.WHITE_WOOL, 233, 236, 236);
        add(Material.ORANGE_WOOL, 240, 118, 19);
        add(Material.MAGENTA_WOOL, 189, 68, 179);
        add(Material.LIGHT_BLUE_WOOL, 58, 175, 217);
        add(Material.YELLOW_WOOL, 248, 198, 39);
        add(Material.LIME_WOOL, 112, 185, 25);
        add(Material.PINK_WOOL, 237, 141, 172);
        add(Material.GRAY_WOOL, 62, 68, 71);
        add(Material.LIGHT_GRAY_WOOL, 142, 142, 134);
        add(Material.CYAN_WOOL, 21, 137, 145);
        add(Material.PURPLE_WOOL, 121, 42, 172);
        add(Material.BLUE_WOOL, 53, 57, 157);
        add(Material.BROWN_WOOL, 114, 71, 40);
        add(Material.GREEN_WOOL, 84, 109, 27);
        add(Material.RED_WOOL, 160, 39, 34);
        add(Material.BLACK_WOOL, 20, 21, 25);

        // Planks
        add(Material.OAK_PLANKS, 162, 130, 78);
        add(Material.SPRUCE_PLANKS, 114, 84, 48);
        add(Material.BIRCH_PLANKS, 192, 175, 121);
        add(Material.JUNGLE_PLANKS, 160, 115, 80);
        add(Material.ACACIA_PLANKS, 168, 90, 50);
        add(Material.DARK_OAK_PLANKS, 66, 43, 20);
        add(Material.MANGROVE_PLANKS, 117, 54, 48);
        add(Material.CHERRY_PLANKS, 228, 180, 183);
        add(Material.BAMBOO_PLANKS, 194, 172, 81);
        add(Material.BAMBOO_MOSAIC, 189, 163, 68);
        add(Material.CRIMSON_PLANKS, 106, 50, 70);
        add(Material.WARPED_PLANKS, 43, 104, 99);

        // Logs / Stripped Logs
        add(Material.STRIPPED_OAK_LOG, 177, 144, 86);
        add(Material.STRIPPED_SPRUCE_LOG, 115, 89, 52);
        add(Material.STRIPPED_BIRCH_LOG, 196, 176, 118);
        add(Material.STRIPPED_JUNGLE_LOG, 171, 132, 85);
        add(Material.STRIPPED_ACACIA_LOG, 175, 93, 56);
        add(Material.STRIPPED_DARK_OAK_LOG, 94, 76, 49);
        add(Material.STRIPPED_MANGROVE_LOG, 119, 53, 47);
        add(Material.STRIPPED_CHERRY_LOG, 222, 164, 168);
        // Under NATURAL only names containing LOG pass in this group, so the bamboo block and the
        // two stems are returned only in ALL mode, as is BAMBOO_MOSAIC among the planks.
        add(Material.STRIPPED_BAMBOO_BLOCK, 203, 177, 75);
        add(Material.STRIPPED_CRIMSON_STEM, 124, 57, 85);
        add(Material.STRIPPED_WARPED_STEM, 56, 148, 142);

        // Stone & Deepslate variants
        add(Material.SMOOTH_STONE, 159, 159, 159);
        add(Material.STONE, 125, 125, 125);
        add(Material.COBBLESTONE, 100, 100, 100);
        add(Material.STONE_BRICKS, 120, 120, 120);
        add(Material.MOSSY_STONE_BRICKS, 115, 121, 105);
        add(Material.CRACKED_STONE_BRICKS, 118, 118, 118);
        add(Material.CHISELED_STONE_BRICKS, 117, 117, 117);
        add(Material.ANDESITE, 136, 136, 137);
        add(Material.POLISHED_ANDESITE, 132, 135, 135);
        add(Material.DIORITE, 180, 180, 182);
        add(Material.POLISHED_DIORITE, 192, 193, 195);
        add(Material.GRANITE, 150, 103, 90);
        add(Material.POLISHED_GRANITE, 154, 106, 89);
        add(Material.DEEPSLATE, 80, 80, 82);
        add(Material.COBBLED_DEEPSLATE, 77, 77, 80);
        add(Material.POLISHED_DEEPSLATE, 72, 72, 73);
        add(Material.DEEPSLATE_BRICKS, 65, 65, 66);
        add(Material.DEEPSLATE_TILES, 54, 54, 55);
        add(Material.CHISELED_DEEPSLATE, 56, 56, 57);

        // Tuff & Basalt & Obsidian
        add(Material.TUFF, 108, 109, 103);
        add(Material.POLISHED_TUFF, 97, 98, 93);
        add(Material.TUFF_BRICKS, 92, 93, 88);
        add(Material.CALCITE, 224, 225, 221);
        add(Material.DRIPSTONE_BLOCK, 133, 102, 87);
        add(Material.BASALT, 80, 81, 86);
        add(Material.SMOOTH_BASALT, 72, 73, 78);
        add(Material.POLISHED_BASALT, 86, 86, 90);
        add(Material.BLACKSTONE, 42, 38, 46);
        add(Material.POLISHED_BLACKSTONE, 52, 47, 56);
        add(Material.POLISHED_BLACKSTONE_BRICKS, 44, 40, 48);
        add(Material.CRYING_OBSIDIAN, 33, 15, 54);
        add(Material.OBSIDIAN, 20, 18, 29);
        add(Material.BEDROCK, 85, 85, 85);

        // Sandstones
        add(Material.SANDSTONE, 217, 208, 166);
        add(Material.CUT_SANDSTONE, 218, 210, 168);
        add(Material.SMOOTH_SANDSTONE, 223, 214, 170);
        add(Material.RED_SANDSTONE, 181, 97, 30);
        add(Material.CUT_RED_SANDSTONE, 183, 98, 31);
        add(Material.SMOOTH_RED_SANDSTONE, 186, 101, 33);

        // Mud
        add(Material.MUD, 60, 57, 60);
        add(Material.PACKED_MUD, 142, 106, 79);
        add(Material.MUD_BRICKS, 137, 101, 74);

        // Ocean & End & Nether
        add(Material.PRISMARINE, 99, 156, 151);
        add(Material.PRISMARINE_BRICKS, 99, 170, 160);
        add(Material.DARK_PRISMARINE, 51, 91, 75);
        add(Material.SEA_LANTERN, 172, 199, 190);
        add(Material.END_STONE, 222, 230, 164);
        add(Material.END_STONE_BRICKS, 220, 228, 160);
        add(Material.PURPUR_BLOCK, 169, 125, 169);
        add(Material.PURPUR_PILLAR, 171, 129, 171);
        add(Material.NETHERRACK, 111, 54, 54);
        add(Material.NETHER_BRICKS, 44, 21, 26);
        add(Material.RED_NETHER_BRICKS, 69, 13, 18);
        add(Material.CRIMSON_NYLIUM, 142, 38, 38);
        add(Material.WARPED_NYLIUM, 43, 114, 101);
        add(Material.NETHER_WART_BLOCK, 115, 18, 18);
        add(Material.WARPED_WART_BLOCK, 22, 119, 121);
        add(Material.SOUL_SAND, 81, 62, 50);
        add(Material.SOUL_SOIL, 75, 56, 44);
        add(Material.GLOWSTONE, 170, 130, 75);
        add(Material.MAGMA_BLOCK, 142, 63, 30);

        // Froglights
        add(Material.OCHRE_FROGLIGHT, 245, 233, 169);
        add(Material.PEARLESCENT_FROGLIGHT, 244, 214, 217);
        add(Material.VERDANT_FROGLIGHT, 225, 242, 210);

        // Metals & Rare
        add(Material.QUARTZ_BLOCK, 235, 229, 222);
        add(Material.SMOOTH_QUARTZ, 236, 231, 225);
        add(Material.IRON_BLOCK, 220, 220, 220);
        add(Material.GOLD_BLOCK, 245, 205, 47);
        add(Material.DIAMOND_BLOCK, 98, 237, 228);
        add(Material.EMERALD_BLOCK, 80, 217, 117);
        add(Material.LAPIS_BLOCK, 30, 67, 140);
        add(Material.REDSTONE_BLOCK, 170, 27, 8);
        add(Material.COAL_BLOCK, 18, 18, 18);
        add(Material.NETHERITE_BLOCK, 66, 61, 63);
        add(Material.AMETHYST_BLOCK, 133, 98, 189);
        
        // Copper variations
        add(Material.COPPER_BLOCK, 192, 107, 79);
        add(Material.EXPOSED_COPPER, 161, 125, 103);
        add(Material.WEATHERED_COPPER, 108, 153, 111);
        add(Material.OXIDIZED_COPPER, 82, 162, 132);

        // Other
        add(Material.HAY_BLOCK, 166, 140, 37);
        add(Material.BONE_BLOCK, 209, 204, 181);
        add(Material.SLIME_BLOCK, 115, 190, 83);
        add(Material.HONEYCOMB_BLOCK, 228, 148, 30);
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private BlockColorRegistry() {}

    /**
     * java.awt.Color rejects components outside 0-255 with IllegalArgumentException. Because this
     * runs during static initialization, a bad literal would make the class fail to initialize.
     */
    private static void add(Material mat, int r, int g, int b) {
        Color c = new Color(r, g, b);
        double[] lab = rgbToLab(r, g, b);
        ENTRIES.add(new BlockColorEntry(mat, c, lab[0], lab[1], lab[2]));
    }

    /**
     * Returns the same list instance that findBestMatch scans, not a copy, so any change a caller
     * makes also changes later matches.
     */
    public static List<BlockColorEntry> getEntries() {
        return ENTRIES;
    }

    /**
     * Find the closest matching block for a specific pixel color using the CIEDE2000 (DeltaE) color difference.
     */
    public static BlockColorEntry findBestMatch(Color pixel, PaletteMode mode) {
        // A null pixel yields null rather than the fallback entry. Only red, green and blue are
        // read, so alpha has no effect on the match.
        if (pixel == null) return null;

        // Transform pixel RGB to CIE L*a*b* space once
        double[] targetLab = rgbToLab(pixel.getRed(), pixel.getGreen(), pixel.getBlue());
        double targetL = targetLab[0];
        double targetA = targetLab[1];
        double targetB = targetLab[2];

        // Starting at Double.MAX_VALUE lets the first permitted entry win its comparison. The
        // strict < below keeps the earlier entry when two distances are equal.
        double minDistance = Double.MAX_VALUE;
        BlockColorEntry best = null;

        // A linear scan over every entry for each pixel, so the cost per pixel grows with the
        // registry size.
        for (BlockColorEntry entry : ENTRIES) {
            // Check against allowed palette mode
            if (!matchesPalette(entry.material(), mode)) continue;

            // Compare L*a*b* coordinates using DeltaE 2000
            double dist = calculateDeltaE2000(targetL, targetA, targetB, entry.l(), entry.a(), entry.b());
            if (dist < minDistance) {
                minDistance = dist;
                best = entry;
            }
        }

        // best stays null only when no entry produced a distance below MAX_VALUE, for example when
        // the filter admits nothing. The first registered entry, WHITE_CONCRETE, is then returned.
        return best != null ? best : ENTRIES.get(0);
    }

    /**
     * Matching is by substring of the enum name, not by block family. "STONE" also admits
     * SANDSTONE, BLACKSTONE and END_STONE; GLOWSTONE and REDSTONE_BLOCK are kept out. "GRAY"/"BLACK"
     * also admit colored families such as LIGHT_GRAY_WOOL; the brownish terracottas are kept out.
     * A null mode makes the switch throw NullPointerException.
     */
    private static boolean matchesPalette(Material mat, PaletteMode mode) {
        String name = mat.name();
        return switch (mode) {
            case ALL -> true;
            case CONCRETE -> name.contains("CONCRETE");
            case TERRACOTTA -> name.contains("TERRACOTTA");
            case WOOL -> name.contains("WOOL");
            // Deepslate, tuff, granite, andesite, diorite, basalt and bedrock contain none of
            // these substrings, so NATURAL leaves them out. COBBLESTONE, DRIPSTONE_BLOCK,
            // PACKED_MUD and MUD_BRICKS pass.
            case NATURAL -> name.contains("PLANKS") || name.contains("LOG") || (name.contains("STONE") && mat != Material.GLOWSTONE && mat != Material.REDSTONE_BLOCK) || name.contains("MUD");
            // BLACKSTONE and its polished forms pass through "BLACK". Of the deepslate family only
            // plain DEEPSLATE is named, and grey stones such as STONE or ANDESITE do not pass.
            case MONOCHROME -> ((name.contains("WHITE") || name.contains("GRAY") || name.contains("BLACK")) && !name.contains("TERRACOTTA")) || mat == Material.QUARTZ_BLOCK || mat == Material.COAL_BLOCK || mat == Material.SMOOTH_STONE || mat == Material.CALCITE || mat == Material.DEEPSLATE;
        };
    }

    /**
     * CIEDE2000 Color Difference math.
     */
    public static double calculateDeltaE2000(double l1, double a1, double b1, double l2, double a2, double b2) {
        double avgL = (l1 + l2) / 2.0;
        // These raw chroma values are used only to compute avgC, which drives the a* stretch
        // factor g.
        double c1 = Math.sqrt(a1 * a1 + b1 * b1);
        double c2 = Math.sqrt(a2 * a2 + b2 * b2);
        double avgC = (c1 + c2) / 2.0;

        double avgC7 = Math.pow(avgC, 7);
        // g is 0.5 when avgC is 0 and falls toward 0 as chroma grows. At avgC = 25 the ratio is
        // 0.5, sqrt gives 0.7071, so g ≈ 0.146.
        double g = 0.5 * (1.0 - Math.sqrt(avgC7 / (avgC7 + 6103515625.0))); // 25^7 = 6103515625

        // Only a* is scaled, b* stays as it is, which stretches the a axis most for near-neutral
        // colors.
        double a1Prime = a1 * (1.0 + g);
        double a2Prime = a2 * (1.0 + g);

        double c1Prime = Math.sqrt(a1Prime * a1Prime + b1 * b1);
        double c2Prime = Math.sqrt(a2Prime * a2Prime + b2 * b2);

        // atan2 returns -180..180 degrees, and adding 360 maps negatives into [0, 360). For
        // example, -90 becomes 270.
        double h1Prime = Math.toDegrees(Math.atan2(b1, a1Prime));
        if (h1Prime < 0) h1Prime += 360.0;

        double h2Prime = Math.toDegrees(Math.atan2(b2, a2Prime));
        if (h2Prime < 0) h2Prime += 360.0;

        double deltaLPrime = l2 - l1;
        double deltaCPrime = c2Prime - c1Prime;

        double deltaHPrime;
        // If either chroma is zero its hue is undefined, so the hue difference is treated as zero.
        if (c1Prime * c2Prime == 0.0) {
            deltaHPrime = 0.0;
        } else {
            double diff = h2Prime - h1Prime;
            // Takes the shorter way around the hue circle. With h1 = 350 and h2 = 10, diff is
            // -340, which becomes 20.
            if (Math.abs(diff) <= 180.0) {
                deltaHPrime = diff;
            } else {
                if (diff > 180.0) {
                    deltaHPrime = diff - 360.0;
                } else {
                    deltaHPrime = diff + 360.0;
                }
            }
        }

        // Turns the hue angle difference into a distance weighted by both chromas:
        // 2·sqrt(C1'·C2')·sin(Δh'/2).
        double deltaH = 2.0 * Math.sqrt(c1Prime * c2Prime) * Math.sin(Math.toRadians(deltaHPrime / 2.0));

        double avgLPrime = (l1 + l2) / 2.0;
        double avgCPrime = (c1Prime + c2Prime) / 2.0;
        double avgHPrime;

        // With a zero chroma, atan2(0, 0) gives a hue of 0, so the sum simply carries the other
        // color's hue.
        if (c1Prime * c2Prime == 0.0) {
            avgHPrime = h1Prime + h2Prime;
        } else {
            double diff = Math.abs(h1Prime - h2Prime);
            if (diff <= 180.0) {
                avgHPrime = (h1Prime + h2Prime) / 2.0;
            } else {
                // Averages across the 0/360 seam. With 300 and 20, the gap is 280 and the sum 320
                // < 360, so the mean is (680)/2 = 340. With 350 and 10, the sum is 360, giving
                // (0)/2 = 0.
                if ((h1Prime + h2Prime) < 360.0) {
                    avgHPrime = (h1Prime + h2Prime + 360.0) / 2.0;
                } else {
                    avgHPrime = (h1Prime + h2Prime - 360.0) / 2.0;
                }
            }
        }

        // A hue-dependent factor that scales the hue weight sh below.
        double t = 1.0 - 0.17 * Math.cos(Math.toRadians(avgHPrime - 30.0)) +
                0.24 * Math.cos(Math.toRadians(2.0 * avgHPrime)) +
                0.32 * Math.cos(Math.toRadians(3.0 * avgHPrime + 6.0)) -
                0.20 * Math.cos(Math.toRadians(4.0 * avgHPrime - 63.0));

        // A bump that peaks at 30 when the mean hue is 275 and narrows with width 25. At 300 it is
        // 30·e^-1 ≈ 11.04.
        double deltaTheta = 30.0 * Math.exp(-Math.pow((avgHPrime - 275.0) / 25.0, 2.0));

        double avgCPrime7 = Math.pow(avgCPrime, 7);
        // Tends toward 2 as mean chroma grows and is 0 for neutral colors.
        double rc = 2.0 * Math.sqrt(avgCPrime7 / (avgCPrime7 + 6103515625.0));

        // Equals 1 at mid-lightness 50. At 0 it is 37.5/sqrt(2520) ≈ 0.747 above 1, so lightness
        // steps count less near black and white.
        double sl = 1.0 + (0.015 * Math.pow(avgLPrime - 50.0, 2.0)) / Math.sqrt(20.0 + Math.pow(avgLPrime - 50.0, 2.0));
        double sc = 1.0 + 0.045 * avgCPrime;
        double sh = 1.0 + 0.015 * avgCPrime * t;

        // A rotation term that couples the chroma and hue differences. It is only significant near
        // hue 275, the blue region.
        double rt = -Math.sin(Math.toRadians(2.0 * deltaTheta)) * rc;

        double termL = deltaLPrime / sl;
        double termC = deltaCPrime / sc;
        double termH = deltaH / sh;

        // The weighting factors kL, kC and kH are implicitly 1. Identical inputs give 0, and
        // larger values mean more visible difference.
        return Math.sqrt(termL * termL + termC * termC + termH * termH + rt * termC * termH);
    }

    /**
     * Convert RGB values (0-255) to CIE L*a*b* values.
     */
    public static double[] rgbToLab(int r, int g, int b) {
        // Components are scaled to 0..1 and linearized. Callers in this file pass values that a
        // Color already holds, so they lie in 0-255.
        double rLinear = pivotRgb(r / 255.0);
        double gLinear = pivotRgb(g / 255.0);
        double bLinear = pivotRgb(b / 255.0);

        // Using sRGB matrix to XYZ under D65 illuminant
        double x = (rLinear * 0.4124 + gLinear * 0.3576 + bLinear * 0.1805) / 0.95047;
        // Dividing by the D65 white point makes white (255, 255, 255) give x, y and z very close
        // to 1. That gives L = 100 with a* and b* near 0.
        double y = (rLinear * 0.2126 + gLinear * 0.7152 + bLinear * 0.0722) / 1.00000;
        double z = (rLinear * 0.0193 + gLinear * 0.1192 + bLinear * 0.9505) / 1.08883;

        double fx = pivotXyz(x);
        double fy = pivotXyz(y);
        double fz = pivotXyz(z);

        // For black all three f values equal 16/116, so L is 116·16/116 − 16 = 0. The max guards
        // against a tiny negative from rounding.
        double l = Math.max(0.0, 116.0 * fy - 16.0);
        double a = 500.0 * (fx - fy);
        double labB = 200.0 * (fy - fz);

        return new double[]{l, a, labB};
    }

    /**
     * Inverse sRGB gamma: linear below 0.04045, power curve above. For example, 0.5 maps to
     * (0.555/1.055)^2.4 ≈ 0.214.
     */
    private static double pivotRgb(double n) {
        return (n > 0.04045) ? Math.pow((n + 0.055) / 1.055, 2.4) : n / 12.92;
    }

    /**
     * Cube root above 0.008856, linear below. The two pieces meet there, since cbrt(0.008856) ≈
     * 0.2069 ≈ 7.787·0.008856 + 16/116.
     */
    private static double pivotXyz(double n) {
        return (n > 0.008856) ? Math.cbrt(n) : (7.787 * n) + (16.0 / 116.0);
    }
}
