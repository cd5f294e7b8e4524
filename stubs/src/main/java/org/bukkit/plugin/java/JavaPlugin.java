// Stand-in for Bukkit's JavaPlugin: its description, its commands by name and alias, and a logger that prints [LEVEL] [Name] message.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Logger logger = new Logger(null, null) {
        @Override
        public void log(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] [" + description.getName() + "] " + record.getMessage());
        }
    };

    /**
     * Bukkit's init is not public and also takes the loader, server, data folder and file; here
     * only the description is stored and the commands are registered.
     */
    public void init(PluginDescriptionFile description) {
        this.description = description;
        description.getCommands().forEach((name, properties) -> {
            PluginCommand command = new PluginCommand();
            commands.put(name.toLowerCase(), command);
            Object aliases = properties.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List ? (List<?>) aliases : List.of(aliases)) {
                commands.put(alias.toString().toLowerCase(), command);
            }
        });
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
