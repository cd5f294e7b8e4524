/*
 * Handles the plugin's admin command: it checks the sender's permission, then either cycles a
 * stored clear mode or shows help, and denies the sender otherwise. Each call rereads the plugin's
 * YAML config from disk, so edits take effect without a restart. Literal texts and the integers
 * that index them sit in two static arrays. These must be filled before any method runs: the
 * string table is sized and indexed by the integer table. The remaining helpers turn Base64 input
 * back into text, by XOR with a repeating key or by cipher decryption.
 */
package de.galnero.ultrachatclear.commands;

import de.galnero.ultrachatclear.UltraChatClear;
import de.galnero.ultrachatclear.api.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class UltraChatClear_Command extends Logger implements CommandExecutor  {
   private static int[] intConstants;
   private static String[] stringConstants;

   // Base64-decodes the input, then XORs it character by character with the repeating key
   private static String decodeXorString(String encoded, String key) {
      // The Base64 bytes are read as UTF-8 text before XOR, so the XOR works on chars rather than
      // raw bytes.
      encoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
      StringBuilder result = new StringBuilder();
      char[] keyChars = key.toCharArray();
      int keyIndex = intConstants[0];
      char[] cs = encoded.toCharArray();
      int length = cs.length;

      for(int i = intConstants[0]; isLessThan(i, length); ++i) {
         char ch = cs[i];
         // The modulo wraps the key index, so a key shorter than the input repeats. Example: with
         // a 3-char key, input char 4 uses key char 1.
         result.append((char)(ch ^ keyChars[keyIndex++ % keyChars.length]));
      }

      return String.valueOf(result);
   }

   private static boolean isNonZero(int value) {
      return value != 0;
   }

   private static boolean isLessThan(int value, int limit) {
      return value < limit;
   }

   private static boolean isZero(int value) {
      return value == 0;
   }

   @Override
   public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      // The config is loaded fresh on every invocation, so permission and mode always reflect the
      // file's current contents.
      File configFile = new File(stringConstants[intConstants[0]], stringConstants[intConstants[1]]);
      YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
      // The permission node is not fixed: it is read from the config under the key in the slot at
      // intConstants[2].
      if (isNonZero(sender.hasPermission(config.getString(stringConstants[intConstants[2]])) ? 1 : 0)) {
         // intConstants[1] is 1, so any other argument count falls through to the help text.
         if (isEqual(args.length, intConstants[1])) {
            String subcommand = args[intConstants[0]];
            if (isNonZero(subcommand.equals(stringConstants[intConstants[3]]) ? 1 : 0)) {
               // Bukkit's getInt yields 0 for a missing key, so a fresh config starts the cycle at
               // 1 after the increment.
               int count = config.getInt(stringConstants[intConstants[4]]);
               ++count;
               // count is zero here only if the stored value was -1.
               if (isZero(count)) {
                  this.sendSenderMessage(stringConstants[intConstants[5]], sender);
               } else if (isEqual(count, intConstants[1])) {
                  this.sendSenderMessage(stringConstants[intConstants[6]], sender);
               } else if (isEqual(count, intConstants[2])) {
                  this.sendSenderMessage(stringConstants[intConstants[7]], sender);
               } else {
                  this.sendSenderMessage(stringConstants[intConstants[8]], sender);
                  // Values past 2 send the last message and reset the stored mode to
                  // intConstants[0], which closes the cycle.
                  count = intConstants[0];
               }
            
                      // The write key comes from slot intConstants[9]. initStringConstants fills
                      // that slot with the same text as the slot read at intConstants[4], so the
                      // next call reads back what was stored here.
                      config.set(stringConstants[intConstants[9]], count);
                  
            
                      try {
                          // A failed save is only printed. The new mode is lost on the next
                          // reload, but the message has already been sent.
                          config.save(configFile);
                      } catch (IOException e) {
                          e.printStackTrace();
                      }
                  } else {
                      this.sendHelp(sender);
                  }
              } else {
                  this.sendHelp(sender);
              }
          } else {
              this.noPermissions(sender);
          }
      
          // The result depends only on intConstants[0], not on which branch ran.
          return intConstants[0] != 0;
      }
   

   /**
    * These three lines use § colour codes and go straight to sender.sendMessage, bypassing
    * sendSenderMessage.
    */
   void sendHelp(CommandSender sender) {
      sender.sendMessage(stringConstants[intConstants[10]]);
      sender.sendMessage(stringConstants[intConstants[11]]);
      sender.sendMessage(stringConstants[intConstants[12]]);
   }

   // DES key taken from the first 8 bytes of the key's digest
   private static String decryptDes(String encrypted, String key) {
      try {
         SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), intConstants[8]), "DES");
         Cipher cipher = Cipher.getInstance("DES");
         // Mode 2 is Cipher.DECRYPT_MODE. Any exception in the chain is printed and turned into a
         // null return.
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static boolean isEqual(int left, int right) {
      return left == right;
   }

   /**
    * The message is read from the config and its two placeholders are replaced, the first with
    * UltraChatClear.prefix and the second with the sender's name.
    */
   void noPermissions(CommandSender sender) {
      File configFile = new File(stringConstants[intConstants[13]], stringConstants[intConstants[14]]);
      YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
      this.sendSenderMessage(config.getString(stringConstants[intConstants[15]]).replace(stringConstants[intConstants[16]], UltraChatClear.prefix).replace(stringConstants[intConstants[17]], sender.getName()), sender);
   }

   private static void initIntConstants() {
      intConstants = new int[19];
      intConstants[0] = (88 + 84 - 139 + 97 ^ 18 + 124 - 62 + 58) & (0x53 ^ 0xA ^ (0x2A ^ 0x7B) ^ -" ".length());
      // The lengths of one, two and three spaces give 1, 2 and 3, the values used as argument
      // count, array index and cipher mode elsewhere.
      intConstants[1] = " ".length();
      intConstants[2] = "  ".length();
      intConstants[3] = "   ".length();
      intConstants[4] = 0x16 ^ 0x57 ^ (0xDF ^ 0x9A);
      intConstants[5] = 0x5B ^ 0xF ^ (0x4E ^ 0x1F);
      intConstants[6] = 0x5E ^ 0x44 ^ (0xAA ^ 0xB6);
      intConstants[7] = 98 + 34 - -12 + 38 ^ 83 + 38 - 61 + 117;
      intConstants[8] = 0x8F ^ 0x87;
      intConstants[9] = 0x1E ^ 0x17;
      intConstants[10] = 0x4C ^ 0x6B ^ (0xB7 ^ 0x9A);
      intConstants[11] = 0xDC ^ 0x8D ^ (0x68 ^ 0x32);
      intConstants[12] = 0x22 ^ 0x2E;
      intConstants[13] = 0x3E ^ 0x33;
      intConstants[14] = 0x93 ^ 0x9D;
      intConstants[15] = 0x76 ^ 0x68 ^ (0x25 ^ 0x34);
      intConstants[16] = 0xF9 ^ 0xC6 ^ (0x3E ^ 0x11);
      intConstants[17] = 0xE ^ 0x50 ^ (0x40 ^ 0xF);
      intConstants[18] = 0x93 ^ 0x81;
   }

   private static void initStringConstants() {
      // The string table's size comes from intConstants[18], so initIntConstants must run first.
      stringConstants = new String[intConstants[18]];
      stringConstants[intConstants[0]] = "plugins/UltraChatClear";
      stringConstants[intConstants[1]] = "config.yml";
      stringConstants[intConstants[2]] = "UltraChatClearPermission";
      stringConstants[intConstants[3]] = "mode";
      stringConstants[intConstants[4]] = "ClearMode";
      stringConstants[intConstants[5]] = "&8[&bUltraChatClear&8] &7Chat clears are now &bsilent&7.";
      stringConstants[intConstants[6]] = "&8[&bUltraChatClear&8] &7Chat clears now &bname who cleared&7.";
      stringConstants[intConstants[7]] = "&8[&bUltraChatClear&8] &7Chat clears are now &banonymous&7.";
      stringConstants[intConstants[8]] = "&8[&bUltraChatClear&8] &7Chat clears are now &bsilent&7.";
      stringConstants[intConstants[9]] = "ClearMode";
      stringConstants[intConstants[10]] = "§8[§bUltraChatClear§8] §7Commands:";
      stringConstants[intConstants[11]] = "§b/chatclear §8- §7clears the chat";
      stringConstants[intConstants[12]] = "§b/ultrachatclear mode §8- §7switches the clear mode: named, anonymous, silent";
      stringConstants[intConstants[13]] = "plugins/UltraChatClear";
      stringConstants[intConstants[14]] = "config.yml";
      stringConstants[intConstants[15]] = "NoPermissionMessage";
      stringConstants[intConstants[16]] = "%prefix%";
      stringConstants[intConstants[17]] = "%player%";
   }

   private static String decryptWithDigestKey(String encrypted, String key) {
      try {
         // Unlike decryptDes, the whole digest output is used as key material, not truncated.
         SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance("").digest(key.getBytes(StandardCharsets.UTF_8)), "");
         Cipher cipher = Cipher.getInstance("");
         cipher.init(intConstants[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }
   static {
      // The order is required: initStringConstants reads intConstants, and a null table would
      // throw during class initialisation.
      initIntConstants();
      initStringConstants();
   }


}
