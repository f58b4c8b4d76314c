/*
 * Runs a small built-in HTTP server on port 8080 that lets a player send an image from a browser
 * into their settings. On the main thread, createUploadUrlForPlayer maps a short random token to
 * the player's UUID, and sendUploadLinkToPlayer sends a clickable link that carries it. A GET on
 * that link returns an upload page whose form posts the file back with the same token. On POST,
 * the handler looks up the token and reads a size-capped body. It then strips the multipart
 * framing, writes the bytes under the data folder's images directory, and schedules a main-thread
 * task that selects the file and opens the menu. start must succeed before links are served, and
 * stop shuts the server down.
 */
package dev.ralvavik.imagetoworld.picker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.engine.ImageProcessor;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class WebUploadServer {

    /**
     * Set only by a successful start and left null when creation fails, which is why stop checks
     * it.
     */
    private static HttpServer server;
    /**
     * Used both to bind the server and to build every link, so a change here updates both.
     */
    private static final int PORT = 8080;
    
    // Map of generated random tokens to players UUIDs, written on the main thread and read on
    // the HTTP thread
    private static final Map<String, UUID> ACTIVE_TOKENS = new ConcurrentHashMap<>();

    private WebUploadServer() {}

    public static void start(ImageToWorld plugin) {
        try {
            // An address built from a port alone binds every local interface. A backlog of 0 lets
            // the system pick its default queue length.
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
            server.createContext("/", new UploadHandler(plugin));
            server.setExecutor(null); // creates a default executor
            server.start();
            plugin.getLogger().info("ImageToWorld Web Upload Server started on port " + PORT);
        } catch (Exception e) {
            plugin.getLogger().warning("Could not start Web Upload Server: " + e.getMessage());
        }
    }

    public static void stop() {
        if (server != null) {
            // A delay of 0 closes the server without waiting for exchanges still in progress.
            server.stop(0);
        }
    }

    /**
     * This URL carries no token, so a form posted from it arrives with an empty token and gets a
     * 403.
     */
    public static String getUploadUrl() {
        return "http://localhost:" + PORT;
    }

    public static String createUploadUrlForPlayer(Player player) {
        // The first 8 characters of a random UUID string are hex digits, for example "9b1f0c2e".
        // Each call adds a new entry, so one player can hold several valid tokens.
        String token = UUID.randomUUID().toString().substring(0, 8);
        ACTIVE_TOKENS.put(token, player.getUniqueId());
        // The host the player joined the game with reaches this server from the player's other
        // devices too; localhost would only reach the device that opens the link.
        InetSocketAddress joinedWith = player.getVirtualHost();
        String host = joinedWith != null ? joinedWith.getHostString() : "localhost";
        return "http://" + host + ":" + PORT + "/?token=" + token;
    }

    /**
     * Creates a fresh token on every call, then sends the link, a plain-text copy of the URL and a
     * sound.
     */
    public static void sendUploadLinkToPlayer(Player player) {
        String uploadUrl = createUploadUrlForPlayer(player);
        
        // Build stylish interactive link component
        Component linkComponent = Component.text()
                .append(Component.text("👉 [", NamedTextColor.LIGHT_PURPLE))
                .append(Component.text("CİHAZINDAN FOTOĞRAF YÜKLEMEK İÇİN TIKLA", NamedTextColor.YELLOW, TextDecoration.BOLD, TextDecoration.UNDERLINED))
                .append(Component.text("]", NamedTextColor.LIGHT_PURPLE))
                .clickEvent(ClickEvent.openUrl(uploadUrl))
                .hoverEvent(HoverEvent.showText(Component.text("Tarayıcınızda açmak için tıkla:\n" + uploadUrl, NamedTextColor.AQUA)))
                .build();

        player.sendMessage(Component.text("----------------------------------------", NamedTextColor.DARK_PURPLE));
        player.sendMessage(Component.text("📸 ImageToWorld Cihazdan Resim Yükleme", NamedTextColor.GOLD, TextDecoration.BOLD));
        player.sendMessage(linkComponent);
        player.sendMessage(Component.text("Bağlantı: ", NamedTextColor.GRAY).append(Component.text(uploadUrl, NamedTextColor.WHITE)));
        player.sendMessage(Component.text("(Telefonunuzdan veya PC tarayıcınızdan açıp fotoğrafı seçin)", NamedTextColor.GRAY));
        player.sendMessage(Component.text("----------------------------------------", NamedTextColor.DARK_PURPLE));
        
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
    }

    /**
     * Registered on the "/" context, so this one handler serves every path and method the server
     * receives.
     */
    private static class UploadHandler implements HttpHandler {

        private final ImageToWorld plugin;

        public UploadHandler(ImageToWorld plugin) {
            this.plugin = plugin;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // getQuery returns the decoded query, and the first parameter starting with "token="
            // wins. substring(6) drops that 6-character prefix, so "a=1&token=9b1f0c2e" gives
            // "9b1f0c2e". A missing parameter leaves the empty string.
            String query = exchange.getRequestURI().getQuery();
            String token = "";
            if (query != null && query.contains("token=")) {
                for (String param : query.split("&")) {
                    if (param.startsWith("token=")) {
                        token = param.substring(6);
                        break;
                    }
                }
            }

            // The page is served whatever the token is. The token is only checked when the form is
            // posted.
            if ("GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                // The token is escaped before it goes into the form's action attribute, so quotes
                // in the query cannot end the attribute early. Choosing a file submits the form at
                // once through onchange, as a single "image" part.
                String html = "<!DOCTYPE html>\n" +
                    "<html lang=\"tr\">\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                    "    <title>ImageToWorld - Resim Yükle</title>\n" +
                    "    <style>\n" +
                    "        * { box-sizing: border-box; margin: 0; padding: 0; font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif; }\n" +
                    "        body { background: #0f172a; color: #f8fafc; display: flex; align-items: center; justify-content: center; min-height: 100vh; padding: 20px; }\n" +
                    "        .card { background: #1e293b; border: 1px solid rgba(255, 255, 255, 0.1); border-radius: 20px; padding: 40px 30px; max-width: 460px; width: 100%; text-align: center; box-shadow: 0 20px 40px rgba(0, 0, 0, 0.5); }\n" +
                    "        h1 { font-size: 26px; color: #a855f7; margin-bottom: 8px; }\n" +
                    "        p { color: #94a3b8; font-size: 14px; margin-bottom: 24px; }\n" +
                    "        .drop-zone { border: 2px dashed #a855f7; border-radius: 16px; padding: 40px 20px; background: rgba(168, 85, 247, 0.05); cursor: pointer; transition: 0.3s; }\n" +
                    "        .drop-zone:hover { background: rgba(168, 85, 247, 0.15); border-color: #c084fc; }\n" +
                    "        .icon { font-size: 48px; margin-bottom: 10px; }\n" +
                    "        input[type=file] { display: none; }\n" +
                    "    </style>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "    <div class=\"card\">\n" +
                    "        <h1>✨ ImageToWorld</h1>\n" +
                    "        <p>Cihazınızdaki herhangi bir fotoğrafı seçip Minecraft'a gönderin!</p>\n" +
                    "        <form id=\"upForm\" action=\"/?token=" + escapeHtml(token) + "\" method=\"POST\" enctype=\"multipart/form-data\">\n" +
                    "            <div class=\"drop-zone\" onclick=\"document.getElementById('fIn').click()\">\n" +
                    "                <div class=\"icon\">📸</div>\n" +
                    "                <div style=\"font-weight: 600; font-size: 16px;\">Fotoğraf Seçmek İçin Tıkla</div>\n" +
                    "                <div style=\"font-size: 12px; color: #64748b; margin-top: 4px;\">PNG, JPG, JPEG, WEBP, BMP</div>\n" +
                    "                <input type=\"file\" id=\"fIn\" name=\"image\" accept=\"image/*\" onchange=\"document.getElementById('upForm').submit()\">\n" +
                    "            </div>\n" +
                    "        </form>\n" +
                    "    </div>\n" +
                    "</body>\n" +
                    "</html>";
                // Content-Length must count bytes, not chars. The Turkish letters and emoji here
                // take several UTF-8 bytes each, so html.length() would be too small.
                byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            } else if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                // Look up the player the token belongs to
                UUID playerUuid = token.isEmpty() ? null : ACTIVE_TOKENS.get(token);
                // Bukkit.getPlayer returns null for offline players, so a token whose player has
                // left is refused like an unknown one.
                Player targetPlayer = playerUuid != null ? Bukkit.getPlayer(playerUuid) : null;

                if (targetPlayer == null) {
                    byte[] denyBytes = "<!DOCTYPE html><html><body style='background:#0f172a;color:#f87171;font-family:sans-serif;text-align:center;padding:50px;'><h2>✖ Geçersiz bağlantı</h2></body></html>"
                            .getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                    exchange.sendResponseHeaders(403, denyBytes.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(denyBytes);
                    }
                    return;
                }

                InputStream is = exchange.getRequestBody();
                // Reading at most one byte past the limit is enough to tell that a body is
                // oversized without reading all of it. A body of exactly MAX_IMAGE_BYTES passes
                // this check.
                byte[] rawBody = is.readNBytes(ImageProcessor.MAX_IMAGE_BYTES + 1);
                
                // Parse raw multipart bytes to extract actual binary image file contents
                byte[] imageBytes = extractImageBytes(rawBody);
                // A body or an image that is too large is refused before anything is saved
                if (rawBody.length > ImageProcessor.MAX_IMAGE_BYTES || ImageProcessor.isTooLarge(imageBytes)) {
                    // A length of -1 sends the 413 status with no response body.
                    exchange.sendResponseHeaders(413, -1);
                    exchange.close();
                    return;
                }
                
                File imagesFolder = new File(plugin.getDataFolder(), "images");
                // The result of mkdirs is not checked, so a failure to create the folder surfaces
                // when the FileOutputStream opens.
                if (!imagesFolder.exists()) imagesFolder.mkdirs();
                
                String pName = targetPlayer.getName();
                // Names follow <player>_<epoch millis>.png, and the .png extension is used
                // whatever format was uploaded.
                File savedFile = new File(imagesFolder, pName + "_" + System.currentTimeMillis() + ".png");
                
                // The file is fully written on the HTTP thread before the task is scheduled, so it
                // exists when the main thread selects it.
                try (FileOutputStream fos = new FileOutputStream(savedFile)) {
                    fos.write(imageBytes);
                }

                // Schedule Bukkit sync task to set file and open GUI menu
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // The player may leave between the upload and this task, so online status is
                    // checked again on the main thread.
                    if (targetPlayer.isOnline()) {
                        ImageBuilderSettings settings = SettingsManager.getSettings(targetPlayer);
                        settings.setSelectedFile(savedFile);
                        targetPlayer.playSound(targetPlayer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                        targetPlayer.sendMessage(ChatColor.GREEN + "✔ Fotoğrafınız cihazınızdan başarıyla yüklendi: " + ChatColor.YELLOW + savedFile.getName());
                        
                        // Open configuration menu immediately!
                        ImageToWorldGui.openMenu(targetPlayer);
                    }
                });

                // The success page is sent as soon as the task is scheduled, before the menu has
                // actually opened.
                String resp = "<!DOCTYPE html><html><body style='background:#0f172a;color:#4ade80;font-family:sans-serif;text-align:center;padding:50px;'>"
                            + "<h2>✔ Fotoğraf Başarıyla Yüklendi!</h2>"
                            + "<p style='color:#94a3b8;margin-top:10px;'>Minecraft ekranınıza dönebilirsiniz, menü otomatik olarak açılacaktır.</p>"
                            + "</body></html>";
                byte[] respBytes = resp.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, respBytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(respBytes);
                }
            }
        }

        // Escapes text for use inside an HTML attribute value
        private static String escapeHtml(String text) {
            // "&" is replaced first so that the entities added by the later replacements are not
            // escaped a second time.
            return text.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;");
        }

        /**
         * Keeps only the first multipart part's content. Everything after the first blank line
         * (CRLF CRLF) up to the last CRLF "--" found is returned. For
         * "--B\r\nheaders\r\n\r\nDATA\r\n--B--\r\n", the backward scan stops at the "\r\n--"
         * before the closing boundary, which leaves DATA.
         */
        private byte[] extractImageBytes(byte[] body) {
            int headerEnd = -1;
            // The bound keeps i+3 inside the array. A body shorter than 4 bytes, or one with no
            // blank line, is returned unchanged.
            for (int i = 0; i < body.length - 3; i++) {
                if (body[i] == 13 && body[i+1] == 10 && body[i+2] == 13 && body[i+3] == 10) {
                    headerEnd = i + 4;
                    break;
                }
            }
            if (headerEnd == -1) return body;

            int footerStart = body.length;
            // The lower bound keeps the match at or after headerEnd. When no closing marker is
            // found, footerStart stays at body.length and every trailing byte is kept.
            for (int i = body.length - 1; i >= headerEnd + 3; i--) {
                if (body[i-3] == 13 && body[i-2] == 10 && body[i-1] == 45 && body[i] == 45) { // CRLF '--' before the closing boundary
                    footerStart = i - 3;
                    break;
                }
            }
            
            int length = Math.max(0, footerStart - headerEnd);
            byte[] cleanBytes = new byte[length];
            System.arraycopy(body, headerEnd, cleanBytes, 0, length);
            return cleanBytes;
        }
    }
}
