/*
 * Holds one player's choices for turning an image into blocks: the chosen file, target width,
 * palette mode, orientation, dithering flag and target location. Both picker classes fill in the
 * file through setSelectedFile on the object returned by SettingsManager.getSettings. Every field
 * has a plain getter and setter, and no setter checks its input.
 */
package dev.ralvavik.imagetoworld.models;

import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;

import java.io.File;

import org.bukkit.Location;

public class ImageBuilderSettings {

    // Selected image
    private File selectedFile;

    /**
     * Two block layouts for the picture, each carrying the label that getDisplayName returns.
     */
    public enum Orientation {
        STANDING_WALL("Standing Wall / Dikey Duvar"),
        FLAT_GROUND("Flat Ground Carpet / Yatay Zemin");
        
        private final String displayName;
        Orientation(String displayName) {
            this.displayName = displayName;
        }
        public String getDisplayName() {
            return displayName;
        }
    }

    // Default settings
    private int targetWidth = 128;
    private BlockColorRegistry.PaletteMode paletteMode = BlockColorRegistry.PaletteMode.ALL;
    private Orientation orientation = Orientation.STANDING_WALL;
    private boolean dithering = true;
    /**
     * No default is set, so this is null until setTargetLocation is called.
     */
    private Location targetLocation;

    public File getSelectedFile() { return selectedFile; }
    public void setSelectedFile(File selectedFile) { this.selectedFile = selectedFile; }

    public int getTargetWidth() { return targetWidth; }
    public void setTargetWidth(int targetWidth) { this.targetWidth = targetWidth; }

    public BlockColorRegistry.PaletteMode getPaletteMode() { return paletteMode; }
    public void setPaletteMode(BlockColorRegistry.PaletteMode paletteMode) { this.paletteMode = paletteMode; }

    public Orientation getOrientation() { return orientation; }
    public void setOrientation(Orientation orientation) { this.orientation = orientation; }

    public boolean isDithering() { return dithering; }
    public void setDithering(boolean dithering) { this.dithering = dithering; }

    public Location getTargetLocation() { return targetLocation; }
    public void setTargetLocation(Location targetLocation) { this.targetLocation = targetLocation; }
}
