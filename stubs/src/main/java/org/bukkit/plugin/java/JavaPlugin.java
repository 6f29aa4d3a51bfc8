// Stand-in for the server.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
    private final Map<String, Command> commands = new HashMap<>();
    private Path configFile;
    private FileConfiguration config;

    public static JavaPlugin load(String jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {Path.of(jar).toUri().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Map<String, ?>> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass("" + description.get("main")).getConstructor().newInstance();
        plugin.configFile = Path.of(jar).resolveSibling("" + description.get("name")).resolve("config.yml");
        for (String name : description.get("commands").keySet()) {
            plugin.commands.put(name, new Command(name));
        }
        plugin.onEnable();
        return plugin;
    }

    public void onEnable() { }

    public void onDisable() { }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Command getCommand(String name) { return commands.get(name); }

    public void saveDefaultConfig() {
        try {
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike the server, a missing file throws instead of giving an empty config, and the jar's
     * config.yml is not set as defaults.
     */
    public void reloadConfig() {
        try {
            config = new Yaml().loadAs(Files.readString(configFile), FileConfiguration.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
