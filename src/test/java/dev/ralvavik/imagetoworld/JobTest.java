/*
 * Drives each job end to end through the server set up by ServerTest, typing commands and actions
 * as its one player. Checks cover printed output, the open menu, the player's settings and items,
 * and world blocks. The jobs are enabling, the main menu, the projector item and block, the
 * gallery, web upload, the folder and url commands, building and undo, help and tab completion,
 * and localisation.
 */
package dev.ralvavik.imagetoworld;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ralvavik.imagetoworld.colors.BlockColorRegistry;
import dev.ralvavik.imagetoworld.gui.ImageGuiHolder;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.ItemUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** One test a job, driven as the player at the console drives it. */
class JobTest extends ServerTest {

    @Test
    void enableWritesLanguageFilesAndRegistersTheCommand() throws Exception {
        // Enabling must have written both language files into the data folder.
        assertTrue(new File(dataFolder(), "lang/en_us.yml").isFile());
        assertTrue(new File(dataFolder(), "lang/tr_tr.yml").isFile());
        assertNotNull(host.getServer().getCommand("imagetoworld"));
        // perform with no lines only collects what was printed since the last call, here the
        // enable log.
        assertTrue(perform().contains("ImageToWorld v1.0.0 başarıyla etkinleştirildi"));
        restart();
        // stop prints the disable message inside restart, so it shows up in the next read.
        assertTrue(perform().contains("ImageToWorld devre dışı bırakıldı."));
    }

    @Test
    void commandsOpenTheMainMenu() throws Exception {
        for (String command : List.of("/itw", "/itw menu", "/itw gui")) {
            // Closing first makes each check see the menu opened by its own command.
            player().closeInventory();
            perform(command);
            assertInstanceOf(ImageGuiHolder.class, menu().getHolder());
            assertEquals(27, menu().getSize());
        }
    }

    @Test
    void menuSlotsCycleWidthPaletteDitheringAndOrientation() throws Exception {
        // Each click on slots 12 to 15 moves one setting a step on: width, palette, dithering,
        // orientation.
        perform("/itw", "click 12", "click 13", "click 14", "click 15");
        assertEquals(256, settings().getTargetWidth());
        assertEquals(BlockColorRegistry.PaletteMode.CONCRETE, settings().getPaletteMode());
        assertFalse(settings().isDithering());
        assertEquals(ImageBuilderSettings.Orientation.FLAT_GROUND, settings().getOrientation());
        // The width button's first lore line must show the new width.
        assertTrue(menu().getItem(12).getItemMeta().getLore().get(0).contains("256px"));
    }

    @Test
    void projectorItemOpensTheMenuAtItsTarget() throws Exception {
        // use without coordinates is a right-click in the air with the projector given by give.
        perform("/itw give", "use");
        assertTrue(ItemUtils.isProjectorItem(player().getInventory().getItemInMainHand()));
        assertInstanceOf(ImageGuiHolder.class, menu().getHolder());
        assertEquals(65, settings().getTargetLocation().getBlockY());
        player().closeInventory();
        // Clicking block 5,63,5 targets the block above it, 5,64,5.
        perform("use 5 63 5");
        assertNotNull(menu());
        assertBlock(5, 64, 5, settings().getTargetLocation());
    }

    @Test
    void projectorBlockAndArmorStandOnItOpenTheMenuUntilBroken() throws Exception {
        // Without sneaking, placing opens the menu instead: the block stays air and the item stays
        // in hand.
        perform("/itw give", "place 2 64 2");
        assertEquals(Material.AIR, block(2, 64, 2), "without sneaking the click opens the menu");
        assertNotNull(menu());
        assertTrue(ItemUtils.isProjectorItem(player().getInventory().getItemInMainHand()));
        player().closeInventory();
        // sneak toggles sneaking on, so this placement really sets the beacon and uses up the only
        // item.
        perform("sneak", "place 2 64 2");
        assertEquals(Material.BEACON, block(2, 64, 2));
        assertEquals(Material.AIR, player().getInventory().getItemInMainHand().getType());
        perform("use 2 64 2");
        // Using the placed projector targets the block above it.
        assertBlock(2, 65, 2, settings().getTargetLocation());
        player().closeInventory();
        // A stand at 66.4 is in block 66, two above the projector at 64; it still opens the menu,
        // with the target one block above the stand.
        perform("stand 2 66.4 2");
        assertBlock(2, 67, 2, settings().getTargetLocation());
        player().closeInventory();
        perform("stand 2 67 2");
        assertNull(menu(), "three blocks above is too far");

        // The projector must still be recognised after a restart, so its record has to survive
        // one.
        restart();
        perform("use 2 64 2");
        assertNotNull(menu());
        player().closeInventory();
        // Once broken, the location no longer opens the menu.
        perform("break 2 64 2", "use 2 64 2");
        assertNull(menu());
    }

    @Test
    void galleryPagesAndSelectsTheImageOfTheSlot() throws Exception {
        // With 46 images and page 1 showing a painting in slot 44, the gallery holds 45 per page,
        // so page 2 keeps one image in slot 0.
        for (int i = 0; i < 46; i++) image("image" + i + ".png", 2, 2, (x, y) -> RED);
        perform("/itw list");
        assertTrue(menu().getTitle().endsWith("1/2"));
        assertEquals(Material.PAINTING, menu().getItem(44).getType());
        // Slot 53 is clicked twice, going one page past the last.
        perform("click 53", "click 53");
        assertTrue(menu().getTitle().endsWith("2/2"), "a page past the last is clamped");
        assertNull(menu().getItem(1));
        String shown = menu().getItem(0).getItemMeta().getDisplayName();
        perform("click 0");
        // The shown display name ends with the selected file's name.
        assertTrue(shown.endsWith(settings().getSelectedFile().getName()));
        assertInstanceOf(ImageGuiHolder.class, menu().getHolder());
        // Slot 45 goes back a page.
        perform("/itw list", "click 45");
        assertTrue(menu().getTitle().endsWith("1/2"));
    }

    @Test
    void webUploadPageAndPostSelectTheImage() throws Exception {
        // The PNG bytes are kept and the file deleted, so the images folder is empty for the count
        // after the refused upload.
        byte[] png = Files.readAllBytes(image("upload.png", 4, 4, (x, y) -> BLUE).toPath());
        Files.delete(new File(dataFolder(), "images/upload.png").toPath());
        String link = link(perform("/itw upload"));
        HttpClient http = HttpClient.newHttpClient();
        String page = http.send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The form posts back to the same token the link carries.
        assertTrue(page.contains("action=\"/?token=" + link.substring(link.indexOf('=') + 1) + "\""));

        // An unknown token is refused with 403 and no file is written.
        assertEquals(403, post(http, "http://localhost:8080/?token=unknown", png));
        assertEquals(0, new File(dataFolder(), "images").list().length);

        assertEquals(200, post(http, link, png));
        // perform lets the tasks started by the upload run before the settings are read.
        perform();
        File selected = settings().getSelectedFile();
        assertArrayEquals(png, Files.readAllBytes(selected.toPath()));
        assertInstanceOf(ImageGuiHolder.class, menu().getHolder());

        // Gallery slot 51 also prints an upload link, and a second upload selects a different
        // file.
        assertEquals(200, post(http, link(perform("/itw list", "click 51")), png), "the gallery's link uploads too");
        perform();
        assertNotEquals(selected, settings().getSelectedFile());

        host.getPlayer().setVirtualHost(InetSocketAddress.createUnresolved("127.0.0.1", 25565));
        link = link(perform("/itw upload"));
        assertTrue(link.startsWith("http://127.0.0.1:8080/"), "the host the player joined with");
        assertEquals(200, post(http, link, png));
    }

    private static String link(String output) {
        // Matches a link with a host of letters, digits, underscores and dots, port 8080 and a
        // word-character token.
        Matcher matcher = Pattern.compile("http://[\\w.]+:8080/\\?token=\\w+").matcher(output);
        assertTrue(matcher.find(), output);
        return matcher.group();
    }

    private static int post(HttpClient http, String url, byte[] png) throws IOException, InterruptedException {
        // A multipart body with boundary b and one file field named image.
        String head = "--b\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n";
        // ISO-8859-1 maps each byte to one char and back, so the PNG bytes pass through the string
        // joining unchanged.
        byte[] body = (head + new String(png, "ISO-8859-1") + "\r\n--b--\r\n").getBytes("ISO-8859-1");
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return http.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void urlWithoutALinkPrintsTheUsage() throws Exception {
        assertTrue(perform("/itw url").contains("Kullanım: /itw url <resim_baglantisi>"));
    }

    @Test
    void folderCommandAndGallerySlotOpenTheFolder() throws Exception {
        assertTrue(perform("/itw folder").contains("Resimler klasörü açıldı"));
        // The folder command and gallery slot 47 print the same message.
        assertTrue(perform("/itw list", "click 47").contains("Resimler klasörü açıldı"));
    }

    @Test
    void buildPlacesTheImageAndUndoOrSlot16RemovesIt() throws Exception {
        // Red on the left half, blue on the right.
        image("wall.png", 8, 4, (x, y) -> x < 4 ? RED : BLUE);
        perform("/itw list", "click 0");
        String output = perform("click 22");
        // 8192 blocks fit the 8x4 image scaled, at its 2:1 ratio, to 128x64.
        assertTrue(output.contains("[action bar] Building: 100% (8192/8192 blocks)"));
        assertTrue(output.contains("The image is built! (8192 pixels)"));
        // Sums every block count of the world, so nothing is placed beyond the image.
        assertEquals(8192, host.getServer().getWorld().countBlocks().values().stream().mapToInt(Integer::intValue).sum());

        assertTrue(perform("/itw undo").contains("The last image you built was removed."));
        assertTrue(host.getServer().getWorld().countBlocks().isEmpty());
        // A second undo finds nothing left to remove.
        assertTrue(perform("/itw undo").contains("There is no build to undo."));

        // Builds again from the menu, then slot 16 removes the build just as undo does.
        perform("/itw", "click 22", "/itw", "click 16");
        assertTrue(host.getServer().getWorld().countBlocks().isEmpty());
    }

    @Test
    void infoHelpAndTabCompletion() throws Exception {
        assertTrue(perform("/itw info").contains("ImageToWorld v1.0.0"));
        assertTrue(perform("/itw help").contains("/itw give - Gives you the image projector item"));
        // Tab completion lists, in this order, the subcommands starting with u.
        assertTrue(perform("tab /itw u").contains("[tab] upload url undo"));
    }

    @Test
    void turkishClientGetsTurkishAndTheProjectorIsRenamed() throws Exception {
        perform("/itw give");
        // give puts the projector into slot 0, named in English at first.
        assertTrue(player().getInventory().getItem(0).getItemMeta().getDisplayName().endsWith("Image Projector"));
        perform("locale tr_tr");
        // perform runs until idle, so the rename scheduled a tick after the locale change has
        // already happened.
        assertTrue(player().getInventory().getItem(0).getItemMeta().getDisplayName().endsWith("Resim Projektörü"));
        // Messages follow the player's new locale too.
        assertTrue(perform("/itw undo").contains("Geri alınacak bir inşa bulunamadı."));
    }

    private static void assertBlock(int x, int y, int z, Location location) {
        // Compares block coordinates only, so the world and fractions are ignored.
        assertEquals(List.of(x, y, z), List.of(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }
}
