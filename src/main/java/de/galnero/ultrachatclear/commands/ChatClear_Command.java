/*
 * Clears the chat of every online player who lacks the bypass permission. Each call re-reads
 * plugins/UltraChatClear/config.yml and refuses a sender without the configured clear permission.
 * Otherwise it sends every other player 100 empty lines, then a named or anonymous announcement
 * chosen by ClearMode. Bypassing players get a notice instead, and the sender gets a confirmation.
 * UltraChatClear.api.isClearing is true only while the players are being messaged.
 */
package de.galnero.ultrachatclear.commands;

import de.galnero.ultrachatclear.UltraChatClear;
import de.galnero.ultrachatclear.api.Logger;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ChatClear_Command extends Logger implements CommandExecutor {
   private static String[] stringConstants;

   @Override
   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      // The path is relative, so it resolves against the server's working directory; reading it on
      // every call picks up mode switches and edits at once.
      File configFile = new File(stringConstants[0], stringConstants[1]);
      YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
      if (!sender.hasPermission(config.getString(stringConstants[2]))) {
         new UltraChatClear_Command().noPermissions(sender);
         return false;
      }

      // A ClearMode of 1 names the sender and 2 is anonymous; any other value clears with no
      // announcement.
      int clearMode = config.getInt(stringConstants[4]);
      UltraChatClear.api.isClearing = true;
      for (Player player : Bukkit.getOnlinePlayers()) {
         if (player.hasPermission(config.getString(stringConstants[3]))) {
            this.sendPlayerMessage(this.fill(config.getString(stringConstants[7]), sender), player);
            continue;
         }
         // The 100 blank lines push the older chat out of view.
         for (int line = 0; line < 100; ++line) {
            player.sendMessage("");
         }
         if (clearMode == 1) {
            this.sendPlayerMessage(this.fill(config.getString(stringConstants[5]), sender), player);
         } else if (clearMode == 2) {
            this.sendPlayerMessage(this.fill(config.getString(stringConstants[6]), sender), player);
         }
      }
      UltraChatClear.api.isClearing = false;
      this.sendSenderMessage(this.fill(config.getString(stringConstants[8]), sender), sender);
      return true;
   }

   private String fill(String message, CommandSender sender) {
      // For example, '%prefix%The chat was cleared by &b%player%&7.' sent by the console becomes
      // the prefix followed by 'The chat was cleared by &bCONSOLE&7.'
      return message.replace(stringConstants[9], UltraChatClear.prefix).replace(stringConstants[10], sender.getName());
   }

   static {
      stringConstants = new String[11];
      stringConstants[0] = "plugins/UltraChatClear";
      stringConstants[1] = "config.yml";
      stringConstants[2] = "ChatClearPermission";
      stringConstants[3] = "BypassPermission";
      stringConstants[4] = "ClearMode";
      stringConstants[5] = "ChatClearedMessage";
      stringConstants[6] = "AnonymousChatClearedMessage";
      stringConstants[7] = "BypassMessage";
      stringConstants[8] = "ClearedMessage";
      stringConstants[9] = "%prefix%";
      stringConstants[10] = "%player%";
   }
}
