// Stand-in for Bukkit's JavaPlugin: plugin.yml's commands and the plugin's config.yml.
package org.bukkit.plugin.java;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private final Map<?, ?> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
    private final Map<String, Command> commands = new HashMap<>();
    private final Path configFile = Path.of("plugins/" + description.get("name") + "/config.yml");
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Command getCommand(String name) {
        return ((Map<?, ?>) description.get("commands")).containsKey(name) ? commands.computeIfAbsent(name, Command::new) : null;
    }

    public void saveDefaultConfig() {
        if (Files.exists(configFile)) return;
        io(() -> Files.createDirectories(configFile.getParent()));
        io(() -> Files.copy(getClass().getResourceAsStream("/config.yml"), configFile));
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, no defaults from the jar's config.yml are attached, so a missing key gives
     * the getter's default, such as 0 or false, and a missing file throws instead of giving an
     * empty config.
     */
    public void reloadConfig() {
        config = new FileConfiguration(new Yaml().load(io(() -> Files.readString(configFile))));
    }

    public void saveConfig() {
        io(() -> Files.writeString(configFile, new Yaml().dumpAsMap(getConfig().values)));
    }

    private static <T> T io(Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public record FileConfiguration(Map<String, Object> values) {
        public boolean getBoolean(String path) {
            return getBoolean(path, false);
        }

        public boolean getBoolean(String path, boolean def) {
            return values.get(path) instanceof Boolean b ? b : def;
        }

        public double getDouble(String path) {
            return getDouble(path, 0);
        }

        public double getDouble(String path, double def) {
            return values.get(path) instanceof Number n ? n.doubleValue() : def;
        }

        public int getInt(String path, int def) {
            return values.get(path) instanceof Number n ? n.intValue() : def;
        }

        public void set(String path, Object value) {
            values.put(path, value);
        }
    }
}
