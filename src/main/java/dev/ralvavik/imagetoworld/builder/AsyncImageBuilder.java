package dev.ralvavik.imagetoworld.builder;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.engine.ImageProcessor;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.LanguageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Seçilen resmi fiziksel dünya üzerinde bloklar olarak inşa eden, geri alınabilir inşa araçları.
 */
public final class AsyncImageBuilder {

    /**
     * Holds one undo record per player UUID, and a new build replaces the previous record. The map
     * is not synchronized; the only write shown happens on the main server thread.
     */
    private static final Map<UUID, List<BlockState>> UNDO_HISTORY = new HashMap<>();

    private AsyncImageBuilder() {}

    /**
     * Görselin asenkron analizini tamamlar ve dikey/yatay yönelimi kontrol ederek inşa eder.
     */
    public static void build(Player player, ImageBuilderSettings settings) {
        File file = settings.getSelectedFile();
        if (file == null || !file.exists()) {
            player.sendMessage(LanguageManager.getMessage(player, "msg_file_none"));
            return;
        }

        Location startLoc = settings.getTargetLocation();
        if (startLoc == null) {
            startLoc = player.getLocation();
        }
        // Copied so that later changes to the settings' location cannot move an image that is
        // already being built.
        final Location origin = startLoc.clone();
        final World world = origin.getWorld();
        if (world == null) return;

        // İnşa etme ses efekti
        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.2f);

        // Görseli asenkron olarak blok ızgarasına dönüştür
        Bukkit.getScheduler().runTaskAsynchronously(ImageToWorld.getInstance(), () -> {
            // Only image processing runs on this async thread. Every world and player call is
            // scheduled back onto the main thread.
            try {
                ImageProcessor.ProcessedImage processed = ImageProcessor.process(
                        file,
                        settings.getTargetWidth(),
                        settings.getPaletteMode(),
                        settings.isDithering()
                );

                Material[][] grid = processed.grid();
                int width = processed.width();
                int height = processed.height();
                // Counts transparent pixels too. Batch size examples: 100×100 gives 10,000/250 =
                // 40, which is raised to 400; 500×500 gives 1,000; 1000×1000 gives 4,000, which is
                // capped at 3,000.
                int totalBlocks = width * height;

                // Tick başına yerleştirilecek blok sayısı (400-3000 aralığı)
                int batchSize = Math.max(400, Math.min(3000, totalBlocks / 250));

                // Blokları ana iş parçacığında senkron olarak yerleştir
                Bukkit.getScheduler().runTask(ImageToWorld.getInstance(), () -> {
                    // Minecraft Dünya Sınırları
                    final int worldMinY = world.getMinHeight();
                    // getMaxHeight() is exclusive, so this is the highest usable Y. In a world
                    // from -64 to 320, maxPossibleH is 383.
                    final int worldMaxY = world.getMaxHeight() - 1;
                    final int maxPossibleH = worldMaxY - worldMinY;

                    // Eğer resim yüksekliği Minecraft limitinden uzun ise tam yatık planda devam et
                    ImageBuilderSettings.Orientation activeOrient = settings.getOrientation();
                    if (activeOrient == ImageBuilderSettings.Orientation.STANDING_WALL && height > maxPossibleH) {
                        activeOrient = ImageBuilderSettings.Orientation.FLAT_GROUND;
                        player.sendMessage(ChatColor.GOLD + "💡 Resmin dikey yüksekliği (" + height + " blok) Minecraft tavanını (" + maxPossibleH + " blok) aştığı için, hiçbir piksel kırpılmadan tam boyutta inşa edilmek üzere " + ChatColor.YELLOW + "YATAY ZEMİN" + ChatColor.GOLD + " moduna alındı.");
                    }

                    final ImageBuilderSettings.Orientation finalOrient = activeOrient;

                    String msg = LanguageManager.getMessage(player, "msg_build_start")
                            .replace("{file}", file.getName())
                            .replace("{count}", String.valueOf(totalBlocks));
                    player.sendMessage(msg);

                    final List<BlockState> previousStates = new ArrayList<>();

                    // Yaw (Dönüş Açısı) 0-360 aralığına getirilir ve düzlemin orta noktaları hesaplanır
                    final float yaw = (player.getLocation().getYaw() % 360);
                    // Java's % keeps the sign of the dividend, so a yaw of -90 stays -90 and is
                    // shifted here to 270.
                    final float normalizedYaw = yaw < 0 ? yaw + 360 : yaw;
                    final int halfW = width / 2;
                    final int halfH = height / 2;

                    // Eğer dikey resimse ve koordinatlar tavanı aşıyorsa başlangıç yüksekliğini aşağı çek
                    int baseY = origin.getBlockY();
                    if (finalOrient == ImageBuilderSettings.Orientation.STANDING_WALL) {
                        if (baseY + height > worldMaxY) {
                            // Lowers the wall so its top row fits. With worldMaxY 319, height 100
                            // and baseY 250, baseY becomes 219 and the top row lands at 318. It
                            // never goes below worldMinY + 1.
                            baseY = Math.max(worldMinY + 1, worldMaxY - height);
                        }
                    }
                    final int startY = baseY;

                    new BukkitRunnable() {
                        // These cursor fields survive between ticks, so each run resumes at the
                        // next pixel.
                        int currentY = 0;
                        int currentX = 0;
                        int processedCount = 0;

                        @Override
                        public void run() {
                            int batchPlaced = 0;
                            // Only placed blocks count toward batchSize. Transparent pixels are
                            // skipped without limit, so a mostly transparent image can finish in a
                            // single tick.
                            while (currentY < height && batchPlaced < batchSize) {
                                Material mat = grid[currentY][currentX];
                                // Hava (şeffaf) pikselleri atla
                                if (mat != Material.AIR) {
                                    Location targetBlockLoc;
                                    int offsetX = currentX - halfW;
                                    
                                    // Dikey Duvar Koordinat İzdüşüm Hesaplaması (Oryantasyon ve Oyuncu Yönü Esaslı)
                                    if (finalOrient == ImageBuilderSettings.Orientation.STANDING_WALL) {
                                        // İlk piksel satırı (currentY = 0) resmin en üst sınırıdır
                                        int blockY = startY + (height - 1 - currentY);
                                        // A row outside the world's height range is held on the
                                        // nearest limit, where it overwrites the row already
                                        // placed there.
                                        blockY = Math.max(worldMinY, Math.min(worldMaxY, blockY));
                                        
                                        // Yaw 45-135 veya 225-315 arasındaysa (Batı veya Doğu) -> Z ekseni boyunca dizilir
                                        if ((normalizedYaw >= 45 && normalizedYaw < 135) || (normalizedYaw >= 225 && normalizedYaw < 315)) {
                                            // The wall runs along the axis across the player's
                                            // facing and is centred on origin. Width 64 gives
                                            // halfW 32, so columns span offsets -32 to +31. The
                                            // offset is negated for yaw 45–135 here and for
                                            // south (315–45) below, so the picture's left column
                                            // is on the player's left.
                                            int dirZ = normalizedYaw >= 45 && normalizedYaw < 135 ? -offsetX : offsetX;
                                            targetBlockLoc = new Location(world, origin.getBlockX(), blockY, origin.getBlockZ() + dirZ);
                                        } else {
                                            // Güney veya Kuzey yönündeyse -> X ekseni boyunca dizilir
                                            int dirX = (normalizedYaw >= 135 && normalizedYaw < 225) ? offsetX : -offsetX;
                                            targetBlockLoc = new Location(world, origin.getBlockX() + dirX, blockY, origin.getBlockZ());
                                        }
                                    } else {
                                        // Yatay düzlemde X/Z koordinat dizilimi
                                        int offsetZ = currentY - halfH;
                                        // Flat builds stay at origin Y, with image rows running
                                        // along Z and no height adjustment.
                                        targetBlockLoc = new Location(world, origin.getBlockX() + offsetX, origin.getBlockY(), origin.getBlockZ() + offsetZ);
                                    }

                                    // Geri alma için eski durumu kaydet
                                    Block block = targetBlockLoc.getBlock();
                                    // The state is captured before setType so that undo restores
                                    // the prior block. Transparent pixels leave no record and are
                                    // never touched by undo.
                                    previousStates.add(block.getState());

                                    // Bloğu fizik güncellemesi olmadan yerleştir
                                    block.setType(mat, false);
                                    batchPlaced++;
                                }
                                // Counts every pixel, placed or skipped, so the total reaches
                                // totalBlocks and drives the progress percentage.
                                processedCount++;
                                
                                // Sonraki piksele geç
                                currentX++;
                                if (currentX >= width) {
                                    currentX = 0;
                                    currentY++;
                                }
                            }

                            // İlerlemeyi aksiyon çubuğunda göster
                            int percent = Math.min(100, (int) ((processedCount / (double) totalBlocks) * 100));
                            String progressStr = ChatColor.LIGHT_PURPLE + "Building: " + ChatColor.YELLOW + percent + "% " + ChatColor.GRAY + "(" + processedCount + "/" + totalBlocks + " blocks)";
                            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(progressStr));

                            // Ara sıra yerleştirme sesi çal
                            if (currentY % 6 == 0) {
                                player.playSound(player.getLocation(), Sound.BLOCK_STONE_PLACE, 0.4f, 1.5f);
                            }

                            // İnşanın tamamlanması ve geri alma kaydının saklanması
                            if (processedCount >= totalBlocks || currentY >= height) {
                                // Stops the timer before the record is stored. Once the new record
                                // is stored, this player's previous build can no longer be undone.
                                this.cancel();

                                // Önceki geri alma kaydının yerine yenisini yaz
                                UNDO_HISTORY.put(player.getUniqueId(), previousStates);

                                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                                String doneMsg = LanguageManager.getMessage(player, "msg_build_complete")
                                        .replace("{count}", String.valueOf(processedCount));
                                player.sendMessage(doneMsg);
                                player.sendMessage(ChatColor.GOLD + "💡 Yapıyı geri almak / silmek için: " + ChatColor.YELLOW + "/itw undo " + ChatColor.GOLD + "yazabilirsiniz.");
                            }
                        }
                    }.runTaskTimer(ImageToWorld.getInstance(), 1L, 1L);
                });

            } catch (Exception e) {
                // getMessage() may be null, and it is then shown as "null".
                Bukkit.getScheduler().runTask(ImageToWorld.getInstance(), () -> {
                    player.sendMessage(ChatColor.RED + "Error processing image: " + e.getMessage());
                });
            }
        });
    }

    /**
     * Oyuncunun son inşa ettiği resim yapısını geri alır (eski blok durumlarını geri yükler).
     */
    public static boolean undo(Player player) {
        // The record is removed rather than read, so each build can be undone only once; a second
        // call returns false.
        List<BlockState> states = UNDO_HISTORY.remove(player.getUniqueId());
        if (states == null || states.isEmpty()) {
            return false;
        }

        // Blokları eski durumlarına getir
        for (BlockState state : states) {
            // The update is forced, so the old type comes back even if the block changed since.
            // Physics stays off, as it was during placement.
            state.update(true, false);
        }

        // Geri alma sesi
        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.8f);
        return true;
    }
}
