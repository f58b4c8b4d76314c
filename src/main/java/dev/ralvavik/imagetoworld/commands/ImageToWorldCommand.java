/*
 * Handles the player-only command: with no arguments it opens the builder menu, and otherwise it
 * dispatches on the lowercased first argument to give the item, send an upload link, download a
 * linked image, open the picker or the images folder, undo, show info, or show help. The url path
 * downloads off the main thread. readRemoteImage resolves and checks the host through
 * checkRemoteUrl, then makes the connection to that checked address, as a proxy-form request for
 * http or through PinnedSocketFactory for https. It follows redirects by hand, re-checking each
 * hop, and bounds the body with ImageProcessor before decoding. The image is then saved as PNG,
 * and control returns to the main thread to store it in the player's settings and open the menu.
 */
package dev.ralvavik.imagetoworld.commands;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.builder.AsyncImageBuilder;
import dev.ralvavik.imagetoworld.engine.ImageProcessor;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.gui.LocalImagePickerGui;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.picker.WebUploadServer;
import dev.ralvavik.imagetoworld.utils.ItemUtils;
import dev.ralvavik.imagetoworld.utils.LanguageManager;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Registered as both executor and tab completer; the plugin reference is used only for its
 * scheduler and data folder.
 */
public class ImageToWorldCommand implements CommandExecutor, TabCompleter {

    private final ImageToWorld plugin;

    public ImageToWorldCommand(ImageToWorld plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Returning true marks the command as handled, so Bukkit prints no usage text for a
        // console sender.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be executed by a player.");
            return true;
        }

        // A bare command behaves like the menu, open and gui subcommands.
        if (args.length == 0) {
            // Direkt GUI Menüsünü aç
            ImageToWorldGui.openMenu(player);
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
            return true;
        }

        // Lowercasing lets any capitalization match; anything unmatched, including help, reaches
        // the default branch and shows the help text.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "give" -> {
                ItemStack projector = ItemUtils.createProjectorItem(player);
                player.getInventory().addItem(projector);
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1.0f, 1.2f);
                player.sendMessage(LanguageManager.getMessage(player, "msg_item_given"));
            }
            case "upload" -> {
                WebUploadServer.sendUploadLinkToPlayer(player);
            }
            case "url" -> {
                // Only args[1] is used, so a link containing spaces is cut at the first space.
                if (args.length < 2) {
                    player.sendMessage(ChatColor.RED + "Kullanım: /itw url <resim_baglantisi>");
                    return true;
                }
                String urlStr = args[1];
                player.sendMessage(ChatColor.YELLOW + "Resim indiriliyor: " + urlStr + " ...");
                
                // The network wait can last up to the connect and read timeouts, so the whole
                // download and decode run on a scheduler worker rather than the server thread.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    try {
                        BufferedImage img = readRemoteImage(urlStr);
                        
                        // ImageIO.read returns null when no registered reader recognizes the
                        // bytes, so a non-image body ends here with a message rather than an
                        // exception.
                        if (img == null) {
                            player.sendMessage(ChatColor.RED + "Resim indirilemedi veya geçersiz format.");
                            return;
                        }
                        
                        // Save to images folder
                        File imagesFolder = new File(plugin.getDataFolder(), "images");
                        if (!imagesFolder.exists()) {
                            imagesFolder.mkdirs();
                        }
                        // The millisecond timestamp names the file, and the image is re-encoded as
                        // PNG whatever format was downloaded.
                        File savedFile = new File(imagesFolder, "url_" + System.currentTimeMillis() + ".png");
                        ImageIO.write(img, "png", savedFile);
                        
                        // Ana thread üzerinde GUI menüsüne yönlendir
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // Runs on the main thread via runTask; the selection is stored before
                            // openMenu is called.
                            ImageBuilderSettings settings = SettingsManager.getSettings(player);
                            settings.setSelectedFile(savedFile);
                            
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                            player.sendMessage(ChatColor.GREEN + "✔ Resim bağlantıdan başarıyla indirildi: " + ChatColor.YELLOW + savedFile.getName());
                            
                            ImageToWorldGui.openMenu(player);
                        });
                        
                    } catch (Exception e) {
                        // Every failure lands here, including a blocked address, too many
                        // redirects, an oversized image, a timeout or a malformed link, and the
                        // player sees the exception's message.
                        player.sendMessage(ChatColor.RED + "Hata: " + e.getMessage());
                    }
                });
            }
            case "list", "images" -> {
                // Resim seçim menüsünü aç
                LocalImagePickerGui.open(player, 1);
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
            }
            // The folder is created first so the launched process has a real path to open.
            case "folder", "openfolder" -> {
                File folder = new File(plugin.getDataFolder(), "images");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // ProcessBuilder starts explorer.exe on the machine running the server, not on the
                // player's; where that program is absent, start() throws and the catch reports it.
                try {
                    // Open the folder in Windows Explorer
                    new ProcessBuilder("explorer.exe", folder.getAbsolutePath()).start();
                    player.sendMessage(ChatColor.AQUA + "📁 Bilgisayarınızda Resimler klasörü açıldı: " + ChatColor.WHITE + folder.getAbsolutePath());
                } catch (Exception e) {
                    player.sendMessage(ChatColor.RED + "Klasör açılamadı: " + e.getMessage());
                }
            }
            case "menu", "open", "gui" -> {
                ImageToWorldGui.openMenu(player);
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.8f, 1.2f);
            }
            case "undo" -> {
                // undo reports whether anything was undone, and that result picks the message key.
                boolean success = AsyncImageBuilder.undo(player);
                if (success) {
                    player.sendMessage(LanguageManager.getMessage(player, "msg_undo_done"));
                } else {
                    player.sendMessage(LanguageManager.getMessage(player, "msg_undo_none"));
                }
            }
            case "info" -> {
                // These lines are fixed text and do not go through LanguageManager.
                player.sendMessage(ChatColor.LIGHT_PURPLE + "========================================");
                player.sendMessage(ChatColor.GOLD + "✨ ImageToWorld v1.0.0");
                player.sendMessage(ChatColor.YELLOW + "Developer / Geliştirici: " + ChatColor.WHITE + "pixelsmith");
                player.sendMessage(ChatColor.AQUA + "Description: " + ChatColor.GRAY + "Convert any photo into massive pixel art block structures!");
                player.sendMessage(ChatColor.LIGHT_PURPLE + "========================================");
            }
            default -> {
                sendHelp(player);
            }
        }
        return true;
    }

    private static BufferedImage readRemoteImage(String urlStr) throws Exception {
        // URI.create throws IllegalArgumentException on a malformed string, and toURL throws for a
        // relative or unknown-scheme URI; both reach the caller's catch.
        URL url = URI.create(urlStr).toURL();
        // Iterations 0 to 5 allow the first request plus five followed redirects; if the sixth
        // response is still a 3xx, the loop ends and the method throws.
        for (int redirects = 0; redirects <= 5; redirects++) {
            // The connection goes to the address that passed the check, so a second DNS answer
            // cannot lead it to another host. https keeps the URL's host for SNI and the
            // certificate; plain http asks that address for the whole URL, the form a proxy
            // takes, so the Host header stays the URL's host.
            InetSocketAddress checked = new InetSocketAddress(checkRemoteUrl(url), url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
            HttpURLConnection conn = (HttpURLConnection) ("https".equalsIgnoreCase(url.getProtocol())
                    ? url.openConnection() : url.openConnection(new Proxy(Proxy.Type.HTTP, checked)));
            if (conn instanceof HttpsURLConnection https) {
                https.setSSLSocketFactory(new PinnedSocketFactory(checked));
            }
            // Redirects are followed by hand because automatic following would connect to the new
            // host without passing it through checkRemoteUrl.
            conn.setInstanceFollowRedirects(false);
            // A server that accepts the connection but never answers would hold the worker
            // thread forever.
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            // getResponseCode is what actually opens the connection and sends the request.
            int code = conn.getResponseCode();
            // Every 3xx status, not just 301 and 302, is treated as a redirect and must carry a
            // Location header.
            if (code >= 300 && code < 400) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null) {
                    throw new IOException("Yönlendirme adresi bulunamadı.");
                }
                // A relative Location keeps the current scheme and host, while an absolute one
                // replaces them; the next pass checks the protocol and host again.
                url = url.toURI().resolve(location).toURL();
                continue;
            }
            try (InputStream in = conn.getInputStream()) {
                // Any non-3xx status falls through to here. Error statuses make getInputStream
                // throw, and the connection is disconnected either way. The body and the pixel
                // count the image declares are both bounded before anything is decoded.
                byte[] body = in.readNBytes(ImageProcessor.MAX_IMAGE_BYTES + 1);
                // The header's size is checked as well; for example, 10000 by 6000 declares
                // 60,000,000 pixels, which is over the 50,000,000 cap, so the image is refused
                // before decoding.
                if (ImageProcessor.isTooLarge(body)) {
                    throw new IOException("Resim çok büyük.");
                }
                return ImageIO.read(new ByteArrayInputStream(body));
            } finally {
                conn.disconnect();
            }
        }
        // Reached only when six responses in a row were all redirects.
        throw new IOException("Çok fazla yönlendirme.");
    }

    /**
     * Only http and https are allowed. The host is resolved and rejected if any of its addresses
     * is loopback, wildcard, site-local (private ranges), link-local or multicast. The first
     * address, the one the JDK would connect to, is returned for the connection, without the
     * host name, so that nothing resolves the name again.
     */
    private static InetAddress checkRemoteUrl(URL url) throws IOException {
        String protocol = url.getProtocol();
        // The scheme is checked before any DNS lookup, so file or jar links never trigger
        // resolution.
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new IOException("Yalnızca http/https bağlantıları desteklenir.");
        }
        // An unknown host makes getAllByName throw UnknownHostException, which is an IOException.
        InetAddress[] addresses = InetAddress.getAllByName(url.getHost());
        // Every returned address is tested, not only the first, so a name that mixes public and
        // private answers is refused as a whole.
        for (InetAddress addr : addresses) {
            if (addr.isLoopbackAddress() || addr.isAnyLocalAddress() || addr.isSiteLocalAddress()
                    || addr.isLinkLocalAddress() || addr.isMulticastAddress()) {
                throw new IOException("Yerel ağ adreslerine erişilemez.");
            }
        }
        return InetAddress.getByAddress(addresses[0].getAddress());
    }

    /**
     * TLS over a socket that connects to the checked address, whatever the host resolves to by
     * then. The TLS layer still gets the URL's host, so SNI and the certificate check use it.
     */
    private static final class PinnedSocketFactory extends SSLSocketFactory {
        /**
         * The default factory performs the handshake and certificate checks over the socket that
         * this class connects.
         */
        private final SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        private final InetSocketAddress checked;

        /**
         * A new factory is built for each hop and holds that hop's checked address.
         */
        PinnedSocketFactory(InetSocketAddress checked) {
            this.checked = checked;
        }

        @Override
        public Socket createSocket() {
            // HttpsURLConnection connects this unconnected socket itself; the overridden connect
            // ignores the endpoint it is given and dials the checked address while keeping the
            // caller's timeout.
            return new Socket() {
                @Override
                public void connect(SocketAddress endpoint, int timeout) throws IOException {
                    super.connect(checked, timeout);
                }
            };
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // In this layered form the socket is already connected, and host is the URL's host,
            // which TLS uses for SNI and hostname verification.
            return tls.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            // Goes through the pinned createSocket, then layers TLS using the requested name;
            // autoClose true makes closing the TLS socket also close the plain one.
            Socket socket = createSocket();
            socket.connect(checked);
            return tls.createSocket(socket, host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            // Local bind arguments are ignored, and the connection goes to the checked address
            // like the two-argument form.
            return createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            // Only the name used for TLS comes from host; the target is still the checked address,
            // and getHostName may do a reverse lookup if host carries no name.
            return createSocket(host.getHostName(), port);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
            return createSocket(host.getHostName(), port);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suite lists are taken unchanged from the default factory.
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }

    /**
     * Four lines are fixed Turkish text and the rest come from LanguageManager keys, so only part
     * of the help follows the player's language.
     */
    private void sendHelp(Player player) {
        player.sendMessage(LanguageManager.getMessage(player, "cmd_help_header"));
        player.sendMessage(LanguageManager.getMessage(player, "cmd_help_give"));
        player.sendMessage(ChatColor.YELLOW + "/itw upload " + ChatColor.GRAY + "- Cihazından (Telefon/PC) resim yükleme linki verir");
        player.sendMessage(ChatColor.YELLOW + "/itw url <link> " + ChatColor.GRAY + "- Doğrudan internetteki bir görselin linkini yükler");
        player.sendMessage(ChatColor.YELLOW + "/itw menu " + ChatColor.GRAY + "- Builder arayüzünü açar");
        player.sendMessage(ChatColor.YELLOW + "/itw list " + ChatColor.GRAY + "- Resim seçim menüsünü açar");
        player.sendMessage(LanguageManager.getMessage(player, "cmd_help_undo"));
        player.sendMessage(LanguageManager.getMessage(player, "cmd_help_info"));
        player.sendMessage(LanguageManager.getMessage(player, "cmd_help_help"));
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        if (args.length == 1) {
            List<String> list = List.of("give", "upload", "url", "menu", "list", "folder", "undo", "info", "help");
            // The typed argument is lowercased before the prefix test, and an empty argument
            // matches all nine names.
            return list.stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
        }
        // The empty list offers no suggestions after the first argument, including where the url
        // link goes.
        return List.of();
    }
}
