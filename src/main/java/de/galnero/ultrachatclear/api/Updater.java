/*
 * Looks up the latest published version string for a resource id over HTTP, off the main server
 * thread. The base URL is read once at class load from the system property ultrachatclear.updater,
 * falling back to the Spigot legacy update endpoint, and the resource id given to the constructor
 * is appended to it. The static block must fill constants before the lookup table, since the table
 * is sized and indexed through them. Results reach the caller only through the consumer passed to
 * getVersion.
 */
package de.galnero.ultrachatclear.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Updater {

    /**
     * Appended as decimal text to the end of the base URL on each request.
     */
    private int resourceId;
    private JavaPlugin plugin;

    private static String[] lookupTable;
    private static int[] constants;

    private static void initConstants() {
        constants = new int[4];
        constants[0] = (34 + 115 - 105 + 95 ^ 132 + 122 - 94 + 17) & (0x77 ^ 0x6E ^ (0x1A ^ 0x39) ^ -" ".length());
        constants[1] = " ".length();
        constants[2] = "  ".length();
        constants[3] = 0x96 ^ 0x9E;
    }

    private static void initLookupTable() {
        lookupTable = new String[constants[2]];
        // Set the property before this class first loads; later changes have no effect because the
        // table is filled only in the static block.
        lookupTable[constants[0]] = System.getProperty("ultrachatclear.updater", "https://api.spigotmc.org/legacy/update.php?resource=");
        lookupTable[constants[1]] = "Could not check for updates.";
    }

    private static boolean isNonZero(int n) {
        return n != 0;
    }

    private static boolean isLessThan(int n, int n2) {
        return n < n2;
    }

    private static boolean isNotNull(Object object) {
        return object != null;
    }

    private static String decryptXOR(String encryptedStr, String xorKey) {
        encryptedStr = new String(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        StringBuilder stringBuilder = new StringBuilder();
        char[] keyChars = xorKey.toCharArray();
        int n = constants[0];
        char[] encryptedChars = encryptedStr.toCharArray();
        int length = encryptedChars.length;
        for (int i = constants[0]; isLessThan(i, length); ++i) {
            char encryptedChar = encryptedChars[i];
            stringBuilder.append((char)(encryptedChar ^ keyChars[n % keyChars.length]));
            "".length();
            ++n;
        }
        return String.valueOf(stringBuilder);
    }

    /**
     * Follows the same decrypt path as in UltraChatClearAPI: the digest-derived key is truncated
     * to constants[3] bytes, mode 2 decrypts, and any exception yields null after a stack trace.
     */
    private static String decryptDES(String encryptedStr, String desKey) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("").digest(desKey.getBytes(StandardCharsets.UTF_8)), constants[3]), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(constants[2], secretKeySpec);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStr.getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public Updater(JavaPlugin javaPlugin, int resourceId) {
        this.plugin = javaPlugin;
        this.resourceId = resourceId;
    }

    // Reads the first token from the version URL asynchronously and hands it to the consumer
    public void getVersion(final Consumer<String> consumer) {
        // The scheduler runs the body on an async worker, so the consumer is also called on that
        // thread, not on the main server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, new Runnable(){

            @Override
            public void run() {
                try {
                    InputStream inputStream = null;
                    try {
                        inputStream = new URL(lookupTable[constants[0]] + resourceId).openStream();
                        Scanner scanner = null;
                        try {
                            scanner = new Scanner(inputStream);
                            // Only the first whitespace-delimited token is passed on; an empty
                            // response means the consumer is never called.
                            if (isNonZero(scanner.hasNext() ? 1 : 0)) {
                                consumer.accept(scanner.next());
                            }
                        }
                        finally {
                            // Closing the scanner closes the stream too; the outer finally still
                            // covers the case where the Scanner constructor never ran.
                            if (isNotNull(scanner)) {
                                scanner.close();
                            }
                        }
                    }
                    finally {
                        if (isNotNull(inputStream)) {
                            inputStream.close();
                        }
                    }
                }
                catch (IOException iOException) {
                    // Only IOException is caught, covering a failed connection or read error; in
                    // that case the consumer is not called and a single warning is logged.
                    new Logger().logWarning(lookupTable[constants[1]]);
                }
            }
        });
    }

    static {
        initConstants();
        initLookupTable();
    }
}
