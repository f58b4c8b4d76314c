package dev.ralvavik.imagetoworld.engine;

import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.bukkit.Material;

/**
 * Image processor providing bicubic resizing, 
 * serpentine Floyd-Steinberg dithering, and color-accurate block grid mapping.
 */
public final class ImageProcessor {

    /**
     * Only 65% of each pixel's quantisation error is spread. This softens dither noise compared
     * with full Floyd-Steinberg.
     */
    private static final float DITHER_STRENGTH = 0.65F;
    /**
     * Caps each channel's spread error at ±32 before the 7/16, 5/16, 3/16 and 1/16 split.
     */
    private static final float MAX_ERROR_THRESHOLD = 32.0F;
    /**
     * The most bytes a player's image, linked or uploaded, may have, and the most pixels its
     * header may declare.
     */
    public static final int MAX_IMAGE_BYTES = 32 * 1024 * 1024;
    private static final long MAX_IMAGE_PIXELS = 50_000_000L;

    private ImageProcessor() {}

    /**
     * True when a player's image is over MAX_IMAGE_BYTES or declares more than MAX_IMAGE_PIXELS.
     * Only the header is read, so nothing is decoded. Bytes that no reader knows pass, and fail
     * where they are decoded.
     */
    public static boolean isTooLarge(byte[] body) {
        if (body.length > MAX_IMAGE_BYTES) return true;
        try (ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(body))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) return false;
            ImageReader reader = readers.next();
            try {
                reader.setInput(stream, true, true);
                return (long) reader.getWidth(0) * reader.getHeight(0) > MAX_IMAGE_PIXELS;
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Result holding the processed grid and the total pixel dimensions.
     * The grid is indexed [row][col] -> [y][x] -> Material.
     */
    public record ProcessedImage(Material[][] grid, int width, int height) {}

    /**
     * Loads an image from File, scales it to targetWidth maintaining aspect ratio,
     * performs serpentine Floyd-Steinberg dithering, and maps to closest block colors.
     *
     * @param file Image file to read
     * @param targetWidth Desired width in blocks
     * @param palette Palette mode
     * @param useDithering True to apply dithering
     * @return ProcessedImage grid
     * @throws Exception if file cannot be read or image is invalid
     */
    public static ProcessedImage process(File file, int targetWidth, BlockColorRegistry.PaletteMode palette, boolean useDithering) throws Exception {
        // ImageIO.read returns null rather than throwing when no reader supports the file's
        // format.
        BufferedImage original = ImageIO.read(file);
        if (original == null) {
            throw new IllegalArgumentException("Could not read image file or unsupported format.");
        }
        return process(original, targetWidth, palette, useDithering);
    }

    /**
     * Loads an image from URL, scales it to targetWidth maintaining aspect ratio,
     * performs serpentine Floyd-Steinberg dithering, and maps to closest block colors.
     */
    public static ProcessedImage process(URL url, int targetWidth, BlockColorRegistry.PaletteMode palette, boolean useDithering) throws Exception {
        BufferedImage original = ImageIO.read(url);
        if (original == null) {
            throw new IllegalArgumentException("Could not read image from URL.");
        }
        return process(original, targetWidth, palette, useDithering);
    }

    /**
     * Processes a BufferedImage directly.
     */
    public static ProcessedImage process(BufferedImage original, int targetWidth, BlockColorRegistry.PaletteMode palette, boolean useDithering) {
        final int origW = original.getWidth();
        final int origH = original.getHeight();

        final int finalWidth;
        final int finalHeight;
        final BufferedImage workingImage;

        // A non-positive targetWidth, or one equal to the source width, keeps the source pixels
        // unscaled.
        if (targetWidth > 0 && targetWidth != origW) {
            // Maintain aspect ratio
            final double aspectRatio = (double) origH / origW;
            finalWidth = targetWidth;
            // Height follows the aspect ratio, e.g. 1000x500 at width 100 gives 50. A very wide
            // 4000x10 image at width 100 rounds to 0, so it is raised to 1.
            finalHeight = Math.max(1, (int) Math.round(targetWidth * aspectRatio));

            // High quality resizing using Graphics2D
            workingImage = new BufferedImage(finalWidth, finalHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = workingImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            g2d.drawImage(original, 0, 0, finalWidth, finalHeight, null);
            g2d.dispose();
        } else {
            // Use original dimensions
            finalWidth = origW;
            finalHeight = origH;
            workingImage = original;
        }

        // All buffers are indexed [y][x], matching the grid layout in ProcessedImage.
        final Material[][] grid = new Material[finalHeight][finalWidth];
        final float[][][] rgbBuffer = new float[finalHeight][finalWidth][3];
        final int[][][] origRgb = new int[finalHeight][finalWidth][3];
        final boolean[][] alphaMask = new boolean[finalHeight][finalWidth];

        // 1. Extract RGBA Pixel Buffer
        for (int y = 0; y < finalHeight; y++) {
            for (int x = 0; x < finalWidth; x++) {
                final int argb = workingImage.getRGB(x, y);
                final int alpha = (argb >> 24) & 0xFF;

                // Alpha below 64 (out of 255) becomes AIR. Those pixels take no error and are
                // never matched.
                if (alpha < 64) {
                    // Transparent / very transparent pixel -> AIR block
                    alphaMask[y][x] = false;
                } else {
                    alphaMask[y][x] = true;
                    
                    final int r = (argb >> 16) & 0xFF;
                    final int g = (argb >> 8) & 0xFF;
                    final int b = argb & 0xFF;

                    origRgb[y][x][0] = r;
                    origRgb[y][x][1] = g;
                    origRgb[y][x][2] = b;

                    rgbBuffer[y][x][0] = r;
                    rgbBuffer[y][x][1] = g;
                    rgbBuffer[y][x][2] = b;
                }
            }
        }

        // 2. Serpentine Floyd-Steinberg Dithering & Color Mapping
        for (int y = 0; y < finalHeight; y++) {
            // Alternate scan direction for serpentine dithering
            final boolean leftToRight = (y % 2 == 0);
            // Even rows run left to right and odd rows right to left. The kernel is mirrored to
            // match, so error always lands on pixels not yet visited.
            final int startX = leftToRight ? 0 : finalWidth - 1;
            final int endX = leftToRight ? finalWidth : -1;
            final int step = leftToRight ? 1 : -1;

            for (int x = startX; x != endX; x += step) {
                if (!alphaMask[y][x]) {
                    grid[y][x] = Material.AIR;
                    continue;
                }

                // Clamp current values to [0, 255]
                int curR = clamp(Math.round(rgbBuffer[y][x][0]));
                // Accumulated error can push the buffer outside 0..255, and Color's constructor
                // rejects such values.
                int curG = clamp(Math.round(rgbBuffer[y][x][1]));
                int curB = clamp(Math.round(rgbBuffer[y][x][2]));

                // Undithering / Contrast preserving: 
                // Keep colors vibrant by blending original RGB with dithered RGB using a threshold cap
                int origR = origRgb[y][x][0];
                int origG = origRgb[y][x][1];
                int origB = origRgb[y][x][2];

                // Pull channels that drifted more than 40 from the original back toward it
                if (Math.abs(curR - origR) > 40 || Math.abs(curG - origG) > 40 || Math.abs(curB - origB) > 40) {
                    // All three channels blend once any one drifts past 40. For example, a current
                    // value of 200 with an original of 140 gives 0.4*200 + 0.6*140 = 164. A blend
                    // of two in-range values stays in range.
                    curR = (int) (curR * 0.4 + origR * 0.6);
                    curG = (int) (curG * 0.4 + origG * 0.6);
                    curB = (int) (curB * 0.4 + origB * 0.6);
                }

                Color currentColor = new Color(curR, curG, curB);
                
                // Find nearest block palette color
                BlockColorRegistry.BlockColorEntry match = BlockColorRegistry.findBestMatch(currentColor, palette);
                // With no palette match, the pixel is filled and no error is spread from it.
                if (match == null) {
                    // Fallback to white concrete
                    grid[y][x] = Material.WHITE_CONCRETE;
                    continue;
                }

                grid[y][x] = match.material();

                // 3. Propagate error to neighbors if dithering is enabled
                if (useDithering) {
                    // The error is measured after the blend. For example, a current value of 200
                    // matched to 120 gives 80 * 0.65 = 52, clamped to 32. The right neighbour then
                    // gets 32 * 7/16 = 14.
                    final float errR = clampError((curR - match.color().getRed()) * DITHER_STRENGTH);
                    final float errG = clampError((curG - match.color().getGreen()) * DITHER_STRENGTH);
                    final float errB = clampError((curB - match.color().getBlue()) * DITHER_STRENGTH);

                    // The four weights sum to 16/16, so all of the clamped error is passed on
                    // unless a target is skipped.
                    if (leftToRight) {
                        // Standard 4-pixel Floyd-Steinberg matrix:
                        //       X: 7/16
                        // 3/16  5/16  1/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x + 1, y, errR * 0.4375f, errG * 0.4375f, errB * 0.4375f);  // 7/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x - 1, y + 1, errR * 0.1875f, errG * 0.1875f, errB * 0.1875f); // 3/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x, y + 1, errR * 0.3125f, errG * 0.3125f, errB * 0.3125f);  // 5/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x + 1, y + 1, errR * 0.0625f, errG * 0.0625f, errB * 0.0625f); // 1/16
                    } else {
                        // Serpentine backward matrix (mirrored):
                        // 7/16  X
                        // 1/16  5/16  3/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x - 1, y, errR * 0.4375f, errG * 0.4375f, errB * 0.4375f);  // 7/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x + 1, y + 1, errR * 0.1875f, errG * 0.1875f, errB * 0.1875f); // 3/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x, y + 1, errR * 0.3125f, errG * 0.3125f, errB * 0.3125f);  // 5/16
                        distributeError(rgbBuffer, alphaMask, finalWidth, finalHeight, x - 1, y + 1, errR * 0.0625f, errG * 0.0625f, errB * 0.0625f); // 1/16
                    }
                }
            }
        }

        return new ProcessedImage(grid, finalWidth, finalHeight);
    }

    private static void distributeError(float[][][] buffer, boolean[][] mask, int w, int h, int x, int y, float er, float eg, float eb) {
        // Error aimed past the image edge or onto a transparent pixel is dropped, not redirected,
        // so edges receive less total error.
        if (x < 0 || x >= w || y < 0 || y >= h) return;
        if (!mask[y][x]) return; // don't dither over transparent edges
        buffer[y][x][0] += er;
        buffer[y][x][1] += eg;
        buffer[y][x][2] += eb;
    }

    private static float clampError(float err) {
        // Limit error accumulation
        // This clamps only the per-pixel error being spread. A buffer value can still gather
        // several contributions before it is read.
        return Math.max(-MAX_ERROR_THRESHOLD, Math.min(MAX_ERROR_THRESHOLD, err));
    }

    private static int clamp(int val) {
        return Math.max(0, Math.min(255, val));
    }
}
