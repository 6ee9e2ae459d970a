// Stand-in for the Bukkit server: the world, a hand-ticked scheduler, the plugin, the console.
package org.bukkit;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    private static final CommandSender CONSOLE = new CommandSender() {
        public boolean hasPermission(String permission) {
            return true;
        }

        public void sendMessage(String message) {
            System.out.println(message.replaceAll("§.", ""));
        }
    };
    private static World world;
    private static Scheduler scheduler;
    private static JavaPlugin plugin;

    /**
     * The name is ignored and the one world is always returned, where Bukkit gives null for a
     * world that is not loaded.
     */
    public static World getWorld(String name) {
        return world;
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static JavaPlugin start() throws Exception {
        world = new World();
        scheduler = new Scheduler();
        Map<?, ?> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public static boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = plugin.getCommand(words[0]);
        if (line.equals("worldborder get")) {
            sender.sendMessage("The world border is currently " + world.getWorldBorder().getSize() + " blocks wide");
        } else if (line.startsWith("tick step ")) {
            // This runs only the tasks in the plugin scheduler, not the rest of a server tick.
            for (int i = Integer.parseInt(words[2]); i > 0; i--) scheduler.tick();
        } else {
            return command != null && command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return true;
    }

    public static void main(String[] args) throws Exception {
        start();
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).equals("stop"); ) dispatchCommand(CONSOLE, line);
        plugin.onDisable();
    }

    public static class Scheduler {
        private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
        private int lastId;
        private long now;

        public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
            long[] next = {now + delay};
            tasks.put(++lastId, () -> {
                if (next[0] <= now) {
                    next[0] = now + period;
                    task.run();
                }
            });
            return lastId;
        }

        public void cancelTask(int id) {
            tasks.remove(id);
        }

        void tick() {
            now++;
            tasks.values().forEach(Runnable::run);
        }
    }
}
