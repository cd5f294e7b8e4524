/*
 * Thin helpers that write warnings and info lines to the plugin's logger and send chat messages
 * after translating alternate color codes with a prefix character that is set once when the class
 * loads.
 */
package de.galnero.ultrachatclear.api;

import de.galnero.ultrachatclear.UltraChatClear;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Logger {

    public void logWarning(String message) {
        UltraChatClear.instance.getLogger().warning(message);
    }

    public void logInfo(String message) {
        UltraChatClear.instance.getLogger().info(message);
    }

    public void sendSenderMessage(String message, CommandSender commandSender) {
        // Both send methods read colorCodeChar[0], which the static block fills before any
        // instance exists.
        commandSender.sendMessage(ChatColor.translateAlternateColorCodes((char) colorCodeChar[0], message));
    }

    public void sendPlayerMessage(String message, Player player) {
        player.sendMessage(ChatColor.translateAlternateColorCodes((char) colorCodeChar[0], message));
    }

    private static int[] colorCodeChar;

    // Evaluates to '&'
    private static void initColorCodeChar() {
        colorCodeChar = new int[1];
        colorCodeChar[0] = 0x5b ^ 0x46 ^ (0xb9 ^ 0x82);
    }

    static {
        initColorCodeChar();
    }
}
