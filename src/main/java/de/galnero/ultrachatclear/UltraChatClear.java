/*
 * Main plugin class. Static initialisation fills an index table and a string table, and every log
 * text, config key, default value and command label is read from them. onEnable writes a default
 * config.yml if none exists, then load() sets the API version, logs it, and registers the commands
 * and the chat listener. After that, a version lookup is compared with the plugin description to
 * log whether an update is available. onDisable only logs a fine-level message.
 */
package de.galnero.ultrachatclear;

import de.galnero.ultrachatclear.api.Logger;
import de.galnero.ultrachatclear.api.UltraChatClearAPI;
import de.galnero.ultrachatclear.api.Updater;
import de.galnero.ultrachatclear.commands.ChatClear_Command;
import de.galnero.ultrachatclear.commands.UltraChatClear_Command;
import de.galnero.ultrachatclear.listener.AsyncPlayerChat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class UltraChatClear extends JavaPlugin {

    /**
     * Holds every literal the class uses. It is written once by initStrings and always read
     * through a slot of intConstants.
     */
    private static String[] decodedStrings;

    /**
     * Created in the static block, so it exists before onEnable calls setVersion on it.
     */
    public static UltraChatClearAPI api;
    public static UltraChatClear instance;
    /**
     * pluginVersion and pluginAuthor start as the hardcoded defaults from the static block, and
     * onEnable replaces them with the plugin description values.
     */
    public static String pluginVersion, prefix, pluginAuthor;
    int id = 84550;

    /**
     * Lookup table of indices. initStrings writes each string through the same slot that readers
     * use, so the text a slot yields is the one assigned beside it in initStrings.
     */
    private static int[] intConstants;

    public void onDisable() {
        // Logged at fine level, so it only appears if the logger's level is lowered to fine or
        // below.
        getLogger().fine(decodedStrings[intConstants[27]]);
    }

    // Base64-decodes the input, then XORs it with the repeating key.
    private static String decodeXor(String encoded, String key) {
        String decoded = new String(Base64.getDecoder().decode(encoded.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder encrypted = new StringBuilder();
        char[] keyChars = key.toCharArray();
        int keyIndex = intConstants[0];
        for (char ch : decoded.toCharArray()) {
            encrypted.append((char) (ch ^ keyChars[keyIndex % keyChars.length]));
            keyIndex++;
        }

        return encrypted.toString();
    }

    static {
        // initConstants must run first, because initStrings indexes through intConstants and would
        // throw a NullPointerException on an unfilled array.
        initConstants();
        initStrings();
        pluginVersion = decodedStrings[intConstants[0]];
        pluginAuthor = decodedStrings[intConstants[1]];
        api = new UltraChatClearAPI();
        prefix = decodedStrings[intConstants[2]];
    }

    private static boolean intToBoolean(int n) {
        return n != 0;
    }

    /**
     * Any exception from setVersion or registration is caught and only logged as a warning.
     * Commands and listeners registered before the failure stay registered.
     */
    private void load() {
        try {
            api.setVersion();
            // Builds "UltraChatClear loaded for Minecraft " + api version + ".".
            new Logger().logInfo(decodedStrings[intConstants[28]] + api.getVersion() + decodedStrings[intConstants[29]]);
            registerCommand();
            registerListener();
        } catch (Exception exception) {
            new Logger().logWarning(decodedStrings[intConstants[30]]);
        }
    }

    private static void initConstants() {
        // Slots 0 to 2 map to themselves, so intConstants[1] is 1.
        intConstants = new int[38];
        intConstants[0] = 0;
        intConstants[1] = 1;
        intConstants[2] = 2;
        intConstants[3] = 84550;
        // From slot 4 onward each slot k holds k - 1. For example, intConstants[27] is 26, so
        // onDisable reads decodedStrings[26].
        intConstants[4] = 3;
        intConstants[5] = 4;
        intConstants[6] = 5;
        intConstants[7] = 6;
        intConstants[8] = 7;
        intConstants[9] = 8;
        intConstants[10] = 9;
        intConstants[11] = 10;
        intConstants[12] = 11;
        intConstants[13] = 12;
        intConstants[14] = 13;
        intConstants[15] = 14;
        intConstants[16] = 15;
        intConstants[17] = 16;
        intConstants[18] = 17;
        intConstants[19] = 18;
        intConstants[20] = 19;
        intConstants[21] = 20;
        intConstants[22] = 21;
        intConstants[23] = 22;
        intConstants[24] = 23;
        intConstants[25] = 24;
        intConstants[26] = 25;
        intConstants[27] = 26;
        intConstants[28] = 27;
        intConstants[29] = 28;
        intConstants[30] = 29;
        intConstants[31] = 30;
        intConstants[32] = 31;
        intConstants[33] = 32;
        intConstants[34] = 33;
        intConstants[35] = 34;
        intConstants[36] = 35;
        intConstants[37] = 36;
    }

    public void onEnable() {
        // Set before load runs, so code reading the static instance during registration sees this
        // plugin.
        instance = this;
    
        // Resolves to plugins/UltraChatClear/config.yml, relative to the server's working
        // directory. loadConfiguration returns an empty configuration when the file is absent, so
        // the defaults below start from nothing.
        File locationOfConfig = new File(decodedStrings[intConstants[4]], decodedStrings[intConstants[5]]);
        YamlConfiguration config = YamlConfiguration.loadConfiguration(locationOfConfig);

        pluginVersion = this.getDescription().getVersion();
        // Takes the first listed author. An empty author list makes get(0) throw, which is not
        // caught here.
        pluginAuthor = this.getDescription().getAuthors().get(intConstants[0]);

        // True only when the config file does not exist yet.
        if (isZero(locationOfConfig.exists() ? 1 : 0)) {
            try {
                new Logger().logInfo(decodedStrings[intConstants[6]]);
                new Logger().logInfo(decodedStrings[intConstants[7]]);
                // Writes default permission nodes and messages. The messages use the %prefix% and
                // %player% placeholders and & colour codes.
                config.set(decodedStrings[intConstants[8]], decodedStrings[intConstants[9]]);
                config.set(decodedStrings[intConstants[10]], decodedStrings[intConstants[11]]);
                config.set(decodedStrings[intConstants[12]], decodedStrings[intConstants[13]]);
                config.set(decodedStrings[intConstants[14]], decodedStrings[intConstants[15]]);
                // ClearMode is stored as the integer 1, not as a string.
                config.set(decodedStrings[intConstants[16]], intConstants[1]);
                config.set(decodedStrings[intConstants[17]], decodedStrings[intConstants[18]]);
                config.set(decodedStrings[intConstants[19]], decodedStrings[intConstants[20]]);
                config.set(decodedStrings[intConstants[21]], decodedStrings[intConstants[22]]);
                config.set(decodedStrings[intConstants[23]], decodedStrings[intConstants[24]]);
                // If save throws an IOException, the catch below logs a warning and load() is
                // skipped. In that case no commands or listener are registered.
                config.save(locationOfConfig);
                new Logger().logInfo(decodedStrings[intConstants[25]]);
                load();
            } catch (IOException ioException) {
                new Logger().logWarning(decodedStrings[intConstants[26]]);
            }

        } else {
            // An existing config file is left untouched.
            load();
        }

        // The callback gets the fetched version string. A case-insensitive match with the
        // description version logs "up to date", and any other value, including an older one, logs
        // the update warning.
        new Updater(this, id).getVersion(version -> {
            if (intToBoolean(UltraChatClear.this.getDescription().getVersion().equalsIgnoreCase(version) ? 1 : 0)) {
                new Logger().logInfo(decodedStrings[intConstants[35]]);
            } else {
                new Logger().logWarning(decodedStrings[intConstants[36]]);
            }
        });
    }

    private static boolean isZero(int n) {
        return n == 0;
    }

    /**
     * Derives the key by hashing the key string and uses it with a Cipher in mode 2, which is
     * Cipher.DECRYPT_MODE. On any exception it prints the stack trace and returns null.
     */
    private static String decryptDigestKey(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte keyHash[] = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyHash, "");
            Cipher cipher = Cipher.getInstance("");
            cipher.init(intConstants[2], secretKeySpec);
            byte decryptedBytes[] = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Registers the chat listener with this plugin as its owner.
     */
    private void registerListener() {
        Bukkit.getPluginManager().registerEvents(new AsyncPlayerChat(), this);
    }

    /**
     * Truncates the key hash to intConstants[9] = 8 bytes for the DES key spec. On any exception
     * it prints the stack trace and returns null.
     */
    private static String decryptDes(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte keyHash[] = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte desKey[] = Arrays.copyOf(keyHash, intConstants[9]);
            SecretKeySpec secretKeySpec = new SecretKeySpec(desKey, "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(intConstants[2], secretKeySpec);
            byte decryptedBytes[] = cipher.doFinal(Base64.getDecoder().decode(data.getBytes(StandardCharsets.UTF_8)));
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Two labels share each executor type, with a new instance per label: chatclear and cc use
     * ChatClear_Command, ultrachatclear and ucc use UltraChatClear_Command. getCommand returns
     * null for a label missing from plugin.yml, and the resulting NullPointerException is caught
     * in load().
     */
    private void registerCommand() {
        this.getCommand(decodedStrings[intConstants[31]]).setExecutor(new ChatClear_Command());
        this.getCommand(decodedStrings[intConstants[32]]).setExecutor(new ChatClear_Command());
        this.getCommand(decodedStrings[intConstants[33]]).setExecutor(new UltraChatClear_Command());
        this.getCommand(decodedStrings[intConstants[34]]).setExecutor(new UltraChatClear_Command());
    }

    private static void initStrings() {
        // Sized by intConstants[37] = 36, so valid indices are 0 to 35. The last string uses
        // intConstants[36] = 35.
        decodedStrings = new String[intConstants[37]];
        decodedStrings[intConstants[0]] = "1.0";
        decodedStrings[intConstants[1]] = "Galnero";
        // Chat prefix written with & colour codes.
        decodedStrings[intConstants[2]] = "&8[&bUltraChatClear&8] &7";
        decodedStrings[intConstants[4]] = "plugins/UltraChatClear";
        decodedStrings[intConstants[5]] = "config.yml";
        decodedStrings[intConstants[6]] = "No config.yml found.";
        decodedStrings[intConstants[7]] = "Creating config.yml...";
        decodedStrings[intConstants[8]] = "ChatClearPermission";
        decodedStrings[intConstants[9]] = "ultrachatclear.chatclear";
        decodedStrings[intConstants[10]] = "UltraChatClearPermission";
        decodedStrings[intConstants[11]] = "ultrachatclear.admin";
        decodedStrings[intConstants[12]] = "BypassPermission";
        decodedStrings[intConstants[13]] = "ultrachatclear.bypass";
        decodedStrings[intConstants[14]] = "NoPermissionMessage";
        // %prefix% and %player% are placeholders inside the message text.
        decodedStrings[intConstants[15]] = "%prefix%&cYou have no permission to do that, %player%.";
        decodedStrings[intConstants[16]] = "ClearMode";
        decodedStrings[intConstants[17]] = "ChatClearedMessage";
        decodedStrings[intConstants[18]] = "%prefix%The chat was cleared by &b%player%&7.";
        decodedStrings[intConstants[19]] = "AnonymousChatClearedMessage";
        decodedStrings[intConstants[20]] = "%prefix%The chat was cleared.";
        decodedStrings[intConstants[21]] = "BypassMessage";
        decodedStrings[intConstants[22]] = "%prefix%&b%player% &7cleared the chat; yours was kept.";
        decodedStrings[intConstants[23]] = "ClearedMessage";
        decodedStrings[intConstants[24]] = "%prefix%You cleared the chat.";
        decodedStrings[intConstants[25]] = "config.yml created.";
        decodedStrings[intConstants[26]] = "config.yml could not be saved!";
        decodedStrings[intConstants[27]] = "UltraChatClear disabled.";
        decodedStrings[intConstants[28]] = "UltraChatClear loaded for Minecraft ";
        decodedStrings[intConstants[29]] = ".";
        decodedStrings[intConstants[30]] = "UltraChatClear could not be loaded!";
        decodedStrings[intConstants[31]] = "chatclear";
        decodedStrings[intConstants[32]] = "cc";
        decodedStrings[intConstants[33]] = "ultrachatclear";
        decodedStrings[intConstants[34]] = "ucc";
        decodedStrings[intConstants[35]] = "UltraChatClear is up to date.";
        decodedStrings[intConstants[36]] = "A new version of UltraChatClear is available!";
    }
}
