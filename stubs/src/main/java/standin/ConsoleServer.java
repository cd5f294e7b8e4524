// Stand-in for a Bukkit server: loads plugins/*.jar, enables them, then reads console lines from standard input:
// "join NAME [PERMISSION...]", "NAME: /COMMAND [ARGS]", "NAME: TEXT", "stop", or a command that the console runs.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    private static final List<JavaPlugin> plugins = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader());
            try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
                PluginDescriptionFile description = new PluginDescriptionFile(stream);
                JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
                plugin.init(description);
                plugins.add(plugin);
            }
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onEnable();
        }
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
            String[] words = line.split(" ");
            int colon = line.indexOf(": ");
            Player player = colon < 0 ? null : find(line.substring(0, colon));
            if (words[0].equals("join")) {
                // Players join with a fixed permission set and no join event fires, unlike
                // Bukkit's PlayerJoinEvent.
                Bukkit.getOnlinePlayers().add(new Player(words[1], Set.of(Arrays.copyOfRange(words, 2, words.length))));
            } else if (player == null) {
                dispatch(Bukkit.getConsoleSender(), line);
            } else if (line.startsWith("/", colon + 2)) {
                dispatch(player, line.substring(colon + 3));
            } else {
                chat(player, line.substring(colon + 2));
            }
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        Bukkit.getScheduler().awaitTasks();
    }

    private static Player find(String name) {
        return Bukkit.getOnlinePlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    private static void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                // The false result of a refused command is dropped here, whereas Bukkit would then
                // send the command's usage text.
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    private static void chat(Player player, String text) throws ReflectiveOperationException {
        Set<CommandSender> recipients = new LinkedHashSet<>(Bukkit.getOnlinePlayers());
        recipients.add(Bukkit.getConsoleSender());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(recipients);
        // The event fires on the console thread here; Bukkit fires AsyncPlayerChatEvent off the
        // main thread for player chat.
        Bukkit.getPluginManager().callEvent(event);
        for (CommandSender recipient : event.getRecipients()) {
            recipient.sendMessage("<" + player.getName() + "> " + text);
        }
    }
}
