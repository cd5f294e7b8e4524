// Stand-in for Bukkit's static access to the one server: the members UltraChatClear calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Server server = new Server();
    private static final PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final ConsoleCommandSender consoleSender = new ConsoleCommandSender();
    private static final Collection<Player> onlinePlayers = new ArrayList<>();

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    /**
     * Gives the live, modifiable list that joined players are added to; Bukkit's own returns a
     * read-only view.
     */
    public static Collection<Player> getOnlinePlayers() {
        return onlinePlayers;
    }
}
