/*
 * Drives the world-border plugin through the stub server. Each test writes config.yml and starts
 * the server, which builds a fresh world and scheduler and enables the plugin named in plugin.yml.
 * The test then sends command lines and checks the border size after each one. A fake sender
 * records every message and answers permission checks from a flag the test can flip.
 */
package com.example.worldborder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

public class DynamicWorldBorderTest {
    private static final Path CONFIG = Path.of("plugins/DynamicWorldBorder/config.yml");
    private final List<String> messages = new ArrayList<>();
    private boolean permitted = true;
    private final CommandSender sender = new CommandSender() {
        public boolean hasPermission(String permission) {
            return permitted;
        }

        public void sendMessage(String message) {
            messages.add(message);
        }
    };

    private void start(String config) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, config);
        Bukkit.start();
    }

    private double run(String line) {
        Bukkit.dispatchCommand(sender, line);
        return Bukkit.getWorld("world").getWorldBorder().getSize();
    }

    @Test
    public void growth() throws Exception {
        start("initial-border-size: 100\nmax-border-size: 106\nupdate-interval: 10\n");
        // Expects a step on the first tick and then one every 10 ticks: 100 goes to 102, reaches
        // 104 by tick 11, and the next 50 ticks stop at the max of 106.
        assertEquals(102, run("tick step 1"), 0);
        assertEquals(104, run("tick step 10"), 0);
        assertEquals(106, run("tick step 50"), 0);
        assertTrue(Bukkit.getWorld("world").getLoadedChunks().length > 0);
    }

    @Test
    public void commands() throws Exception {
        start("initial-border-size: 100\nmax-border-size: 200\nupdate-interval: 10\n");
        run("dynamicworldborder off");
        run("dwb off");
        assertEquals(100, run("tick step 20"), 0);
        run("dwb on");
        run("dwb up");
        // Flipped for one command only, so just the denial message is recorded and expansion stays
        // on.
        permitted = false;
        run("dwb off");
        permitted = true;
        assertEquals(102, run("tick step 1"), 0);
        Files.writeString(CONFIG, "min-border-size: 97\nmax-border-size: 100\nborder-change: -2\nupdate-interval: 5\n");
        // Expects reload to bring the 102 border down to the new max of 100.
        assertEquals(100, run("dwb reload"), 0);
        assertEquals(98, run("tick step 100"), 0);
        assertEquals(List.of("§cBorder expansion deactivated!", "§cBorder expansion is already inactive!",
                "§aBorder expansion activated!", "§cUse: /dwb <on|off|reload>",
                "§cYou don't have permission to use this command!", "§aConfig reloaded!"), messages);
    }

    @Test
    public void stopAndStart() throws Exception {
        Files.deleteIfExists(CONFIG);
        JavaPlugin plugin = Bukkit.start();
        assertEquals(102, run("tick step 1"), 0);
        plugin.onDisable();
        // start builds a new World, so this 102 must come from the plugin restoring its saved
        // size.
        Bukkit.start();
        assertEquals(102, run("worldborder get"), 0);
        Files.writeString(CONFIG, Files.readString(CONFIG) + "reset-on-restart: true\n");
        Bukkit.start();
        assertEquals(100, run("worldborder get"), 0);
    }
}
