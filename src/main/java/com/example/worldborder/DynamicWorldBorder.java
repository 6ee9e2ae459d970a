/*
 * Grows or shrinks the border of the world named "world" from a repeating scheduler task that
 * steps a tracked target size by a configured amount until the next step would pass a configured
 * limit. onEnable centres the border at 0,0, restores either the initial size or the last saved
 * size, seeds targetSize from it, registers both command names and starts the task. The command
 * switches the task on or off, or reloads config, clamps targetSize into the new limits and
 * reschedules the task. targetSize is shared by the task, the command and onDisable, which saves
 * it to config.
 */
package com.example.worldborder;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class DynamicWorldBorder extends JavaPlugin {

    /**
     * A value of -1 means no task is scheduled; startBorderTask does nothing while it holds
     * another id, so every cancel must reset it.
     */
    private int taskId = -1;
    private static final String BORDER_SIZE_KEY = "last-border-size";
    private boolean isExpanding = true;
    /**
     * The size the border is moving toward, which can be ahead of the live border size while a
     * 60-second resize is running.
     */
    private double targetSize;
    private long lastLimitMessageTime = 0;
    private boolean hasNotifiedMax = false;
    private boolean hasNotifiedMin = false;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        WorldBorder border = Bukkit.getWorld("world").getWorldBorder();
        border.setCenter(0, 0);

        if (getConfig().getBoolean("reset-on-restart")) {
            border.setSize(getConfig().getDouble("initial-border-size"));
        } else {
            // On first start the saved key is absent, so the initial size is used.
            double lastSize = getConfig().getDouble(BORDER_SIZE_KEY, getConfig().getDouble("initial-border-size"));
            border.setSize(lastSize);
        }

        // The first tick adds the change to the size actually applied here.
        targetSize = border.getSize();

        getCommand("dynamicworldborder").setExecutor(this);
        getCommand("dwb").setExecutor(this);

        startBorderTask();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("worldborder.toggle")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("dynamicworldborder") || cmd.getName().equalsIgnoreCase("dwb")) {
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("on")) {
                    if (!isExpanding) {
                        isExpanding = true;
                        startBorderTask();
                        sender.sendMessage("§aBorder expansion activated!");
                    } else {
                        sender.sendMessage("§cBorder expansion is already active!");
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("off")) {
                    if (isExpanding) {
                        isExpanding = false;
                        if (taskId != -1) {
                            Bukkit.getScheduler().cancelTask(taskId);
                            taskId = -1;
                        }
                        WorldBorder border = Bukkit.getWorld("world").getWorldBorder();
                        // Ensure targetSize never goes below 1
                        if (targetSize < 1) {
                            targetSize = 1;
                        }
                        // Setting the size with no duration jumps straight to targetSize and ends
                        // any resize still in progress.
                        border.setSize(targetSize);
                        sender.sendMessage("§cBorder expansion deactivated!");
                    } else {
                        sender.sendMessage("§cBorder expansion is already inactive!");
                    }
                    return true;
                } else if (args[0].equalsIgnoreCase("reload")) {
                    reloadConfig();
                    
                    double newMax = getConfig().getDouble("max-border-size");
                    // The minimum is floored at 1, as in startBorderTask.
                    double newMin = Math.max(getConfig().getDouble("min-border-size"), 1);
                    
                    // Adjust current size if it's outside new limits
                    if (targetSize > newMax) {
                        targetSize = newMax;
                    }
                    if (targetSize < newMin) {
                        targetSize = newMin;
                    }
                    
                    WorldBorder border = Bukkit.getWorld("world").getWorldBorder();
                    border.setSize(targetSize);
                    
                    // Reset max/min notification flags
                    hasNotifiedMax = false;
                    hasNotifiedMin = false;
                    
                    // The running task captured the old limits, interval and change, so it is
                    // cancelled and taskId reset before rescheduling.
                    if (isExpanding) {
                        if (taskId != -1) {
                            Bukkit.getScheduler().cancelTask(taskId);
                            taskId = -1;
                        }
                        startBorderTask();
                    }
                    sender.sendMessage("§aConfig reloaded!");
                    return true;
                }
            }
            sender.sendMessage("§cUse: /" + label + " <on|off|reload>");
            return true;
        }
        return false;
    }

    @Override
    public void onDisable() {
        // Save the current targetSize, not the actual border size
        getConfig().set(BORDER_SIZE_KEY, targetSize);
        saveConfig();
        Bukkit.getScheduler().cancelTask(taskId);
    }

    private void startBorderTask() {
        if (!isExpanding || taskId != -1) return;

        // These values are captured by the task once and only change when it is rescheduled.
        double minSize = Math.max(getConfig().getDouble("min-border-size"), 1);
        double maxSize = getConfig().getDouble("max-border-size");
        boolean pregenerateChunks = getConfig().getBoolean("pregenerate-chunks", true);
        int interval = getConfig().getInt("update-interval", 1200);
        double change = getConfig().getDouble("border-change", 2.0);

        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            World world = Bukkit.getWorld("world");
            WorldBorder border = world.getWorldBorder();
            double currentSize = border.getSize();
            
            targetSize += change;
            
            // Check bounds before applying
            if ((change > 0 && targetSize <= maxSize) || (change < 0 && targetSize >= minSize)) {
                // The second argument is the resize time in seconds.
                border.setSize(targetSize, 60);
                
                if (pregenerateChunks) {
                    // Load chunks in the newly covered area outside the old border
                    int radius = (int) Math.ceil(targetSize / 2);
                    // Stepping 16 blocks visits one block per chunk, and x >> 4 turns the block
                    // coordinate into a chunk coordinate.
                    for (int x = -radius; x <= radius; x += 16) {
                        for (int z = -radius; z <= radius; z += 16) {
                            // currentSize was read before this tick's resize, so chunks inside the
                            // old square are skipped. load(true) generates a chunk that does not
                            // exist yet.
                            if (!isWithinBorder(x, z, currentSize, radius)) {
                                world.getChunkAt(x >> 4, z >> 4).load(true);
                            }
                        }
                    }
                }
            } else {
                // If we're about to exceed limits, revert the targetSize change
                targetSize -= change;
            }
        }, 0L, interval);
    }

    private boolean isWithinBorder(int x, int z, double oldSize, int newRadius) {
        // For an old size of 100 the radius is 50: block (48, 32) is inside, and block (64, 0) is
        // outside and gets loaded.
        int oldRadius = (int) Math.ceil(oldSize / 2);
        return Math.abs(x) <= oldRadius && Math.abs(z) <= oldRadius;
    }
}
