/*
 * Tests the rules behind the jobs. They cover wall placement for each facing direction and locked
 * widths forcing flat ground. They also cover walls too tall for the world or too close to its
 * top, and transparent pixels being neither placed nor undone. Last come the url command's
 * refusals and the language fallback chain.
 */
package dev.ralvavik.imagetoworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings.Orientation;
import dev.ralvavik.imagetoworld.utils.LanguageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RuleTest extends ServerTest {

    /** Builds the selected image with the given width, dithering off, from the menu's slot 22. */
    private String build(int width) throws Exception {
        // Selects gallery image 0, then sets the options directly on the player's settings.
        perform("/itw list", "click 0");
        settings().setTargetWidth(width);
        settings().setDithering(false);
        // CONCRETE makes RED and BLUE come out as the concrete blocks the tests assert.
        settings().setPaletteMode(BlockColorRegistry.PaletteMode.CONCRETE);
        // Slot 22 of the reopened main menu starts the build.
        return perform("click 22");
    }

    @Test
    void wallKeepsThePicturesLeftOnThePlayersLeftInEachDirection() throws Exception {
        image("halves.png", 8, 4, (x, y) -> x < 4 ? RED : BLUE);
        // Yaw, then the direction to the player's left: south +X, west +Z, north -X, east -Z.
        for (int[] facing : new int[][] {{0, 1, 0}, {90, 0, 1}, {180, -1, 0}, {270, 0, -1}}) {
            // Stands in the middle of block 0,64,0 with the given yaw.
            perform("move 0.5 64 0.5 " + facing[0]);
            build(8);
            // The red half of the 8-wide image spans four blocks starting at the player's left,
            // such as x 4 at yaw 0, and the blue half ends at -3.
            assertEquals(Material.RED_CONCRETE, block(4 * facing[1], 64, 4 * facing[2]), "yaw " + facing[0]);
            assertEquals(Material.BLUE_CONCRETE, block(-3 * facing[1], 64, -3 * facing[2]), "yaw " + facing[0]);
            // Undo clears the wall so the next direction starts on an empty world.
            perform("/itw undo");
        }
    }

    @Test
    void lockedWidthsForceFlatGroundAndRefuseSlot15() throws Exception {
        perform("/itw");
        settings().setTargetWidth(512);
        // From 512, one click on slot 12 gives 1024, and this width forces flat ground.
        perform("click 12");
        assertEquals(1024, settings().getTargetWidth());
        assertEquals(Orientation.FLAT_GROUND, settings().getOrientation());
        // The orientation slot refuses with a message containing kilitlidir and changes nothing.
        assertTrue(perform("click 15").contains("kilitlidir"));
        assertEquals(Orientation.FLAT_GROUND, settings().getOrientation());

        // Width -1, the original size, is locked as well: opening the menu forces flat ground and
        // shows a chain in slot 15.
        settings().setTargetWidth(-1);
        settings().setOrientation(Orientation.STANDING_WALL);
        perform("/itw");
        assertEquals(Orientation.FLAT_GROUND, settings().getOrientation());
        assertEquals(Material.CHAIN, menu().getItem(15).getType());
    }

    @Test
    void wallTallerThanTheWorldIsBuiltFlat() throws Exception {
        image("tall.png", 2, 400, (x, y) -> RED);
        // A 2x400 image at width 2 stays 400 rows tall, so it is laid flat and the output names
        // YATAY ZEMİN.
        assertTrue(build(2).contains("YATAY ZEMİN"));
        // Laid flat, the rows run along z from the player, so z 199 is still red.
        assertEquals(Material.RED_CONCRETE, block(0, 64, 199));
        // Nothing is placed above ground level.
        assertEquals(Material.AIR, block(0, 65, 0));
    }

    @Test
    void wallNearTheCeilingIsLoweredSoItsTopRowFits() throws Exception {
        image("square.png", 40, 40, (x, y) -> y == 0 ? BLUE : RED);
        // The player stands at y 300, too close to the top for a 40-row wall starting there.
        perform("move 0.5 300 0.5 0");
        build(40);
        // The blue top row sits at 318 and the 40 rows reach down to 279, so 278 stays air.
        assertEquals(Material.BLUE_CONCRETE, block(0, 318, 0));
        assertEquals(Material.RED_CONCRETE, block(0, 279, 0));
        assertEquals(Material.AIR, block(0, 278, 0));
    }

    @Test
    void transparentPixelsAreNeitherPlacedNorUndone() throws Exception {
        image("half.png", 4, 1, (x, y) -> x < 2 ? 0x00FFFFFF : RED);
        // At yaw 0 the 4-wide image puts a transparent pixel on x 2 and a red one on x 0.
        host.getServer().getWorld().setType(2, 64, 0, Material.STONE);
        build(4);
        assertEquals(Material.STONE, block(2, 64, 0));
        assertEquals(Material.RED_CONCRETE, block(0, 64, 0));
        perform("/itw undo");
        // Undo only removes what the build placed, so the stone under the transparent pixel stays.
        assertEquals(Material.STONE, block(2, 64, 0));
        assertEquals(Material.AIR, block(0, 64, 0));
    }

    @Test
    void urlRefusesOtherSchemesAndLocalAddresses() throws Exception {
        assertTrue(perform("/itw url ftp://example.com/a.png").contains("Yalnızca http/https bağlantıları desteklenir."));
        assertTrue(perform("/itw url http://localhost:1/a.png").contains("Yerel ağ adreslerine erişilemez."));
        // Neither refusal selects a file.
        assertNull(settings().getSelectedFile());
    }

    @Test
    void languagesFallBackFromDiskToJarToEnglishToTheKey() throws Exception {
        // The disk file has one message and an empty lore list.
        Files.writeString(new File(dataFolder(), "lang/tr_tr.yml").toPath(), "msg_undo_none: Diskten\nitem_projector_lore: []\n");
        // Re-initialising makes the manager read the changed disk file.
        LanguageManager.init(ImageToWorld.getInstance());
        player().setLocale("tr_tr");
        assertEquals("Diskten", LanguageManager.getMessage(player(), "msg_undo_none"));
        // A key missing from the disk file comes from the file in the jar.
        assertTrue(LanguageManager.getMessage(player(), "msg_undo_done").startsWith("§eGeri alma tamamlandı."));
        // An empty list on disk still falls back to the jar's list.
        assertEquals(List.of("§7Sağ tık: ImageToWorld menüsünü açar", "§7Eğilip yerleştir: menüyü açan bir projektör bloğu olur"),
                LanguageManager.getMessageList(player(), "item_projector_lore"));
        player().setLocale("tr_CY");
        // tr_CY has no file of its own, so its tr prefix chooses Turkish.
        assertTrue(LanguageManager.getMessage(player(), "msg_undo_done").startsWith("§eGeri alma"), "language prefix");
        player().setLocale("de_de");
        // An unknown language falls back to English.
        assertEquals("§cThere is no build to undo.", LanguageManager.getMessage(player(), "msg_undo_none"));
        // A key found nowhere yields the key itself, or an empty list.
        assertEquals("no_such_key", LanguageManager.getMessage(player(), "no_such_key"));
        assertEquals(List.of(), LanguageManager.getMessageList(player(), "no_such_key"));
    }
}
