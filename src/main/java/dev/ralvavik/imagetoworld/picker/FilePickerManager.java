/*
 * Lets a player pick an image through a native Windows open-file dialog on the server machine,
 * then stores the choice in that player's settings and reopens the menu. The work runs in an async
 * task. That task writes a PowerShell script to the plugin data folder when it is missing or
 * empty, runs it, and reads the first line it prints as the chosen path. Work on the player, their
 * settings and the GUI is passed back to the main thread with runTask. Failures are only logged.
 */
package dev.ralvavik.imagetoworld.picker;

import dev.ralvavik.imagetoworld.ImageToWorld;
import dev.ralvavik.imagetoworld.gui.ImageToWorldGui;
import dev.ralvavik.imagetoworld.models.ImageBuilderSettings;
import dev.ralvavik.imagetoworld.utils.LanguageManager;
import dev.ralvavik.imagetoworld.utils.SettingsManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class FilePickerManager {

    /**
     * The class has no instances and is used only through its static method.
     */
    private FilePickerManager() {}

    public static void openNativeFileDialog(Player player) {
        // A null player returns before any message is sent or task is scheduled.
        if (player == null) return;
        
        player.sendMessage(LanguageManager.getMessage(player, "msg_file_dialog_opened"));

        Bukkit.getScheduler().runTaskAsynchronously(ImageToWorld.getInstance(), () -> {
            try {
                File scriptFile = new File(ImageToWorld.getInstance().getDataFolder(), "picker.ps1");
                // The script is written only when the file is missing or empty, so an existing
                // non-empty picker.ps1 is reused as it is. Changes to the embedded text reach disk
                // only after that file is deleted.
                if (!scriptFile.exists() || scriptFile.length() == 0) {
                    try (FileWriter writer = new FileWriter(scriptFile, StandardCharsets.UTF_8)) {
                        writer.write(
                            "Add-Type -AssemblyName System.Windows.Forms\n" +
                            "Add-Type -AssemblyName System.Drawing\n" +
                            "[System.Windows.Forms.Application]::EnableVisualStyles()\n" +
                            "$dlg = New-Object System.Windows.Forms.OpenFileDialog\n" +
                            "$dlg.Title = \"ImageToWorld - Resim Dosyası Seç\"\n" +
                            "$dlg.Filter = \"Resim Dosyaları (*.png;*.jpg;*.jpeg;*.webp;*.bmp)|*.png;*.jpg;*.jpeg;*.webp;*.bmp|Tüm Dosyalar (*.*)|*.*\"\n" +
                            "$dlg.RestoreDirectory = $true\n" +
                            "$dlg.Multiselect = $false\n" +
                            "$dlg.AutoUpgradeEnabled = $true\n" +
                            "$form = New-Object System.Windows.Forms.Form\n" +
                            "$form.TopMost = $true\n" + // keeps the dialog above other windows
                            "$form.StartPosition = \"CenterScreen\"\n" +
                            "$form.Size = New-Object System.Drawing.Size(1, 1)\n" +
                            "$form.Opacity = 0\n" +
                            "$form.Show()\n" +
                            "$form.Activate()\n" +
                            "$res = $dlg.ShowDialog($form)\n" +
                            "$form.Close()\n" +
                            "$form.Dispose()\n" +
                            "if ($res -eq [System.Windows.Forms.DialogResult]::OK) {\n" +
                            "    [Console]::WriteLine($dlg.FileName)\n" +
                            "}\n"
                        );
                    }
                }
                // -Sta runs PowerShell in a single-threaded apartment, which Windows Forms dialogs
                // require. -ExecutionPolicy Bypass lets the unsigned script run, and -NoProfile
                // skips loading user profiles.
                ProcessBuilder pb = new ProcessBuilder(
                    "powershell.exe",
                    "-NoProfile",
                    "-Sta",
                    "-ExecutionPolicy",
                    "Bypass",
                    "-File",
                    scriptFile.getAbsolutePath()
                );
                Process process = pb.start();

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    // Only the first output line is read. The script prints the path only when the
                    // dialog returns OK, so a cancelled dialog gives null or a blank line and
                    // nothing happens.
                    String line = reader.readLine();
                    if (line != null && !line.isBlank()) {
                        File selectedFile = new File(line.trim());
                        // A path that does not exist is dropped without telling the player.
                        if (selectedFile.exists()) {
                            // Bukkit calls that touch the player, their settings or inventories
                            // must run on the main thread, so this work is scheduled there rather
                            // than done on the async thread.
                            Bukkit.getScheduler().runTask(ImageToWorld.getInstance(), () -> {
                                ImageBuilderSettings settings = SettingsManager.getSettings(player);
                                settings.setSelectedFile(selectedFile);
                                // The {file} placeholder receives only the file name, not the full
                                // path.
                                String msg = LanguageManager.getMessage(player, "msg_file_selected").replace("{file}", selectedFile.getName());
                                player.sendMessage(msg);
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                                ImageToWorldGui.openMenu(player);
                            });
                        }
                    }
                }
                // Waits for PowerShell to exit after its output is read. This blocks only the
                // async thread, and the main-thread task may already be queued by then.
                process.waitFor();
            } catch (Exception e) {
                // Any failure, such as powershell.exe not being found when the process starts,
                // becomes a logged warning and the player receives no further message.
                ImageToWorld.getInstance().getLogger().warning("Error opening Windows file dialog: " + e.getMessage());
            }
        });
    }
}
